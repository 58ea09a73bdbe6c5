/*
 * Keeps a scrollable view window (frustum) over content whose top-left corner starts at x = 0, y =
 * 0, and moves it by finger drags and by a slowing fling after release. dispatch() takes focus for
 * a touch inside bounds and starts dragging once the touch moves farther than buffer. While
 * dragging, it shifts the frustum against the finger, and on release it turns the last step into
 * velocity. update() plays that fling only while no drag is active, and checkBorders() clamps the
 * window to the stops after each move. present() aims GL drawing at the frustum inside the box's
 * on-screen rect, and restore() must follow to bring back the full-screen world projection.
 */
package com.bridetia.badlogic.gl;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

import javax.microedition.khronos.opengles.GL10;

/** 
 * Scroll box for your widget needs!
 * 
 * Can be used horizontally or vertically.
 * Use dispatch() to send TouchEvents to the ScrollBox. 
 */
public class ScrollBox {
	protected Game game;
	public Graphics graphics;
	public final float worldWidth;
	public final float worldHeight;
	public final Rectangle bounds;
	public final Rectangle frustum;
	public final boolean horizontal;
	public final boolean vertical;
	public boolean hasFocus;
	public Vector2 initial;
	public boolean moving;
	Vector2 velocity;
	Vector2 accel;
	/**
	 * Deceleration in units per second squared, set against a fling's direction on release.
	 */
	final float friction = 100;
	/**
	 * Distance a focused touch must travel from its first point before dragging starts, so small
	 * jitter doesn't scroll.
	 */
	float buffer;
	public final Rectangle screen;
	public float horSize;
	public float verSize;
	/**
	 * difx, dify and dTime hold the last drag step and its frame time; release turns them into
	 * fling velocity.
	 */
	float difx;
	float dify;
	float dTime;
	/**
	 * Limits for frustum.center: leftStop and topStop put the window's left edge at x = 0 and its
	 * top edge at y = 0.
	 */
	float leftStop, rightStop, topStop, botStop;
	public boolean atTop, atBottom, atLeft, atRight;
	
	public ScrollBox(Game game, float worldWidth, float worldHeight, boolean hor, boolean ver, float screenX, float screenY, float screenWidth, float screenHeight) {
		this.game = game;
		graphics = game.getGraphics();
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
		bounds = new Rectangle(screenX, screenY, screenWidth, screenHeight);
		frustum = new Rectangle(0, 0, screenWidth, screenHeight);
		horizontal = hor;
		vertical = ver;
		initial = new Vector2();
		
		velocity = new Vector2();
		accel = new Vector2();
		buffer = 0.5f;
		
		// screen maps the box into pixels, e.g. an 800-pixel display over a 400-wide world gives
		// xRatio 2, so a box centered at 100 with width 200 becomes center 200, width 400,
		// lower-left 0.
		float xRatio = graphics.getWidth() / worldWidth;
		float yRatio = graphics.getHeight() / worldHeight;
		screen = new Rectangle(screenX*xRatio, screenY*yRatio, screenWidth*xRatio, screenHeight*yRatio);
		
		leftStop = bounds.width/2;
		topStop = -bounds.height/2;
		// Must follow the stops above, since these derive rightStop and botStop from them; content
		// equal to the box size makes both stops on an axis match, so it can't move.
		setHorSize(bounds.width);
		setVerSize(bounds.height);
		
		frustum.set(leftStop, topStop);
		
		// An axis that can't scroll reports being at both ends, since checkBorders never updates
		// its flags.
		if (vertical)
			atTop = true;
		else {
			atBottom = true;
			atTop = true;
		}
		if (horizontal)
			atLeft = true;
		else {
			atRight = true;
			atLeft = true;
		}
	}
	
	public void setVerSize(float size) {
		verSize = size;
		// E.g. box height 300 and size 900 give topStop -150 and botStop -750, so the window can
		// show y from 0 down to -900.
		botStop = topStop - size + frustum.height;
	}
	
	public void setHorSize(float size) {
		horSize = size;
		// E.g. box width 200 and size 500 give leftStop 100 and rightStop 400, so the window's
		// left edge ranges from 0 to 300.
		rightStop = leftStop + size - frustum.width;
	}
	
