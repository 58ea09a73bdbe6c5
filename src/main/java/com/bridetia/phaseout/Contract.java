/*
 * Base for meld rules, holding a description, a type code such as RUN, SET or COLORGROUP, and a
 * required length for subclasses to check.
 */
package com.bridetia.phaseout;

import java.util.List;

public abstract class Contract {

	String description;
	public int type;
	public int length;
	
	public static final int RUN = 1, SET = 2, COLORGROUP = 3;
	
	public Contract(int length) {
		this.length = length;
	}
	
	
	
	public abstract boolean checkMeld(List<Card> group);
	
	public abstract boolean checkMeld(List<Card> group, boolean colorRuns);
	
	/**
	 * True when at least one card has a type other than -1; an empty group gives false.
	 */
	public boolean hasNaturalCard(List<Card> group) {
		int counter = 0;
		for (int i=0; i<group.size(); i++) {
			if (group.get(i).type == -1)
				counter++;
		}
		return counter != group.size();
	}
}
