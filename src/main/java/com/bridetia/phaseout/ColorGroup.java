/*
 * A contract met by a group of at least length cards that share one colour, where cards of type -1
 * match any colour.
 */
package com.bridetia.phaseout;

import java.util.List;

public class ColorGroup extends Contract {
	
	public ColorGroup(int num) {
		super(num);
		description = num + " OF THE SAME COLOR";
		type = COLORGROUP;
	}
	
	@Override
	public boolean checkMeld(List<Card> group, boolean colorRuns) {
		
		// Empty groups and groups holding null fail at once.
		if (group.size() == 0 || group.indexOf(null) != -1)
			return false;
	
		if (!hasNaturalCard(group))
			return false;
		
		if (group.size() >= length) {
			
			Card card=null;
			int k;
			// find the first card that is not type -1; a type -2 card before it fails the group
			for (k=0; k<group.size(); k++) {
				card = group.get(k);
				if (card.type == -2)
					return false;
				if (card.type != -1)
					break;
			}
			// hasNaturalCard has ensured that a card with a type other than -1 exists, so the
			// reference colour comes from the first such card.
			int rightColor = card.color;
			
			for (int i=k+1; i<group.size(); i++) {
				card = group.get(i);
				if (card.color != rightColor && card.type != -1)
					return false;
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean checkMeld(List<Card> cards) {
		return(checkMeld(cards, false));
	}
}
