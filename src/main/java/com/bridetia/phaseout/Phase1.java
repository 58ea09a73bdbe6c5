/*
 * Sets up stage 1 with two contracts, each a Set(3).
 */
package com.bridetia.phaseout;

public class Phase1 extends Phase {
	
	public Phase1() {
		setNumber(1);
		
		addContract(new Set(3), 1);
		addContract(new Set(3), 2);
    }

}
