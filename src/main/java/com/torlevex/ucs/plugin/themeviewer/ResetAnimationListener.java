/*
 * Listens for the end of a SlidingTab animation and calls its reset; start and repeat are ignored.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.view.animation.Animation;

/**
 * Ends a SlidingTab's trigger animation: puts the handles back, so touches are taken again.
 */
class ResetAnimationListener implements Animation.AnimationListener {

	private final SlidingTab slidingTab;

	ResetAnimationListener(SlidingTab slidingTab) {
		this.slidingTab = slidingTab;
	}

	public void onAnimationEnd(Animation animation) {
		// Runs only when the animation ends. A cleared or cancelled animation reaches here only if
		// Android reports it as ended.
		slidingTab.reset();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
