/*
 * A GameOptions preset with ten-card deals, eight wilds and four skips, and with phase shuffle,
 * colour runs and scoring turned off.
 */
package com.bridetia.phaseout;

public class StandardOptions extends GameOptions {
	
	public StandardOptions() {
		super();
		setDealCount(10);
		setPhaseShuffle(false);
		setColorRuns(false);
		setScoring(false);
		setWilds(8);
		setSkips(4);
		chooseSkip = true;
		reuseWild = false;
		type = 1;
	}
	
	public StandardOptions(int pl) {
		this();
		setPlayers(pl);
	}

}
