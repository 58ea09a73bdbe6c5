package com.bridetia.phaseout;

import java.util.List;

/**
 * Accepts a set of at least length cards in which every natural card has the value of the first
 * natural one. Wild cards (type -1) match anything, and a skip before the first natural card
 * rejects the list.
 */
public class Set extends Contract{
	
	public Set(int length){
		super(length);
		this.description = "SET OF " + length;
		type = 2;
	}
	
	@Override
	public boolean checkMeld(List<Card> cards, boolean colorRuns){
		if(cards.size() == 0 || cards.indexOf(null) != -1){
			return false;
		}
		if(!hasNaturalCard(cards)){
			return false;
		}
		// Fewer cards than length never pass.
		if(cards.size() >= length){
			int numMeld, startValue;
			Card card = null;
			// find the first non-wild card; -2 is a skip card, -1 a wild
			for(numMeld = 0; numMeld < cards.size(); numMeld++){
				card = cards.get(numMeld);
				if(card.type == -2){
					return false;
				}else if(card.type != -1){
					break;
				}
			}
			startValue = card.value;
			Card c;
			// Leading wilds are already skipped, so only later cards are compared: wild, 7, wild,
			// 7 passes, while 7, 8 fails.
			for(int i = numMeld+1; i < cards.size(); i++){
				c = cards.get(i);
				if(c.value != startValue && c.type != -1){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean checkMeld(List<Card> cards){
		return checkMeld(cards, false);
	}

}
