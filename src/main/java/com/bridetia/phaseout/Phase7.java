/*
 * Sets up stage 7 with two contracts, each a Set(4).
 */
package com.bridetia.phaseout;

public class Phase7 extends Phase {
	
	public Phase7() {
		setNumber(7);
		
		addContract(new Set(4), 1);
		addContract(new Set(4), 2);
	}

}
