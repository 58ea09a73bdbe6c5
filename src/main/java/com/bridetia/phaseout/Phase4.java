/*
 * Sets up stage 4 with a single contract, a Run(7).
 */
package com.bridetia.phaseout;

public class Phase4 extends Phase {
	
	public Phase4() {
		setNumber(4);
		
		addContract(new Run(7), 1);
    }

}
