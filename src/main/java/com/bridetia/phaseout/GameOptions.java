/*
 * Holds the settings for one game: the list of phases, the player count, rule flags, deal size,
 * and wild and skip counts. The constructor fills the list with the ten fixed Phase1 to Phase10
 * objects. setPhases grows or trims the list from that base of ten, and renamePhases renumbers it
 * in list order; both keep numPhases equal to phases.size(). The remaining setters store their
 * values as given, without range checks.
 */
package com.bridetia.phaseout;

import java.util.ArrayList;
import java.util.List;

public class GameOptions {
	
	public List<Phase> phases = new ArrayList<Phase>();
	public int type;	//classic, special, or custom
	public int numPhases;
	public int numPlayers;
	public boolean colorRuns;	//sets of four colors or one color is allowed in runs
	public boolean scoreToWin;	//scoring or midnight win condition
	public boolean shufflePhases;
	public int dealCount;
	public int numWilds;
	public int numSkips;
	public boolean chooseSkip;	//player chooses the extra skip card
	public boolean reuseWild;	//wild cards can stay on table or discard to trade others
	
	public static final int CLASSIC = 1;
	public static final int SPECIAL = 2;
	public static final int CUSTOM = 3;
	
	/**
	 * Upper limits for the wild and skip counts; setWilds and setSkips do not check against them.
	 */
	public static final int maxWilds = 50;
	public static final int maxSkips = 50;
	
	int slot;
	
	public GameOptions() {
		phases.add(new Phase1());
		phases.add(new Phase2());
		phases.add(new Phase3());
		phases.add(new Phase4());
		phases.add(new Phase5());
		phases.add(new Phase6());
		phases.add(new Phase7());
		phases.add(new Phase8());
		phases.add(new Phase9());
		phases.add(new Phase10());
		
		numPhases = phases.size();
	}
	
	/**
	 * Assumes the list holds exactly ten phases. For 12, blank phases numbered 11 and 12 are
	 * appended. For 7, indices 9, 8 and 7 are removed, leaving 7. A negative count runs past index
	 * 0 and throws.
	 */
	public void setPhases(int numPhases) {
		if (numPhases > 10) {
			for (int i = 10; i < numPhases; i++) {
				Phase phase = new Phase();
				phase.setNumber(i+1);
				phases.add(phase);
			}
		}
		else if (numPhases < 10)
			for (int i = 10; i > numPhases; i--)
				phases.remove(i-1);
		
		this.numPhases = phases.size();
	}
	
	public void renamePhases() {
		int i = 0;
		// Numbers run from 1 in list order, so the numbers stay continuous after phases are
		// removed or reordered.
		for (Phase phase : phases) {
			phase.setNumber(++i);
		}
		numPhases = phases.size();
	}
	
	public void setPlayers(int numPlayers) {
		this.numPlayers = numPlayers;
	}
	
	public void setColorRuns(boolean colorRuns) {
		this.colorRuns = colorRuns;
	}
	
	public void setScoring(boolean scoreToWin) {
		this.scoreToWin = scoreToWin;
	}
	
	public void setDealCount(int count) {
		this.dealCount = count;
	}
	
	public void setPhaseShuffle(boolean shuffle) {
		this.shufflePhases = shuffle;
	}
	
	public void setWilds(int count) {
		this.numWilds = count;
	}
	
	public void setSkips(int count) {
		this.numSkips = count;
	}
	
	public void setSkipping(boolean choice) {
		this.chooseSkip = choice;
	}
	
	public void setWildTrading(boolean trade) {
		this.reuseWild = trade;
	}
	
	/**
	 * num is a zero-based list index, so after renamePhases, phase number n is at index n-1.
	 */
	public Phase getPhase(int num) {
		return phases.get(num);
	}
}
