/*
 * Sets up stage 9: contract one Set(5), contract two Set(2).
 */
package com.bridetia.phaseout;

public class Phase9 extends Phase {
	
	public Phase9() {
		setNumber(9);
		
		addContract(new Set(5), 1);
		addContract(new Set(2), 2);
	}

}
