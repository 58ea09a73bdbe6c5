/*
 * Holds one player's cards, phase progress, score and drag state for the card game. updateHand
 * lays the hand out each frame and opens a gap for the card being dragged. clearPhase and
 * clearHits return cards laid on a Phase to the hand, queuing a move animation on an ObjMover for
 * each card. The nested comparators rank players by phases left, points or hand size. phaseStack
 * is never set by the constructor, so it must be assigned before clearPhase or any comparator
 * runs.
 */
package com.bridetia.phaseout;

import android.util.Log;

import com.bridetia.badlogic.math.Circle;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Player 
{
	
	public int number;
	public int staticNumber;
	public List<Card> hand;
	public List<Phase> phaseStack;
	public Card curCard;//card being dragged
	public int state;
	public float stateTime;
	public String name;
	public int points;
	public int curPhase;
	public int addPoints;
	Circle phaseArea;
	public boolean isSkipped;
	public boolean isMoving, isAI, isResigned;
	public Rectangle bounds;
	/**
	 * State codes passed to changeState.
	 */
	public final static int DONE=0,READY=1,DRAWING=2,PLAYING=3,MELDING=4,
			HITTING=5,SKIPPING=6,DISCARDING=7;
	
	public Player(int num)
	{
		number = num;
		staticNumber=num;
		hand = new ArrayList<Card>();
		points=0;
		curPhase=0;
		stateTime = 0.f;
		name = "PLAYER " + num;
		isAI = false;
		isMoving = false;
		bounds = new Rectangle(0,0,10,10);
		phaseArea = new Circle(0,0,12);
	}
	/**
	 * The hand list, phaseStack, bounds and phaseArea are shared with p rather than copied; isAI,
	 * isMoving, isResigned and addPoints keep their defaults.
	 */
	public Player(Player p)
	{
		number=p.number;
		staticNumber=p.staticNumber;
		hand=p.hand;
		phaseStack=p.phaseStack;
		points=p.points;
		curPhase=p.curPhase;
		curCard=p.curCard;
		state=p.state;
		stateTime=p.stateTime;
		name=p.name;
		bounds=p.bounds;
		phaseArea=p.phaseArea;
		isSkipped=p.isSkipped;
	}
	public void changeState(int state)
	{
		this.state = state;
		// stateTime is reset so it measures time spent in the new state.
		stateTime = 0.f;
	}
	public void drawCard(Deck deck)
	{
		Card card = deck.drawTopCard();
		hand.add(card);
		changeState(PLAYING);
	}
	public void updateHand(float startX, float startY, float startWidth)
	{
		if(hand.size() == 0) return;
		// spreadCards returns the total width of the spread, which fixes the hand's left end at
		// startX - width/2 for the re-spreads below.
		float width = Sorting.spreadCards(hand,startX,startY,startWidth);
		if(curCard != null && hand.indexOf(curCard) != -1)
		{
			// lift the held card and spread the rest of the hand around it
			curCard.setPosition(curCard.getX(), curCard.getY()+2.3f);
			// The cards before the lifted card are squeezed between the left end and prev.getX()
			// plus half its width.
			int curIndex = hand.indexOf(curCard);
			if(curIndex != 0)
			{
				Card prev = hand.get(curIndex-1);
				float prevX = prev.getX()+ prev.getWidth()/2;
				float startX2 = startX-width/2;
				float width2= prevX-startX2;
				Sorting.spreadCards(hand.subList(0, curIndex),startX2+width2/2,startY,width2);
			}
			
			// The right group gets 5 divided by the number of cards from curCard to the end as
			// extra room, e.g. 5/5 = 1 for curCard at index 1 in a six-card hand; if curCard is
			// last, the sublist is empty.
			float nextX = (5)/(float)(hand.size() - hand.indexOf(curCard));
			if(nextX < 0) nextX  = 0;
			nextX = startX+ width/2+nextX;
			
			float cardX = curCard.getX()+ curCard.getWidth()/2;
			float nextWidth = nextX - (cardX- .7f);
			nextX-=nextWidth/2;
			Sorting.spreadCards(hand.subList(curIndex+1, hand.size()),nextX,startY,nextWidth);
		}
		else if(curCard != null && curCard.getY() < 9)
		{
			// dragged card is low enough to be inserted: open a gap where it would go
			float cardX = curCard.getX();
			// curIndex becomes the first card lying right of the dragged card; it stays -1 when
			// the drag is past every card, and then no gap opens.
			int curIndex = -1;
			for(int i=0;i<hand.size();i++)
			{
				Card temp = hand.get(i);
				if(cardX < temp.getX())
				{
					curIndex = i;
					break;
				}
			}
			if(curIndex > 0)
			{
				Card prev = hand.get(curIndex-1);
				float prevX = prev.getX()+ prev.getWidth()/2;
				float startX2 = startX-width/2;
				float width2= prevX-startX2;
				Sorting.spreadCards(hand.subList(0, curIndex),startX2+width2/2,startY,width2);
			}
			if(curIndex != -1)
			{
				float nextW = startX+ width/2;
				float cardX2 = hand.get(curIndex).getX()+hand.get(curIndex).getWidth()/2;
				float nextWidth = nextW - (cardX2- 1f);
				float nextX = nextW-nextWidth/2;
				// When the right group's span is narrower than one card, it is widened to 1.2 card
				// widths and moved right by 0.8.
				if(nextWidth < hand.get(curIndex).getWidth())
				{
					nextWidth = hand.get(curIndex).getWidth()*1.2f;
					nextX+=.8f;
				}
				Sorting.spreadCards(hand.subList(curIndex, hand.size()), nextX, startY, nextWidth);
			}
		}
		
	}
	public void clearPhase(ObjMover task)
	{
		// The hand must not be empty here, because pos is the centre of the last card, taken
		// before cards are added, and every card is animated there.
		Phase ph = phaseStack.get(curPhase);
		Vector2 pos = hand.get(hand.size()-1).bounds.center;
		if(!ph.isComplete)
		{	
			// Only an incomplete phase gives back its contract cards; null slots are skipped, and
			// each slot is nulled once its card moves to the hand.
			for(int i=0; i<ph.contCards1.size();i++)
			{
				if(ph.contCards1.get(i)!=null)
				{
					task.add(ph.contCards1.get(i).bounds.center,pos);
					hand.add(ph.contCards1.get(i));
					ph.contCards1.set(i,null);
					
				}
			}
			if(ph.markers2!=null)
			{
			for(int i =0;i<ph.contCards2.size();i++)
			{
				if(ph.contCards2.get(i)!= null)
				{
					task.add(ph.contCards2.get(i).bounds.center,pos);
					hand.add(ph.contCards2.get(i));
					ph.contCards2.set(i, null);
				}
			}
			}
		}
		
		// Cards hit onto the phase are returned whether or not it was complete.
		clearHits(ph, task);
		
	}
	public void clearHits(Phase p,ObjMover task)
	{
		Vector2 pos;
		if(hand.size()>0)
		{
			pos = hand.get(hand.size()-1).bounds.center;
		}
		else
		{
			// With an empty hand, cards are animated to a fixed point (40, 4).
			pos = new Vector2(40,4);
		}
		for(int i=0;i<p.prefix1.size();i++)
		{
			task.add(p.prefix1.get(i).bounds.center,pos);
			hand.add(p.prefix1.get(i));
		}
		for(int i =0;i<p.suffix1.size();i++)
		{
			task.add(p.suffix1.get(i).bounds.center,pos);
			hand.add(p.suffix1.get(i));
		}
		// The lists are cleared only after both loops, which read them.
		p.prefix1.clear();
		p.suffix1.clear();
		if(p.contract2!=null)
		{
		for(int i=0;i<p.prefix2.size();i++)
			{
				task.add(p.prefix2.get(i).bounds.center,pos);
				hand.add(p.prefix2.get(i));
			}
			for(int i =0;i<p.suffix2.size();i++)
			{
				task.add(p.suffix2.get(i).bounds.center,pos);
				hand.add(p.suffix2.get(i));
			}
			p.prefix2.clear();
			p.suffix2.clear();
		}
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	public void set(float x,float y)
	{
		bounds.set(x, y);
	}
	public void set(Vector2 v)
	{
		bounds.set(v);
	}
	public float getX()
	{
		return bounds.center.x;
	}
	public float getY()
	{
		return bounds.center.y;
	}
	
	public List<Card> getAllCards(boolean sortByColor)
	{
		List<Card> allCards = new ArrayList<Card>();
		// A new list is built, so sorting by colour never reorders hand; a dragged card outside
		// the hand is included.
		allCards.addAll(hand);
		if(curCard != null && allCards.indexOf(curCard) == -1)
		{
			allCards.add(curCard);
		}
		if(sortByColor)
		{
			Collections.sort(allCards, new Card.ColorComparator());
		}
		return allCards;
		
	}
	public int getCurCardIndex(List<Card> allCards)
	{
		if(curCard == null)
		{
			return -1;
		}
		else
		{
			return allCards.indexOf(curCard);
		}
	}
	public int getCurCardIndex(boolean sortByColor)
	{
		if(curCard == null)
		{
			return -1;
		}
		else
		{
			
			List<Card> allCards = getAllCards(sortByColor);
			return allCards.indexOf(curCard);
		}
	}
	public void printHand()
	{
		StringBuilder builder = new StringBuilder();
		for(int i =0;i<hand.size();i++)
		{
			Card card = hand.get(i);
			String t;
			// Cards with a non-null type are logged by type instead of colour and value.
			if((t = card.getType())==null)
			{
				builder.append(card.getColor()+" "+card.value+", ");
			}
			else
			{
				builder.append(t+", ");
			}
		}
		Log.d("Phase Out",builder.toString());
	}
	static public class PlayerComparator implements Comparator<Player>
	{
		@Override
		public int compare(Player p1, Player p2) 
		{
			// Players with fewer phases left sort first, e.g. 10-7 = 3 before 10-5 = 5, giving -2;
			// ties go to lower points.
			int compare = (p1.phaseStack.size()-p1.curPhase)-(p2.phaseStack.size()-p2.curPhase);
			
			if(compare == 0)
			{
				return p1.points - p2.points;
			}
			else
			{
				return compare;
			}
		}
	}

	static public class PlayerComparatorRev implements Comparator<Player>
	{
		@Override
		public int compare(Player p1, Player p2) 
		{
			int compare = (p1.phaseStack.size()-p1.curPhase)-(p2.phaseStack.size()-p2.curPhase);
			
			if(compare == 0)
			{
				// Same phase ordering, but ties put higher points first.
				return p2.points - p1.points;
			}
			else
			{
				return compare;
			}
		}
	}
	
	static public class CompareHands implements Comparator<Player>
	{
		GameOptions options;
		
		public CompareHands(GameOptions options)
		{
			this.options = options;
		}
		
		@Override
		public int compare(Player p1, Player p2) 
		{
			// Fewer cards in hand sorts first; ties fall back on phases left, then points, with
			// higher points first when options.scoreToWin is set.
			int compare = (p1.hand.size() - p2.hand.size());
			
			if(compare == 0)
			{
				Comparator<Player> comp;
				if(options.scoreToWin)
				{
					comp = new Player.PlayerComparatorRev();
				}
				else
				{
					comp = new Player.PlayerComparator();
				}
				return comp.compare(p1, p2);
			}	
			else
			{
				return compare;
			}
		}
	}
	
}
