/*
 * Models one game as parallel lists: players and playerStats share seat indices, so the index from
 * getPlayerIndex also selects that player's stats. The hands list grows in play order, and its
 * last entry is the current hand. The current player comes from that last hand while it is still
 * running, and otherwise from nextDealer plus one. Config and configId are kept in step, and the
 * config object's id wins whenever one is set.
 */
package com.bridetia.phaseout.networking.models;

import java.util.Date;
import java.util.List;

public class Game {
	public static final String KEY_LAST_HAND = "lastHand";
	public static final String KEY_LAST_TURN = "lastTurn";
	private long id;
	private Object configId;
	private GameConfig config;
	private List<User> players;
	private List<PlayerStats> playerStats;
	private int openSeats;
	private boolean isFinished;
	/**
	 * The default of -1 makes the seat after the dealer index 0 when no hand is running, so
	 * getCurrentPlayer picks the first player.
	 */
	private int nextDealer = -1;
	private boolean isTie;
	private List<User> winners;
	private List<Hand> hands;
	private long tieBreaker;
	private long tieSource;
	private Date created;
	private Date updated;

	public long getId() {
		return id;
	}

	public GameConfig getConfig() {
		return config;
	}

	public void setConfig(GameConfig config) {
		// Clearing the config also resets the id to 0 rather than leaving the old config's id
		// behind.
		configId = (config == null ? 0 : config.getId());
		this.config = config;
	}

	public Object getConfigId() {
		// Reflect the value of the config object when it exists.
		if (config != null)
			configId = config.getId();

		return configId;
	}

	public void setConfigId(long configId) {
		this.configId = configId;
	}

	public boolean didPlayerResign(long id) {
		int index = getPlayerIndex(id);
		// An unknown id gives -1, and an index beyond the stats list also counts as not resigned.
		if (index >= 0 && index < playerStats.size()) {
			return playerStats.get(index).isResigned();
		}

		return false;
	}

	public int getPlayerIndex(Long id) {
		int playerCount = players.size();
		for (int i = 0; i < playerCount; ++i) {
			if (players.get(i).getId() == id) {
				return i;
			}
		}

		return -1;
	}

	public User getPlayer(int index) {
		if (index >= 0 && index < players.size()) {
			return players.get(index);
		}

		return null;
	}

	public User getCurrentPlayer() {
		Hand hand = null;
		if (hands.size() > 0) {
			hand = hands.get(hands.size() - 1);
			if (hand.isOver())
				hand = null;
		}

		// With no hand, or with the last hand over, the turn goes to the seat after nextDealer.
		// The modulo wraps it: nextDealer 3 with four players gives 4 % 4 = 0. An empty players
		// list makes this divide by zero once index is non-negative.
		int index = (hand == null ? nextDealer + 1 : hand.getCurrentPlayerIndex());
		if (index < 0)
			return null;

		index %= players.size();
		return players.get(index);
	}

	public User getCreator() {
		if (players.size() == 0)
			return null;

		return players.get(0);
	}

	public List<User> getPlayers() {
		return players;
	}

	public void setPlayers(List<User> players) {
		this.players = players;
	}

	/**
	 * Bounds are checked against players, not playerStats, so this relies on both lists having the
	 * same length.
	 */
	public PlayerStats getPlayerStats(int index) {
		if (index >= 0 && index < players.size()) {
			return playerStats.get(index);
		}

		return null;
	}

	public List<PlayerStats> getPlayerStats() {
		return playerStats;
	}

	public void setPlayerStats(List<PlayerStats> playerStats) {
		this.playerStats = playerStats;
	}

	public int getOpenSeats() {
		return openSeats;
	}

	public void setOpenSeats(int openSeats) {
		this.openSeats = openSeats;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void setIsFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public int getNextDealer() {
		return nextDealer;
	}

	public void setNextDealer(int nextDealer) {
		this.nextDealer = nextDealer;
	}

	public boolean isTie() {
		return isTie;
	}

	public void setTie(boolean isTie) {
		this.isTie = isTie;
	}

	public List<User> getWinners() {
		return winners;
	}

	public void setWinners(List<User> winners) {
		this.winners = winners;
	}

	public int getHandIndex(long id) {
		for (int i = 0; i < hands.size(); ++i) {
			if (hands.get(i).getId() == id)
				return i;
		}

		return -1;
	}

	/**
	 * Returns the last hand even when it is over, unlike getCurrentPlayer, which ignores a
	 * finished hand.
	 */
	public Hand getCurrentHand() {
		if (hands.size() == 0)
			return null;

		return hands.get(hands.size() - 1);
	}

	public List<Hand> getHands() {
		return hands;
	}

	public long getTieBreaker() {
		return tieBreaker;
	}

	public long getTieSource() {
		return tieSource;
	}

	public Date getCreated() {
		return created;
	}

	public Date getUpdated() {
		return updated;
	}

	public int getActivePlayersCount() {
		int activePlayerCount = 0;
		for (int i = 0; i < playerStats.size(); ++i)
			if (!playerStats.get(i).isResigned())
				++activePlayerCount;

		return activePlayerCount;
	}
}
