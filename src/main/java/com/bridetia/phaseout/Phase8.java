/*
 * Sets up stage 8 with a single contract, a ColorGroup(7).
 */
package com.bridetia.phaseout;

public class Phase8 extends Phase {
	
	public Phase8() {
		setNumber(8);
		
		addContract(new ColorGroup(7), 1);
	}

}
