/*
 * Shows a short-lived speech bubble anchored at a start point. It grows, rests for delay seconds,
 * shrinks, then stays in DONE. The constructor picks a placement from start and splits the text
 * into at most two lines. update advances the states and repositions bounds as zoom changes, and
 * draw scales every sprite and the text by zoom.
 */
package com.bridetia.phaseout.online;

import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.Assets;

public class ChatMessage {
	/**
	 * Static, so one value sets the REST time of every message.
	 */
	static float delay = 1.5f;
	public String line1, line2;
	public Rectangle bounds;
	final float singleH = 4.2f;
	final float doubleH = 8f;
	final float padding = 4f;
	final float size = 2f;
	final float speed = 8f;
	TextureRegion bubble;
	
	
	public int state;
	public final static int GROWING = 1;
	public final static int REST = 2;
	public final static int SHRINKING = 3;
	public final static int DONE = 4;
	
	float zoom;
	float stateTime;
	float ratio;
	public int turn;
	
	boolean top, right, played;
	
	Vector2 start;
	
	public ChatMessage(String text, Vector2 start, int turn) {

		bounds = new Rectangle(0, 0, 0, 0);
		ratio = ((float)Assets.font.glyphWidth) / Assets.font.glyphHeight; 
		
		this.turn = turn;
		this.start = start;
		
		// Placement: top when y > 40; otherwise right when x > 40; otherwise left.
		if (start.y > 40) {
			top = true;
		} else {
			if (start.x > 40) {
				right = true;
			}
		}
		
		setText(text);
		
		state = GROWING;
	}

	public void setText (String text) {
		int index;
		int len = text.length();
		
		if (len > 70) {
			// Text over 70 characters is shortened to 70.
			text = Font.ellipsizeText(text, 70);
		} 
		len = text.length();
		
		if (len > 25) {
			
			// split long text into two roughly equal lines
			if (len % 2 == 0) {
				index = len / 2;				
			} else {
				index = len/2 + 1;
			}
			
			line1 = text.substring(0, index);
			
			// A hyphen marks a split that falls inside a word, where neither side of the cut is a
			// space.
			if (!(line1.charAt(index-1) == ' ' || text.charAt(index) == ' ')) {
				line1 += "-"; 
			}
			
			// Spaces at the cut are dropped from the start of line2.
			while (text.charAt(index) == ' ') {
				index++;
			}
			line2 = text.substring(index, len);
		} else {
			line1 = text;
		}
		
		if (line2 != null) {
			// Width is taken from line1, since it is the longer half.
			bounds.setDimensions(line1.length() * 2 * ratio + padding, doubleH);
		} else {
			bounds.setDimensions(line1.length() * 2 * ratio + padding, singleH);
		}
		
		// Bubbles narrower than 4.3 times their height use the small bar texture.
		if (bounds.width/bounds.height < 4.3) {
			bubble = Assets.smallBar;
		} else {
			bubble = Assets.bar;
		}
	}
	
	public void update (float deltaTime) {
		stateTime += deltaTime;

		// The sound plays on the first update only.
		if (!played) {
			Assets.playSound(Assets.newChat, 0.8f);
			played = true;
		}
		
		switch (state) {
		case GROWING:
			// At speed 8, growing or shrinking takes 1/8 second.
			zoom += deltaTime * speed;
			if (zoom >= 1) {
				zoom = 1;
				changeState(REST);
			}
			setCenter();
			break;
		case REST:
			// changeState resets stateTime, so the rest is timed from the moment growing ended.
			if (stateTime > delay) {
				changeState(SHRINKING);
			}
			break;
		case SHRINKING:
			zoom -= deltaTime * speed;
			if (zoom <= 0) {
				zoom = 0;
				changeState(DONE);
			}
			setCenter();
			break;
		case DONE:
			break;
		}
	}
	
	/**
	 * The offsets from start scale with zoom, so the bubble expands away from its anchor and never
	 * covers it.
	 */
	public void setCenter() {
		if (top) {
			bounds.set(start.x, start.y - bounds.height/2 * zoom - 4);
		} else if (right){
			bounds.set(start.x - bounds.width/2 * zoom - 2, 
					start.y - bounds.height/2 * zoom - 3);
		} else {
			bounds.set(start.x + bounds.width/2 * zoom + 2, 
					start.y - bounds.height/2 * zoom - 3);
		}
	}

	public void draw (SpriteBatcher batcher) {
		batcher.drawSprite(bounds.center.x, bounds.center.y,
				bounds.width * zoom, bounds.height * zoom, bubble);
		
		
		if (top) {
			// The negative width mirrors the top tail, and the negative height flips the side
			// tails.
			batcher.drawSprite(bounds.center.x, bounds.center.y + 
					bounds.height * 0.4f * zoom + zoom * 0.5f,
					-1.4f * zoom, 1 * zoom, Assets.eqTriangle);
		} else if (right){
			batcher.drawSprite(bounds.center.x + bounds.width *  0.4f * zoom, 
					bounds.center.y + bounds.height * 0.45f * zoom + zoom * 0.5f,
					1.2f * zoom, -1 * zoom, Assets.triangle);
		} else {
			batcher.drawSprite(bounds.center.x - bounds.width * 0.4f * zoom, 
					bounds.center.y + bounds.height * 0.45f * zoom + zoom * 0.5f,
					-1.2f * zoom, -1 * zoom, Assets.triangle);
		}

		// Text is drawn grey (0.4), with two lines placed 1.1 * zoom above and below the centre.
		if (line2 == null) {
			Assets.font.drawText(batcher, line1, 
					bounds.center.x, bounds.center.y,
					size * zoom, 0.4f, 0.4f, 0.4f, 1, 3);
		} else {
			Assets.font.drawText(batcher, line1, 
					bounds.center.x, bounds.center.y + zoom * 1.1f,
					size * zoom, 0.4f, 0.4f, 0.4f, 1, 3);
			Assets.font.drawText(batcher, line2, 
					bounds.center.x, bounds.center.y - zoom * 1.1f,
					size * zoom, 0.4f, 0.4f, 0.4f, 1, 3);
		}		
		
	}
	
	public void changeState(int newState) {
		state = newState;
		stateTime = 0;
	}
	
}
