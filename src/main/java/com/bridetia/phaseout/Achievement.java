/*
 * Animates one achievement notification: it starts RISING at y = -20, climbs 110 units per second
 * to 0, rests, then falls back to -20 and turns COMPLETE. changeState zeroes stateTime at each
 * step.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.gl.SpriteBatcher;

public class Achievement {
	
	public static final int RISING = 1;
	public static final int REST = 2;
	public static final int FALLING = 3;
	public static final int COMPLETE = 4;
	
	SpriteBatcher batcher;
	
	float x = 0, y = -20, stateTime;
	float velocity = 110;
	
	boolean complete;
	int state;
	
	String name, description;
	
	public Achievement (String name, String description) {
		
		this.name = name;
		this.description = description;
		
		state = RISING;
		
	}
	
	public void update (float deltaTime) {
		
		stateTime += deltaTime;
		
		switch (state) {
		case RISING:
			y += velocity * deltaTime;
			if (y >= 0) {
				y = 0;
				changeState(REST);
			}
			break;
		case REST:
			// Counts only rest time, since reaching y = 0 reset stateTime.
			if (stateTime >= 2.5f) {
				changeState(FALLING);
			}
			break;
		case FALLING:
			y -= velocity * deltaTime;
			if (y <= -20) {
				y = -20;
				changeState(COMPLETE);
			}
			break;
		default:
			break;
		}

	}
	
	public void changeState (int state) {
		this.state = state;
		stateTime = 0;
	}

}
