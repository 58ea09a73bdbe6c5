package com.bridetia.phaseout.start;

import android.content.BroadcastReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * A broadcast receiver on this host: getAbortBroadcast tells whether the receiver aborted the ordered broadcast, as on a
 * device (Robolectric records abortBroadcast apart from the pending result that getAbortBroadcast reads).
 */
@Implements(BroadcastReceiver.class)
public class ShadowReceiver extends ShadowBroadcastReceiver {
	@Implementation
	protected boolean getAbortBroadcast() {
		return isBroadcastAborted();
	}
}
