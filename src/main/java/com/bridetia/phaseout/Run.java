/*
 * Checks whether a card list forms a run of at least length cards in ascending order. Wild cards
 * (type -1) stand in for any value, and with colorRuns every natural card must share one colour.
 * The value of each card is implied by its position relative to the first natural card.
 */
package com.bridetia.phaseout;

import java.util.List;

public class Run extends Contract{
	
	public Run(int length){
		super(length);
		this.description = "RUN OF " + length;
		type = 1;
	}
	
	@Override
	public boolean checkMeld(List<Card> cards, boolean colorRuns){
		// Empty lists and lists containing null are rejected.
		if(cards.size() == 0 || cards.indexOf(null) != -1)
			return false;
		if(!hasNaturalCard(cards)){
			return false;
		}
		// Fewer cards than the contract length never pass.
		if(cards.size() >= length){
			int numMeld, startColor, startValue;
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
			// Leading wilds take the values below the first natural card. For example, two wilds
			// before a 3 give 1, 2, 3, while three wilds before a 3 would need a 0 and fail.
			if(startValue - numMeld < 1)
				return false;
			if(colorRuns){
				startColor = card.color;
				Card c;
				for(int i = numMeld+1; i < cards.size(); i++){
					c = cards.get(i);
					if(c.color != startColor && c.type != -1){
						return false;
					}
				}
			}
			Card c;
			int offset;
			for(int i = numMeld+1; i < cards.size(); i++){
				c = cards.get(i);
				offset = c.value - startValue;
				int gap = i-numMeld;
				// Position i must hold startValue plus its distance from the first natural card,
				// unless it is wild. No position may reach 13, so a run starting at 10 can hold at
				// most three cards.
				if((offset != gap && c.type != -1) || gap+startValue >= 13){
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
