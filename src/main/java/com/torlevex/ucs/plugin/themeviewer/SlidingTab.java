/*
 * A two-handle slide-to-trigger control laid out horizontally or vertically. A touch down on a
 * handle is caught in onInterceptTouchEvent, which picks the active handle, hides the other and
 * sets the trigger threshold. onTouchEvent then drags the handle and its bar with the finger; once
 * the touch passes that fraction of the view's span, it notifies the listener and animateTabs
 * slides the handle away. Lifting, cancelling or straying off the cross axis returns the handles
 * to rest. The listener hears grabbed-state changes (0 none, 1 left, 2 right) and triggers
 * numbered 1 or 2.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class SlidingTab extends ViewGroup {

	/**
	 * True from a touch down on a handle until the trigger fires or the gesture ends; onTouchEvent
	 * does nothing while it is false.
	 */
	private boolean tracking;
	/**
	 * Passed to animateTabs as onlyAnimateOffscreen when the matching handle triggers; nothing in
	 * this class sets either flag to false.
	 */
	private boolean leftEnabled = true;
	private boolean rightEnabled = true;
	/**
	 * Set on ACTION_DOWN and nulled on up or cancel, so both are valid only while a gesture is in
	 * progress.
	 */
	private SlidingTabHandle activeTab;
	private SlidingTabHandle otherTab;

	private TriggerListener2 triggerListener;

	// 0 = nothing grabbed, 1 = left handle, 2 = right handle
	private int grabbedState = 0;

	/**
	 * Lets a gesture fire the trigger at most once; it is cleared on each new down and on release.
	 */
	private boolean hapticFired = false;
	/**
	 * Fraction of the view's width (horizontal) or height (vertical) the touch must pass; chosen
	 * per handle on ACTION_DOWN.
	 */
	private float threshold;
	private Vibrator vibrator;
	final Animation.AnimationListener animationListener = new ResetAnimationListener(
			this);
	/**
	 * Set while the slide-away animation runs; onInterceptTouchEvent refuses every touch until
	 * reset or setTabsEnabled(false) clears it.
	 */
	boolean animating;
	private Rect hitRect = new Rect();

	// 0 = horizontal, anything else = vertical
	private int orientation = 0;

	public SlidingTab(Context context) {
		this(context, null);
	}

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Field initializers run after the superclass constructor, so getResources is usable here and
	 * both handles exist before either constructor body runs.
	 */
	private float density = getResources().getDisplayMetrics().density;
	SlidingTabHandle leftTab = new SlidingTabHandle(this,
			R.drawable.jog_tab_left_generic,
			R.drawable.jog_tab_bar_left_generic,
			R.drawable.jog_tab_target_gray);
	SlidingTabHandle rightTab = new SlidingTabHandle(this,
			R.drawable.jog_tab_right_generic,
			R.drawable.jog_tab_bar_right_generic,
			R.drawable.jog_tab_target_gray);

	final void reset() {

		resetTabs();
		animating = false;
	}

	/**
	 * Shifts the handle and its bar by the same amount so the handle's centre lands on the touch
	 * along the drag axis: with left 10, width 60 and x = 100, the offset is 100 - 10 - 30 = 60,
	 * which puts the centre at 100.
	 */
	private void moveTabsToTouch(float x, float y) {

		View tab = activeTab.tab;
		View bar = activeTab.bar;

		if (isHorizontal()) {

			final int tabWidth = tab.getWidth();
			final int offset = (int) x - tab.getLeft() - tabWidth / 2;
			tab.offsetLeftAndRight(offset);
			bar.offsetLeftAndRight(offset);
		} else {

			final int tabHeight = tab.getHeight();
			final int offset = (int) y - tab.getTop() - tabHeight / 2;
			tab.offsetTopAndBottom(offset);
			bar.offsetTopAndBottom(offset);

		}
		invalidate();
	}

	private void dispatchTrigger(int which) {
		vibrate(40);
		if (triggerListener != null)
			triggerListener.onTrigger(this, which);
	}

	private synchronized void vibrate(long duration) {
		if (vibrator == null) {
			vibrator = (Vibrator) getContext().getSystemService(
					Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(duration);
	}

	/**
	 * Checks only the cross axis, with a 50 px slop: horizontally y must lie strictly between -50
	 * and height + 50, vertically x between -50 and width + 50. && binds tighter than ||, so each
	 * orientation tests just its own coordinate.
	 */
	private boolean isTouchInRange(float x, float y, View view) {
		final float evasiveness = 50;
		return (isHorizontal()
				&& y > -evasiveness
				&& y < view.getHeight()
						+ evasiveness || !isHorizontal() && x > -evasiveness
				&& x < view.getWidth() + evasiveness);
	}

	private boolean isHorizontal() {
		return orientation == 0;
	}

	final void resetTabs() {

		leftTab.reset(false);
		rightTab.reset(false);
	}

	/**
	 * The listener is notified only on a real change, so repeated releases do not report 0 again.
	 */
	private void setGrabbedState(int newState) {
		if (newState != grabbedState) {
			this.grabbedState = newState;
			if (triggerListener != null) {
				this.triggerListener.onGrabbedStateChange(this, grabbedState);
			}
		}
	}

	public void setLeftTabImages(int tab, int target, int bar, int arrow) {

		this.leftTab.setTabResource(tab);
		this.leftTab.setBarResource(bar);
		this.leftTab.setTargetResource(target);
		this.leftTab.setArrowResource(arrow);
		this.leftTab.refreshDrawables();
	}

	/**
	 * Disabling also clears animating, so touches are accepted again afterwards.
	 */
	public void setTabsEnabled(boolean enabled) {

		this.leftTab.reset(enabled);
		this.rightTab.reset(enabled);
		if (!enabled) {
			animating = false;
		}
	}

	public void setRightTabImages(int tab, int target, int bar, int arrow) {

		this.rightTab.setTabResource(tab);
		this.rightTab.setBarResource(bar);
		this.rightTab.setTargetResource(target);
		this.rightTab.setArrowResource(arrow);
		this.rightTab.refreshDrawables();
	}

	/**
	 * Computes one shift along the drag axis that carries the handle past the far edge and runs it
	 * as two identical 250 ms linear translations; fillAfter holds the end position. Horizontally,
	 * a left handle with left 0 and width 100 in a 480 px view moves 480 - 0 + 480 - 100 = 860 px
	 * right, or 960 with onlyAnimateOffscreen. The right handle moves left, and vertically the
	 * right handle moves down and the left one up.
	 */
	void animateTabs(boolean onlyAnimateOffscreen) {

		int tx = 0, ty = 0;
		animating = true;
		if (isHorizontal()) { // horizontal orientation
			final int rightEdge = activeTab.tab.getRight();
			int tabWidth = activeTab.tab.getWidth();
			final int leftEdge = activeTab.tab.getLeft();
			final int screenWidth = getWidth();

			// with onlyAnimateOffscreen the tab's own size is not subtracted
			if (onlyAnimateOffscreen) {
				tabWidth = 0;
			}
			tx = (activeTab == rightTab) ? -(rightEdge + screenWidth - tabWidth)
					: screenWidth - leftEdge + screenWidth - tabWidth;
		} else { // vertical orientation

			final int tabTop = activeTab.tab.getTop();
			final int tabBottom = activeTab.tab.getBottom();
			int tabHeight = activeTab.tab.getHeight();
			final int screenHeight = getHeight();

			if (onlyAnimateOffscreen) {
				tabHeight = 0;
			}
			ty = (activeTab == rightTab) ? tabTop + screenHeight - tabHeight
					: -(screenHeight - tabBottom + screenHeight - tabHeight);
		}

		Animation trans1 = new TranslateAnimation(0, tx, 0, ty);
		trans1.setDuration(250);
		trans1.setInterpolator(new LinearInterpolator());
		trans1.setFillAfter(true);
		Animation trans2 = new TranslateAnimation(0, tx, 0, ty);
		trans2.setDuration(250);
		trans2.setInterpolator(new LinearInterpolator());
		trans2.setFillAfter(true);
		trans1.setAnimationListener(new SlideEndListener(this,
				onlyAnimateOffscreen, tx, ty));
		activeTab.stopAnimation();
		activeTab.startAnimation(trans1, trans2);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		boolean result;
		if (animating) {
			result = false;
		} else {

			this.leftTab.tab.getHitRect(hitRect);
			boolean anyActivatedTab = false;
			// Left is tested first, so where both hit rectangles contain the point the left handle
			// is grabbed.
			boolean leftTabActivated = hitRect.contains((int) x, (int) y);
			this.rightTab.tab.getHitRect(hitRect);
			boolean rightTabActivated = hitRect.contains((int) x, (int) y);
			// While tracking, events are intercepted even outside both handles, so a drag that
			// leaves the handle still reaches onTouchEvent.
			if (tracking || leftTabActivated || rightTabActivated) {
				anyActivatedTab = true;
			} else {
				anyActivatedTab = false;
			}
			if (!anyActivatedTab) {
				result = false;
			} else {

				switch (action) {
				case MotionEvent.ACTION_DOWN:

					tracking = true;
					hapticFired = false;
					vibrate(30);
					if (leftTabActivated) {
						activeTab = leftTab;
						otherTab = rightTab;
						// Horizontally the left handle must pass two thirds of the width;
						// vertically it must rise above one third of the height. The right handle
						// mirrors this in each orientation.
						threshold = isHorizontal() ? 0.6666667F : 0.3333333F;

						setGrabbedState(1);
					} else {

						activeTab = rightTab;
						otherTab = leftTab;
						threshold = isHorizontal() ? 0.3333333F : 0.6666667F;

						setGrabbedState(2);

					}

					// state 1: pressed
					activeTab.setState(1);
					activeTab.showTarget();
					otherTab.hide();
					result = true;
					break;
				default:
					result = true;
					break;
				}

			}
		}

		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Handles are placed only when the bounds change, so other layout passes leave dragged
		// offsets alone.
		if (changed) {

			// placement: left tab 0 (horizontal) or 3 (vertical), right tab 1 or 2
			leftTab.layout(l, t, r, b, isHorizontal() ? 0 : 3);
			rightTab.layout(l, t, r, b, isHorizontal() ? 1 : 2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// An UNSPECIFIED spec is only logged, with an unthrown exception supplying the stack
		// trace; measurement carries on.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			Log.e("SlidingTab",
					"SlidingTab cannot have UNSPECIFIED MeasureSpec(wspec="
							+ widthSpecMode + ", hspec=" + heightSpecMode + ")",
					new RuntimeException("SlidingTabstack:"));
		}

		leftTab.measure();
		rightTab.measure();
		int leftTabWidth = leftTab.getTabWidth();
		int rightTabWidth = rightTab.getTabWidth();
		int leftTabHeight = leftTab.getTabHeight();
		int rightTabHeight = rightTab.getTabHeight();
		int width;
		int height;
		// Along the drag axis the view takes the spec size or both handles end to end, whichever
		// is larger; across it, the bigger handle, ignoring that axis's spec. Two 100 px handles
		// with a 480 spec measure 480 wide.
		if (isHorizontal()) {
			width = Math.max(widthSpecSize, leftTabWidth + rightTabWidth);
			height = Math.max(leftTabHeight, rightTabHeight);
		} else {
			width = Math.max(leftTabWidth, rightTabWidth);
			height = Math.max(heightSpecSize, leftTabHeight + rightTabHeight);
		}
		setMeasuredDimension(width, height);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tracking) {
			final int action = event.getAction();

			final float x = event.getX();
			final float y = event.getY();
			switch (action) {

			case MotionEvent.ACTION_MOVE:
				// An out-of-range move skips the break and falls through to the release branch, so
				// straying past the slop lets go of the handle.
				if (isTouchInRange(x, y, this)) {

					moveTabsToTouch(x, y);
					final float hitPoint = isHorizontal() ? x : y;
					float compareSize;

					final float span = isHorizontal() ? this.getWidth() : this
							.getHeight();
					// For a horizontal left handle in a 480 px view, compareSize is 0.6666667 *
					// 480 = 320, so the trigger fires once x exceeds 320.
					compareSize = threshold * span;

					boolean thresholdReached;
					if (isHorizontal()) {
						thresholdReached = activeTab == leftTab ? hitPoint > compareSize
								: hitPoint < compareSize;
					} else {
						thresholdReached = activeTab == leftTab ? hitPoint < compareSize
								: hitPoint > compareSize;
					}

					if (!hapticFired && thresholdReached) {
						hapticFired = true;
						// Tracking stops here, so later events of the gesture, the up included,
						// skip the release branch and activeTab stays set for animateTabs.
						tracking = false;
						// state 2: triggered
						activeTab.setState(2);
						boolean isLeftHandle = activeTab == leftTab;
						dispatchTrigger(isLeftHandle ? 1 : 2);
						animateTabs(isLeftHandle ? leftEnabled : rightEnabled);
						setGrabbedState(0);
					}

					break;
				}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				tracking = false;
				hapticFired = false;
				otherTab.show(true);
				activeTab.reset(false);
				activeTab.stopAnimation();
				activeTab = null;
				otherTab = null;
				setGrabbedState(0);
			}
		}
		// Returns true while a drag is tracked; otherwise the default View handling decides.
		return tracking || super.onTouchEvent(event);
	}

	/**
	 * Ignored in vertical orientation.
	 */
	public void setLeftHintText(int resId) {
		if (isHorizontal()) {
			leftTab.setHintText(resId);
		}
	}

	/**
	 * The icon must be a BitmapDrawable; any other Drawable makes the cast throw
	 * ClassCastException.
	 */
	public void setLeftTabIcon(Drawable icon) {

		this.leftTab.setTabIcon(((BitmapDrawable) icon).getBitmap());
	}

	public void setOnTriggerListener(TriggerListener2 listener) {
		triggerListener = listener;
	}

	public void setRightHintText(int resId) {
		if (isHorizontal()) {
			rightTab.setHintText(resId);
		}
	}

	public void setRightTabIcon(Drawable icon) {

		this.rightTab.setTabIcon(((BitmapDrawable) icon).getBitmap());
	}

	@Override
	public void setVisibility(int visibility) {
		/*
		 * Clean up animation stuff when the view becomes invisible.
		 */
		if ((visibility != getVisibility()) && (visibility == INVISIBLE)) {

			setTabsEnabled(false);
		}
		super.setVisibility(visibility);
	}
}
