/*
 * The callback a SlidingTab uses to report a trigger and each change in which handle is grabbed.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.view.View;

/**
 * What SlidingTab tells its listener: a handle reached its target (1 left, 2 right), or the
 * grabbed state changed (0 nothing grabbed, 1 left handle, 2 right handle).
 */
public interface TriggerListener2 {
	public void onTrigger(View v, int whichHandle);
	public void onGrabbedStateChange(View v, int grabbedState);
}
