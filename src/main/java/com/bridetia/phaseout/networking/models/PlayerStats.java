/*
 * Keeps one player's running standing in a game: points grow through addPoints and nextPhase steps
 * up by one per moveToNextPhase call. The resigned flag is what Game and Hand read to leave a
 * player out of turn rotation and the active count.
 */
package com.bridetia.phaseout.networking.models;

public class PlayerStats {
	private int[] phaseStack;
	private int points;
	private int nextPhase;
	private boolean resigned;
	private int lastTurnSeen;
	private int lastHandPlayed;

	public void addPoints(int amount) {
		points += amount;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int[] getPhaseStack() {
		return phaseStack;
	}

	/**
	 * Stores the caller's array itself rather than a copy.
	 */
	public void setPhaseStack(int[] phaseStack) {
		this.phaseStack = phaseStack;
	}

	public void moveToNextPhase() {
		++nextPhase;
	}

	public int getNextPhase() {
		return nextPhase;
	}

	public void setNextPhase(int phase) {
		this.nextPhase = phase;
	}

	public boolean isResigned() {
		return resigned;
	}

	public void setResigned(boolean resigned) {
		this.resigned = resigned;
	}

	public int getLastHandPlayed() {
		return lastHandPlayed;
	}

	public void setLastHandPlayed(int lastHandPlayed) {
		this.lastHandPlayed = lastHandPlayed;
	}

	public int getLastTurnSeen() {
		return lastTurnSeen;
	}

	public void setLastTurnSeen(int lastTurnSeen) {
		this.lastTurnSeen = lastTurnSeen;
	}
}
