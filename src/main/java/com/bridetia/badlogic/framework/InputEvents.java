/*
 * Records touches of a view as TouchEvent objects in a list that the GL thread swaps out through
 * getTouchEvents, and tracks the last position of each pointer id below 10. onTouch runs on the UI
 * thread while the getters run on another, so every access goes through the instance lock.
 */
package com.bridetia.badlogic.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the touches of a view on the UI thread until the GL thread takes them.
 */
public class InputEvents implements OnTouchListener {
	public static class TouchEvent {
		public static final int TOUCH_DOWN = 0;
		public static final int TOUCH_UP = 1;
		public static final int TOUCH_DRAGGED = 2;

		public int type;
		public int x, y;
		public int pointer;
	}

	List<TouchEvent> events = new ArrayList<TouchEvent>();
	//position of each finger that is down, -1 when it is up
	final int[] touchX = new int[10];
	final int[] touchY = new int[10];

	InputEvents(View view) {
		view.setOnTouchListener(this);
		for (int i = 0; i < touchX.length; i++) {
			touchX[i] = -1;
			touchY[i] = -1;
		}
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				add(TouchEvent.TOUCH_DOWN, event, event.getActionIndex());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				add(TouchEvent.TOUCH_UP, event, event.getActionIndex());
				break;
			case MotionEvent.ACTION_MOVE:
				// A move event carries every pointer that is down, so each one becomes its own
				// dragged event.
				for (int i = 0; i < event.getPointerCount(); i++)
					add(TouchEvent.TOUCH_DRAGGED, event, i);
				break;
		}
		return true;
	}

	void add(int type, MotionEvent event, int index) {
		TouchEvent touch = new TouchEvent();
		touch.type = type;
		touch.pointer = event.getPointerId(index);
		touch.x = (int) event.getX(index);
		touch.y = (int) event.getY(index);
		events.add(touch);
		// Pointer ids of 10 or more still reach the event list but get no tracked position.
		if (touch.pointer < touchX.length) {
			touchX[touch.pointer] = type == TouchEvent.TOUCH_UP ? -1 : touch.x;
			touchY[touch.pointer] = type == TouchEvent.TOUCH_UP ? -1 : touch.y;
		}
	}

	//hands out the events queued since the last call
	public synchronized List<TouchEvent> getTouchEvents() {
		List<TouchEvent> list = events;
		// Swapping in a new list hands the caller sole use of the old one without copying.
		events = new ArrayList<TouchEvent>();
		return list;
	}

	public synchronized int getTouchX(int pointer) {
		// pointer must be 0 to 9; a larger index throws.
		return touchX[pointer];
	}

	public synchronized int getTouchY(int pointer) {
		return touchY[pointer];
	}
}
