/*
 * Holds the live state of one hand: seats, deck, discard pile, recorded moves and the seat whose
 * turn it is. The turn methods take the owning Game and look up each seat's PlayerStats by the
 * same index to pass over resigned players. skipNextPlayer sets a seat's skipped mark, and
 * advanceToNextPlayer later clears it while passing that seat.
 */
package com.bridetia.phaseout.networking.models;

import java.util.ArrayList;
import java.util.List;

public class Hand {
	private long id;
	private int dealerIndex;
	private int currentPlayerIndex;
	private int turn;
	private boolean isOver;
	private List<Seat> seats;
	private List<Card> deck;
	private List<Card> discardPile;
	private List<Move> moves;

	public boolean isLoaded() {
		return seats != null;
	}

	public long getId() {
		return id;
	}

	public int getDealerIndex() {
		return dealerIndex;
	}

	public void setDealerIndex(int dealerIndex) {
		this.dealerIndex = dealerIndex;
	}

	public int getCurrentPlayerIndex() {
		return currentPlayerIndex;
	}

	public void setCurrentPlayerIndex(int currentPlayerIndex) {
		this.currentPlayerIndex = currentPlayerIndex;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public boolean isOver() {
		return isOver;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}

	public Seat getSeat(int index) {
		if (index >= 0 && index < seats.size()) {
			return seats.get(index);
		}

		return null;
	}

	public List<Seat> getSeats() {
		return seats;
	}

	public void setSeats(List<Seat> seats) {
		this.seats = seats;
	}

	public List<Card> getDeck() {
		return deck;
	}

	public void setDeck(List<Card> deck) {
		this.deck = deck;
	}

	public List<Card> getDiscardPile() {
		return discardPile;
	}

	public void setDiscardPile(List<Card> discardPile) {
		this.discardPile = discardPile;
	}

	public List<Move> getMoves() {
		return moves;
	}

	/**
	 * Walks forward from the seat after playerIndex, wrapping to 0, past missing, already skipped
	 * or resigned seats, and marks the first eligible one. With four seats and playerIndex 3, seat
	 * 0 is tried first. If the walk comes back to playerIndex, nobody is marked.
	 */
	public void skipNextPlayer(Game game, int playerIndex) {
		int playerCount = seats.size();
		int index = (playerIndex + 1) % playerCount;
		Seat seat = getSeat(index);
		while (seat == null || seat.isSkipped()
				|| (game.getPlayerStats(index) != null && game.getPlayerStats(index).isResigned())) {
			if (++index == playerCount) {
				index = 0;
			}

			if (index == playerIndex) {
				return;
			}

			seat = getSeat(index);
		}

		seat.setSkipped(true);
	}

	/**
	 * The start seat is checked first, so after a full circle the index stays where it began. A
	 * skipped seat has its flag cleared and is passed over once: from seat 0 with seat 1 skipped,
	 * the turn lands on seat 2. Stats must exist for every seat index, since isResigned is called
	 * without a null check.
	 */
	public void advanceToNextPlayer(Game game) {
		int startIndex = currentPlayerIndex;
		Seat seat;
		int seatCount = seats.size();
		while (true) {
			currentPlayerIndex = (currentPlayerIndex + 1) % seatCount;
			seat = seats.get(currentPlayerIndex);
			// We're back to where we started.
			if (currentPlayerIndex == startIndex)
				break;

			// Skip players who resigned.
			if (game.getPlayerStats(currentPlayerIndex).isResigned())
				continue;

			if (seat == null)
				continue;

			if (seat.isSkipped()) {
				// Reset the skipped flag.
				seat.setSkipped(false);
			} else {
				// Found the next player.
				break;
			}
		}
	}

	@Override
	public Hand clone() {
		Hand hand = new Hand();
		hand.id = id;
		hand.dealerIndex = dealerIndex;
		hand.currentPlayerIndex = currentPlayerIndex;
		hand.turn = turn;
		hand.isOver = isOver();
		// Seats are cloned one by one, while the deck, discard pile and moves get new lists that
		// hold the same element references.
		hand.seats = new ArrayList<>();
		for (Seat seat : seats)
			hand.seats.add(seat.clone());

		hand.deck = new ArrayList<>();
		hand.deck.addAll(deck);

		hand.discardPile = new ArrayList<>();
		hand.discardPile.addAll(discardPile);

		hand.moves = new ArrayList<>();
		hand.moves.addAll(moves);

		return hand;
	}
}
