/*
 * Draws cards with one shared SpriteBatcher: single cards, hands laid out in a row or overlapped
 * to fit a width, and piles shown as a small offset stack of the top card. Every overload ends in
 * the seven-argument drawCard, filling any missing size, position or angle from Card.width and
 * Card.height, the card's own getters and card.angle. That method draws only the back when
 * downVisible is true. Otherwise it draws a face with a colour-tinted border, the name and a value
 * tag in two opposite corners. The color and corner fields are scratch state overwritten by every
 * face-up drawCard call.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

import java.util.List;

public class CardRenderer {
	TextureRegion cardRegion;
	TextureRegion designReg;
	/**
	 * Colour of the card being drawn, an RGBA array indexed by r, g, b and a and set anew by each
	 * face-up drawCard.
	 */
	float[] color;
	/**
	 * Fixed indices 0 to 3 into the RGBA arrays from Colors.
	 */
	int r = 0;
	int g = 1;
	int b = 2;
	int a = 3;
	SpriteBatcher batcher;
	Font colorFont;
	/**
	 * Reused for the corner tag position so drawCard allocates no vector per call.
	 */
	Vector2 corner;
	
	public CardRenderer(SpriteBatcher b) {
		batcher = b;
		corner = new Vector2();
	}
	
	/**
	 * Draws each non-null card at its own position and angle with the given width, so a null entry
	 * leaves no gap.
	 */
	public void drawHand(List<Card> l, float width, boolean downVisible) {
		for (int i=0; i<l.size(); i++) {
			if (l.get(i) != null) 
				drawCard(l.get(i), width, downVisible);
		}
	}
	
	public void drawHand(List<Card> l, boolean downVisible) {
		drawHand(l, Card.width, downVisible);
	}
	
	public void drawHand(List<Card> l, float width) {
		drawHand(l, width, false);
	}
	
	public void drawHand(List<Card> l) {
		drawHand(l, Card.width, false);
	}
	
	/**
	 * Lays the cards out in a row centred on x, each at the given width with height kept to the
	 * Card aspect ratio; if they fit within maxWidth they sit edge to edge, otherwise they overlap
	 * so the outer edges span maxWidth.
	 */
	public void drawHand(List<Card> cards, float x, float y, float width, float maxWidth)
	{
		if (cards.size() == 0)
			return;
		
		float height = width * (Card.height / Card.width);
		
		int n = cards.size();
		float neededWidth = n * width;
		if (neededWidth <= maxWidth) {
			// Moves x to the first card's centre: for 4 cards of width 5, needed is 20 and x moves
			// left by 7.5, so centres run from x-7.5 to x+7.5.
			x -= (neededWidth-width)/2;
			for (int i=0; i<n; i++) {
				drawCard(cards.get(i), x, y, width, height);
				x += width;
			}
		}
		else {
			float availableWidth = maxWidth - width;
			// Step between centres: with 10 cards of width 5 and maxWidth 30, 25 units are shared
			// over 9 gaps, about 2.78 each, so centres run from x-12.5 to x+12.5.
			float coefficient = availableWidth / (n-1);
			x -= availableWidth / 2;
			for (int i=0; i<n; i++) {
				drawCard(cards.get(i), x, y, width, height);
				x += coefficient;
			}
		}
	}
	
	/**
	 * Draws only the top card, the last in the list, repeated as an offset stack to suggest depth.
	 */
	public void drawPile(List<Card> cards, float x, float y, float width, boolean downVisible)
	{
		if (cards.size() == 0)
			return;
		
		Card topCard = cards.get(cards.size()-1);
		
		float height = width * (Card.height / Card.width);
		
		//Draw up to 3 cards
		for (int i=(cards.size() > 0 ? 1 : 0) + (cards.size() > 1 ? 1 : 0); i + (cards.size() > 10 ? 1 : 0) > 0; i--) {
			// The loop runs once for one card, twice for 2 to 10 cards and three times for more
			// than 10, since i starts at 2 for two or more cards and the size>10 term lets it
			// continue down to 0.
			drawCard(topCard, x, y, width, height, downVisible);
			// Each copy moves right by width/28 and down by width/35, so the last one drawn sits
			// lowest-right and on top.
			x += width / 28f;
			y -= width / 35f;
		}
	}
	
	public void drawPile(List<Card> cards, float x, float y, float width)
	{
		drawPile(cards, x, y, width, false);
	}
	
	public void drawPile(Deck d, float x, float y, float width, boolean downVisible) {
		drawPile(d.deck, x, y, width, downVisible);
	}
	
	public void drawPile(Deck d, float x, float y, float width) {
		drawPile(d.deck, x, y, width, false);
	}
	
	/**
	 * Draws the card centred at x,y and rotated by angle; with downVisible true only the cardDown
	 * sprite is drawn and card is never read.
	 */
	public void drawCard(Card card, float x, float y, float width, 
			float height, float angle, boolean downVisible) {

		cardRegion = Assets.cardUp;
		
		if (downVisible) {
			cardRegion = Assets.cardDown;
		}
		
		batcher.drawSprite(x, y, width, height, angle, cardRegion);
		
		if (!downVisible) {
		
			// Unrecognised colour codes fall back to purple.
			switch (card.color) {
			case Card.COLOR_RED:
				color = Colors.RED;
				break;
			case Card.COLOR_BLUE:
				color = Colors.BLUE;
				break;
			case Card.COLOR_GREEN:
				color = Colors.GREEN;
				break;
			case Card.COLOR_YELLOW:
				color = Colors.YELLOW;
				break;
			default:
				color = Colors.PURPLE;
			}
			
			// Cards with a negative type are always purple, and their name is drawn smaller and
			// tilted 20 degrees further.
			if (card.type < 0) {
				color = Colors.PURPLE;
				batcher.drawSprite(x, y, width, height, angle, Assets.border, 
						new float[]{color[r], color[g], color[b], color[a]});
				Assets.font.drawText(batcher, card.name, x, y, 
						height / 4.5f, angle+20, 3);
			}
			else {
				//paint base card color
				batcher.drawSprite(x, y, width, height, angle, Assets.border, 
						new float[]{color[r], color[g], color[b], color[a]});
				//paint number/typetag
				Assets.font.drawText(batcher, card.name, x, y, 
						height / 3.5f, angle, 3);
			}
			
			//draw valuetag in upper left
			float tagX, tagSize;
			// Tags for values above 9 start slightly further right and are smaller, height/7.3
			// instead of height/6.4, so two digits fit the corner.
			if (card.value > 9) {
				tagX = x - 0.35f*width;
				tagSize = height / 7.3f;
			}
			else {
				tagX = x - 0.37f*width;
				tagSize = height / 6.4f;
			}
			
			// Places the tag above and left of the centre, then turns that point with the card so
			// it stays in the card's corner.
			corner.set(tagX, y + 0.4f*height).rotateAround(x, y, angle);
			Assets.font.drawText(batcher, card.tag, corner.x, corner.y, tagSize, angle, 
					color[r], color[g], color[b], color[a], 3);
			//don't forget the one on the other side
			corner.rotateAround(x, y, 180);
			// Turning the corner point 180 degrees about the centre gives the opposite corner,
			// where the tag is drawn upside down.
			Assets.font.drawText(batcher, card.tag, corner.x, corner.y, tagSize, angle+180, 
					color[r], color[g], color[b], color[a], 3);
		}
	}
	
	public void drawCard(Card card, float x, float y,
			float width, float height, boolean downVisible) {
		drawCard(card, x, y, width, height, card.angle, downVisible);
	}

	public void drawCard(Card card, float x, float y,
			float width, float height) {
		drawCard(card, x, y, width, height, card.angle, false);
	}
	
	public void drawCard(Card card, float x, float y, float width, boolean downVisible) {
		// Height follows the Card aspect ratio, so with a ratio of 1.5 a width of 4 gives a height
		// of 6.
		drawCard(card, x, y, width, width * (Card.height / Card.width), card.angle, downVisible);
	}
	
	public void drawCard(Card card, float x, float y, float width)
	{
		drawCard(card, x, y, width, false);
	}
	
	public void drawCard(Card card, float width, boolean downVisible) {
		// Position comes from the card, and height is derived from the given width.
		drawCard(card, card.getX(), card.getY(), width, downVisible);
	}
	
	public void drawCard(Card card, boolean downVisible) {
		// Uses the card's own position, size and angle.
		drawCard(card, card.getX(), card.getY(), card.getWidth(), card.getHeight(),
				card.angle, downVisible);
	}
	
	public void drawCard(Card card) {
		drawCard(card, card.getX(), card.getY(), card.getWidth(), card.getHeight(),
				card.angle, false);
	}
	public void drawCard(Card card, float width)
	{
		drawCard(card, card.getX(), card.getY(), width, false);
	}
}
