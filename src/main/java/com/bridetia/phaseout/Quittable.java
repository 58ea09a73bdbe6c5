/*
 * Lets dialogs fetch the host screen's Round and set its state.
 */
package com.bridetia.phaseout;

public interface Quittable {
	
	static final int ACTIVE = 0;
	static final int QUITTING = 1;

	public abstract void setState(int state);
	public abstract Round getRound();
}
