/*
 * Sets up stage 3: contract one Set(4), contract two Run(4).
 */
package com.bridetia.phaseout;

public class Phase3 extends Phase {
	
	public Phase3() {
		setNumber(3);
		
		addContract(new Set(4), 1);
		addContract(new Run(4), 2);
	}

}
