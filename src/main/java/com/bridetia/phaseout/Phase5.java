/*
 * Sets up stage 5 with a single contract, a Run(8).
 */
package com.bridetia.phaseout;

public class Phase5 extends Phase {
	
	public Phase5() {
		setNumber(5);
		
		addContract(new Run(8), 1);
	}

}
