/*
 * Sets up stage 10: contract one Set(5), contract two Set(3).
 */
package com.bridetia.phaseout;

public class Phase10 extends Phase {
	
	public Phase10() {
		setNumber(10);
		
		addContract(new Set(5), 1);
		addContract(new Set(3), 2);
	}

}
