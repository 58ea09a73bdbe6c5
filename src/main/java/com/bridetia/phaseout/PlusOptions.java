/*
 * Preset options: deal count 10, phase shuffle, color runs, scoring, 8 wilds, 4 skips, wild reuse,
 * and type 2.
 */
package com.bridetia.phaseout;

public class PlusOptions extends GameOptions {
	public PlusOptions() {
		setDealCount(10);
		setPhaseShuffle(true);
		setColorRuns(true);
		setScoring(true);
		setWilds(8);
		setSkips(4);
		chooseSkip = false;
		reuseWild = true;
		type = 2;
	}

	public PlusOptions(int players) {
		this();
		setPlayers(players);
	}
}