	public void update(float deltaTime) {
		// The fling is skipped while a finger drags, and frames longer than 0.05 s are capped so
		// one slow frame can't jump the view.
		if (moving) return;
		if (deltaTime > 0.05f) deltaTime = 0.05f;
		velocity.add(accel.x*deltaTime, accel.y*deltaTime);
		
		frustum.set(frustum.center.x + velocity.x*deltaTime, frustum.center.y + velocity.y*deltaTime);
		checkBorders();
		
		// stop the fling once it hits a border or has slowed down enough
		if (velocity.x == 0 || atLeft || atRight || Math.abs(accel.x - velocity.x) < 100) {
			// With accel 100 and velocity -500 the gap is 600, and it drops below 100 only once
			// velocity turns positive, that is, once the fling has passed zero.
			accel.x = 0;
			velocity.x = 0;
		}
		
		if (velocity.y == 0 || atTop || atBottom || Math.abs(accel.y - velocity.y) < 100) {
			accel.y = 0;
			velocity.y = 0;
		}
	}
	
	public void dispatch(InputEvents.TouchEvent event, Vector2 touch, float deltaTime) {
		switch(event.type) {
			case 0:
				// Type 0 takes focus only inside bounds, and stops any running fling.
				if (OverlapTester.pointInRectangle(bounds, touch)) {
					hasFocus = true;
					initial.set(touch.x, touch.y);
					velocity.set(0,0); accel.set(0,0);
				}
				break;
			case 1:
				// Type 1 ends focus; after a drag, e.g. difx 8 over 0.016 s, velocity.x becomes
				// -500 with accel.x +100 against it.
				hasFocus = false;
				if (moving) {
					moving = false;
					velocity.set(-difx/dTime, -dify/dTime);
					if (difx>0) accel.x = friction;
					else if (difx<0) accel.x = -friction;
					if (dify>0) accel.y = friction;
					else if (dify<0) accel.y = -friction;
					
					dTime = 0; dify = 0; difx = 0;
				}
				break;
			case 2:
				if (hasFocus) {
					// Type 2 starts a drag only once the touch is more than buffer from initial;
					// until then initial stays at the first point.
					if (touch.dist(initial) > buffer) {
						moving = true;
					}
				}
		}
		
		if (moving) {
			// Each event while dragging moves the frustum opposite the finger by the step since
			// the last event, so content follows the finger, then initial advances to this touch.
			dTime = deltaTime;
			if (horizontal) {
				difx = touch.x - initial.x; 
				frustum.set(frustum.center.x - difx, frustum.center.y);
			}
			if (vertical) {
				dify = touch.y - initial.y;
				frustum.set(frustum.center.x, frustum.center.y - dify);
			}
			
			checkBorders();
			initial.set(touch.x, touch.y);
		}
	}
	
	/**
	 * These aim beyond the range and rely on checkBorders to clamp onto the stop on an axis that
	 * scrolls; e.g. y = 0 lies above the negative topStop.
	 */
	public void toTop() {
		frustum.set(frustum.center.x, 0);
		checkBorders();
	}

	public void toBottom() {
		frustum.set(frustum.center.x, -verSize);
		checkBorders();
	}

	public void toLeft() {
		frustum.set(0, frustum.center.y);
		checkBorders();
	}

	public void toRight() {
		frustum.set(horSize, frustum.center.y);
		checkBorders();
	}

	public void checkBorders() {
		// A center exactly on a stop counts as being at that end.
		if (horizontal) {
			if (frustum.center.x <= leftStop) {
				frustum.set(leftStop, frustum.center.y);
				atLeft = true;
			} else atLeft = false;
			if (frustum.center.x >= rightStop) {
				frustum.set(rightStop, frustum.center.y);
				atRight = true;
			} else atRight = false;
		}
		
		if (vertical) {
			if (frustum.center.y <= botStop) {
				frustum.set(frustum.center.x, botStop);
				atBottom = true;
			} else atBottom = false;
		
			if (frustum.center.y >= topStop) {
				frustum.set(frustum.center.x, topStop);
				atTop = true;
			} else atTop = false;
		}
	}
	
	public void present() {
		GL10 gl = graphics.getGL();
		// glViewport takes the pixel rect's lower-left corner, and the ortho projection maps the
		// frustum's world rect onto it.
		gl.glViewport((int)screen.lowerLeft.x, (int)screen.lowerLeft.y, (int)screen.width, (int)screen.height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(frustum.lowerLeft.x, frustum.lowerLeft.x + frustum.width, 
					frustum.lowerLeft.y, frustum.lowerLeft.y + frustum.height, -1, 1);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	public void restore() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, worldWidth, 0, worldHeight, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
}
