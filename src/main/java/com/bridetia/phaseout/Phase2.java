/*
 * Sets up stage 2: contract one Set(3), contract two Run(4).
 */
package com.bridetia.phaseout;

public class Phase2 extends Phase {

    public Phase2() {
    	setNumber(2);
    	
    	addContract(new Set(3), 1);
    	addContract(new Run(4), 2);
    }

}
