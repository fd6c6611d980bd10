/*
 * Runs when a triggered handle's slide-away ends and starts a follow-up on both handles of the
 * SlidingTab. With onlyAnimateOffscreen, a TranslateAnimation with equal start and end holds them
 * at (tx, ty) for 1000 ms. Otherwise they slide from (tx, ty) back to 0 in 250 ms. The follow-up
 * carries the SlidingTab's animationListener, and what that listener does runs when the follow-up
 * ends.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Follows a triggered handle's slide-away: the handles are held where the slide ended (tx, ty)
 * when onlyAnimateOffscreen, else brought back, and the SlidingTab resets when that ends.
 */
class SlideEndListener implements Animation.AnimationListener {

	private final SlidingTab slidingTab;
	private final boolean onlyAnimateOffscreen;
	private final int tx;
	private final int ty;

	SlideEndListener(SlidingTab slidingTab, boolean onlyAnimateOffscreen, int tx, int ty) {
		this.slidingTab = slidingTab;
		this.onlyAnimateOffscreen = onlyAnimateOffscreen;
		this.tx = tx;
		this.ty = ty;
	}

	public void onAnimationEnd(Animation animation) {
		Animation followUp;
		if (onlyAnimateOffscreen) {
			// Start and end are both (tx, ty), so nothing moves for the whole second.
			followUp = new TranslateAnimation(tx, tx, ty, ty);
			followUp.setDuration(1000);
		} else {
			followUp = new TranslateAnimation(tx, 0, ty, 0);
			followUp.setDuration(250);
		}
		// Passes on to slidingTab.animationListener, so the end of the follow-up, not of the
		// slide-away, is what reaches that listener.
		followUp.setAnimationListener(slidingTab.animationListener);
		// Each handle gets the same instance for its tab and bar, and both handles get it too, so
		// all four views move as one.
		slidingTab.leftTab.startAnimation(followUp, followUp);
		slidingTab.rightTab.startAnimation(followUp, followUp);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
