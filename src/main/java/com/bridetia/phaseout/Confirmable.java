/*
 * Something that can be confirmed and switched between the ACTIVE and INACTIVE state codes.
 */
package com.bridetia.phaseout;

public interface Confirmable {
	public final int ACTIVE = 0;
	public final int INACTIVE = 1;
	public void confirm();
	public void setState(int s);
}
