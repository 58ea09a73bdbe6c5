/*
 * Models one banner's slide animation as a state machine driven by update: it starts at y 51,
 * above the 48-unit world, falls at 60 units per second to y 45.2, rests 3 seconds, rises back to
 * 51 and then sits in COMPLETE for its owner to remove.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

public class Notification {
	Rectangle bounds;
	float velocity = 60f;
	int state;
	float stateTime;
	public static final int RISING = 1;
	public static final int REST = 2;
	public static final int FALLING = 3;
	public static final int COMPLETE = 4;
	String msg;
	boolean complete;
	float textHeight = 1.8f;
	
	public Notification(String msg) {
		this.msg = msg;
		float size = textHeight / Assets.font.glyphHeight;
		
		float letterWidth = size * Assets.font.glyphWidth; // width of a single letter
		// The width is the text length times one glyph width plus 5 units of padding; the x of w/2
		// + 0.5 leaves a 0.5 margin at the left edge.
		float w = msg.length() * letterWidth + 5f;
		bounds = new Rectangle(w / 2f + 0.5f, 51, w, 4.5f);
		state = FALLING;
	}
	
	public void update(float delta) {
		stateTime += delta;
		switch (state) {
		case RISING:
			bounds.set(bounds.center.x, bounds.center.y + velocity * delta);
			if (bounds.center.y >= 51f) {
				bounds.set(bounds.center.x, 51f);
				changeState(COMPLETE);
			}
			break;
		case REST:
			if (stateTime >= 3f) {
				changeState(RISING);
			}
			break;
		case FALLING:
			bounds.set(bounds.center.x, bounds.center.y - velocity * delta);
			// Falling from 51 to 45.2 covers 5.8 units, about 0.1 seconds at 60 per second; the
			// clamp keeps a large delta from overshooting.
			if (bounds.center.y <= 45.2f) {
				bounds.set(bounds.center.x, 45.2f);
				changeState(REST);
			}
			break;
		}
	}
	
	public void changeState(int newState) {
		state = newState;
		stateTime = 0f;
	}
}
