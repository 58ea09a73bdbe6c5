/*
 * Holds one phase's one or two contracts, along with the cards laid into each contract's slots and
 * any extra cards added before (prefix) or after (suffix) them. addContract creates each
 * contract's slot list, filled with nulls, and its markers and affix zones. Each frame,
 * updatePhase lays out markers, cards and affix zones. updateHits then spreads the affix cards,
 * and checkContracts recomputes isReady. consolidate folds the affixes into the slot lists and
 * sets isComplete, after which updatePhase spreads the cards and setHitBounds anchors the affix
 * zones to the first and last card. CompareDifficulty sorts phases with more type-1 contracts
 * first.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Phase {
	public int number;
	public boolean isReady;
	public boolean isComplete;
	/**
	 * One entry per required card; null marks an empty slot.
	 */
	public ArrayList<Card> contCards1;
	public ArrayList<Card> contCards2;
	
	public List<Card> prefix1;
	public List<Card> prefix2;
	public List<Card> suffix1;
	public List<Card> suffix2;
	/**
	 * Drop-target rectangles, 6.5 by 10.5, one per slot.
	 */
	public List<Rectangle> markers1;
	public List<Rectangle> markers2;
	
	public Rectangle prefixBounds1;
	public Rectangle prefixBounds2;
	public Rectangle suffixBounds1;
	public Rectangle suffixBounds2;
	public Contract contract1;
	public Contract contract2;
	
	String name;
	/**
	 * Space between the outermost slot edge and an affix zone.
	 */
	float gap = .8f;

	boolean contComp1;
	boolean contComp2;
	
	public Phase() {

	}
	
	/**
	 * Reuses the template's Contract objects but builds fresh empty slots and affixes; readiness
	 * and completion are not carried over.
	 */
	public Phase(Phase phaseTemplate) {
		this();
		addContract(phaseTemplate.contract1, 1);
		if (phaseTemplate.contract2 != null) addContract(phaseTemplate.contract2, 2);
		this.number = phaseTemplate.number;
		this.name = phaseTemplate.name;
	}
	
	public void setNumber(int n) {
		this.number = n;
		this.name = "STAGE " + n;
	}

	/**
	 * contractNum must be 1 or 2, and any other value is ignored. Calling this again for the same
	 * number replaces the lists and drops any cards they held.
	 */
	public void addContract(Contract contract, int contractNum) {
		if (contractNum == 1) {
			contract1 = contract;
			
			contCards1 = new ArrayList<Card>();
			contCards1.ensureCapacity(contract.length);

			prefix1 = new ArrayList<Card>();
			suffix1 = new ArrayList<Card>();
			prefixBounds1 = new Rectangle(0, 0, 12, 12);
			suffixBounds1 = new Rectangle(0, 0, 12, 12);
			
			markers1 = new ArrayList<Rectangle>();
			for (int i = 0; i < contract.length; i++) {
				markers1.add(new Rectangle(0, 0, 6.5f, 10.5f));
				contCards1.add(null);
			}
		}
		else if (contractNum == 2) {
			contract2 = contract;
			
			contCards2 = new ArrayList<Card>();
			contCards2.ensureCapacity(contract.length);
			
			prefix2 = new ArrayList<Card>();
			suffix2 = new ArrayList<Card>();
			prefixBounds2 = new Rectangle(0, 0, 12, 12);
			suffixBounds2 = new Rectangle(0, 0, 12, 12);
			
			markers2 = new ArrayList<Rectangle>();
			for (int i = 0; i < contract.length; i++) {
				markers2.add(new Rectangle(0, 0, 6.5f, 10.5f));
				contCards2.add(null);
			}
		}
	}

	/**
	 * Row one is centred on x, and row two, when present, is 17 units lower and also centred on x.
	 */
	public void updatePhase(float x, float y, boolean colorRuns) {
		if (isComplete) {
			Sorting.spreadCards(contCards1, x, y, 50);
			if (contract2 != null) {
				Sorting.spreadCards(contCards2, x, y - 17, 50);
			}
   	 		
	    	setHitBounds();
		} else {
			// Half the row width less half a slot. For 7 slots that is 21, so slot centres run
			// from x-21 to x+21 in steps of 7.
			float centerX = (markers1.size() * 7f) / 2 - 3.5f;
			float meldX = x - centerX;
			 
	    	//Prefix Integration
			prefixBounds1.set(meldX - (Card.width/2) - (prefixBounds1.width / 2) - gap, y);
			
	    	//X positions of contract markers
			int len1 = markers1.size();
			for (int i = 0; i < len1; i++) {
				markers1.get(i).set(meldX, y);
				
				Card card = contCards1.get(i);
				if (card != null) {
					card.setPosition(meldX, y);
				}
				
				meldX += 7;
			}
			
	    	//Suffix Integration (meldX is now the last marker's position)
			meldX -= 7;
			suffixBounds1.set((Card.width/2) + meldX + (suffixBounds1.width / 2) + gap, y);
	
			//Second contract check
			List<Rectangle> markers = markers2;
			if (markers != null) {
				y -= 17;
								
				// Center the second row on the same x as the first
				meldX = meldX - centerX - ((markers.size() * 7f)/2 - 3.5f);
		    	
		    	//Prefix Integration
				prefixBounds2.set(meldX - (Card.width/2) - (prefixBounds2.width / 2) - gap, y);
		    	
		    	//X positions of contract markers
				int len2 = markers.size();
				for (int i = 0; i < len2; i++) {
					markers.get(i).set(meldX, y);
					
					Card card = contCards2.get(i);
					if (card != null) {
						card.setPosition(meldX, y);
					}
					
					meldX += 7;
				}
				
				//Suffix Integration
				meldX = meldX - 7 + (Card.width/2) + (suffixBounds2.width / 2) + gap;
				suffixBounds2.set(meldX, y);
			}
		}
    	
    	updateHits();

		//Check contracts and stuff
    	checkContracts(colorRuns);
	}

	/**
	 * Needs at least one card in each slot list, which holds once cards are laid out after
	 * consolidate.
	 */
	public void setHitBounds() {	
		Card card1 = contCards1.get(0);
		prefixBounds1.set(card1.getX() - (card1.getWidth()/2) - (prefixBounds1.width / 2) - gap, card1.getY());
				
		card1 = contCards1.get(contCards1.size() - 1);
		suffixBounds1.set(card1.getX() + (card1.getWidth()/2) + (suffixBounds1.width / 2) + gap, card1.getY());
		
		if (contract2 != null) {		
			card1 = contCards2.get(0);
			prefixBounds2.set(card1.getX() - (card1.getWidth()/2) - (prefixBounds2.width / 2) - gap, card1.getY());
					
			card1 = contCards2.get(contCards2.size() - 1);
			suffixBounds2.set(card1.getX() + (card1.getWidth()/2) + (suffixBounds2.width / 2) + gap, card1.getY());
		}
	}

	public void updateHits() {
		//Manage position of affixes
		float length = prefixBounds1.center.x + prefixBounds1.width/2 - Card.width/2;
		Sorting.spreadCardsLeft(prefix1, length, prefixBounds1.center.y, prefixBounds1.width);
		length = suffixBounds1.center.x - suffixBounds1.width/2 + Card.width/2;
		Sorting.spreadCardsRight(suffix1, length, suffixBounds1.center.y, suffixBounds1.width);
		
		if (contract2 != null) {
			length = prefixBounds2.center.x + prefixBounds2.width/2 - Card.width/2;
			Sorting.spreadCardsLeft(prefix2, length, prefixBounds2.center.y, prefixBounds2.width);
			length = suffixBounds2.center.x - suffixBounds2.width/2 + Card.width/2;
			Sorting.spreadCardsRight(suffix2, length, suffixBounds2.center.y, suffixBounds2.width);
		}
	}

	public void checkContracts(boolean colorRuns) {
		List<Card> buffer = getBuffer(1);
		// A row with any empty slot fails without calling checkMeld. Prefix and suffix cards are
		// included in the cards that are checked.
		if (buffer.indexOf(null) == -1) {
			//Check phase completion
			if (contract1.checkMeld(buffer, colorRuns)) {
				contComp1 = true;
			} else contComp1 = false;
		} else contComp1 = false;

		if (markers2 != null) {
			buffer = getBuffer(2);
			if (buffer.indexOf(null) == -1) {
				//Check phase completion
				if (contract2.checkMeld(buffer, colorRuns)) {
					contComp2 = true;
				} else contComp2 = false;
			} else contComp2 = false;
		}
		
		// Ready when contract 1 is met and contract 2 is either met or absent.
		if ((contComp1 && contComp2) || (contComp1 && contract2 == null)) {
			isReady = true;
		} else isReady = false;
	}

	/**
	 * Builds a new list each call in prefix, slots, suffix order; a num other than 1 or 2 gives
	 * null.
	 */
	public List<Card> getBuffer(int num) {
		ArrayList<Card> buffer = new ArrayList<Card>();
		if (num == 1) {
			buffer.addAll(prefix1);
			buffer.addAll(contCards1);
			buffer.addAll(suffix1);
			return buffer;
		} else if (num == 2) {
			buffer.addAll(prefix2);
			buffer.addAll(contCards2);
			buffer.addAll(suffix2);
			return buffer;
		}
		return null;
	}

	/**
	 * The slot lists may grow past the contract length here, and the markers are not resized.
	 */
	public void consolidate() {
		List<Card> buffer = getBuffer(1);
		contCards1.clear();
		contCards1.addAll(buffer);
		prefix1.clear();
		suffix1.clear();
		
		if (contract2 != null) {
			buffer = getBuffer(2);
			contCards2.clear();
			contCards2.addAll(buffer);
			prefix2.clear();
			suffix2.clear();
		}
		
		isComplete = true;
	}

	public static class CompareDifficulty implements Comparator<Phase> {
	    @Override
	    public int compare(Phase phase1, Phase phase2) {
	    	int pt1, pt2;
        	
	    	// Count set contracts (type 1) in each phase
	    	if (phase1.contract1.type == 1)
	    		pt1 = 1;
	    	else
	    		pt1 = 0;
        	if ((phase1.contract2 != null) && (phase1.contract2.type == 1))
        		pt1 += 1;
        	
        	if (phase2.contract1.type == 1)
        		pt2 = 1;
        	else 
        		pt2 = 0;
        	if ((phase2.contract2 != null) && (phase2.contract2.type == 1))
        		pt2 += 1;

			// For example, two type-1 contracts against none gives 0-2, so the first phase sorts
			// earlier.
			return pt2 - pt1;		
	    }
	}
}
