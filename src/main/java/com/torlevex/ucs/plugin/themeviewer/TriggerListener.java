/*
 * Callbacks for a handle being grabbed or released and a target being triggered.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.view.View;

public interface TriggerListener {
    public void onGrabbed(View v, int handle);
    public void onReleased(View v, int handle);
    public void onTrigger(View v, int target);
}
