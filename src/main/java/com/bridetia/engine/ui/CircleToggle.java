/*
 * Round button that steps through size states, one per completed click, with an idle and a pushed
 * region per state. isClicked() tracks the press like its parent but calls toggle() instead of
 * switching region. getRegion() picks the pressed or idle slot for the current state, and the
 * numbered setRegions fills slot n-1.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Vector2;

public class CircleToggle extends CircleButton {
	TextureRegion[] regions;
	TextureRegion[] regionPushed; 
	int size;
	/**
	 * Current state, 0 to size-1, starting at 0.
	 */
	int state;
	
	public CircleToggle() {
		super();
		size = 2;
		regions = new TextureRegion[size];
		regionPushed = new TextureRegion[size];
		// super() sets no regions, so slot 0 receives the still-null button fields here.
		setRegions(1, button, buttonPushed);
	}
	
	public CircleToggle(float x, float y, float radius, TextureRegion button, TextureRegion buttonPushed) {
		this(x, y, radius, 2, button, buttonPushed);
	}
	
	public CircleToggle(float x, float y, float radius, int size, TextureRegion button, TextureRegion buttonPushed) {
		super(x, y, radius, button, buttonPushed);
		this.size = size;
		regions = new TextureRegion[size];
		regionPushed = new TextureRegion[size];
		setRegions(1, button, buttonPushed);
	}
	
	public CircleToggle(float x, float y, float radius, TextureRegion button, TextureRegion buttonPushed, TextureRegion secondRegion, TextureRegion secondPushedRegion) {
		this(x, y, radius, 2, button, buttonPushed, secondRegion, secondPushedRegion);
	}
	
	public CircleToggle(float x, float y, float radius, int size, TextureRegion button, TextureRegion buttonPushed, TextureRegion secondRegion, TextureRegion secondPushedRegion) {
		super(x, y, radius, button, buttonPushed);
		this.size = size;
		regions = new TextureRegion[size];
		regionPushed = new TextureRegion[size];
		setRegions(1, button, buttonPushed);
		setRegions(2, secondRegion, secondPushedRegion);
	}
	
	public void setRegions(int n, TextureRegion region, TextureRegion pushedRegion) {
		regions[n-1] = region;
		regionPushed[n-1] = pushedRegion;
	}
	
	public boolean isClicked(InputEvents.TouchEvent touch, Vector2 touchPoint) {
		if (touch.type == 0) {
			if (OverlapTester.pointInCircle(bounds, touchPoint)) {
				isPressed = true;
			}
		}
		else if (touch.type == 1) {
			if(OverlapTester.pointInCircle(bounds, touchPoint) && isPressed) {
				isPressed = false;
				toggle();
				return true;
			}
			else isPressed = false;
		}
		return false;
	}
	
	public void toggle() {
		// Wraps around, e.g. with size 3 the state runs 0, 1, 2, 0.
		state++;
		if (state > size-1) state -= size;
	}
	
	// falls back to the nearest lower state that has a region set
	public TextureRegion getRegion() {
		// E.g. with size 3 and only slots 0 and 1 filled, state 2 shows slot 1; the walk needs a
		// filled slot at or below the state.
		int n = state;
		if (isPressed) {
			region = regionPushed[n];
			while (region == null) {
				n--;
				region = regionPushed[n];
			}
		}
		else {
			region = regions[n];
			while (region == null) {
				n--;
				region = regions[n];
			}
		}
		return region;
	}
	
	public void setState(int state) {
		// Takes the value unchecked, while getRegion() expects it within 0 to size-1.
		this.state = state;
	}
	
	public void setState(boolean state) {
		this.state = (state)? 1 : 0;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Only state 1 counts as true, so with more than two states, state 2 and above read false.
	 */
	public boolean getStateBool() {
		return state == 1;
	}
	

}
