/*
 * Sets up stage 6 with a single contract, a Run(9).
 */
package com.bridetia.phaseout;

public class Phase6 extends Phase {
	
	public Phase6() {
		setNumber(6);
		
		addContract(new Run(9), 1);
	}

}
