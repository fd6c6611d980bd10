/*
 * Keeps one SlidingTab handle as three child views that the constructor adds to the parent. layout
 * works out the tab and bar rectangles from the parent's size and placement and saves them, so
 * that reset can put the views back after a drag has moved them. measure must run before layout,
 * because layout reads the tab's and the target's measured sizes. The resource setters only store
 * ids, and nothing changes on screen until refreshDrawables applies them.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One handle of a SlidingTab: the tab that is dragged (its icon on its own shape), the bar that
 * trails it from the edge and carries the hint text, and the target shown at the trigger line.
 */
class SlidingTabHandle {

	final ImageView tab;
	final TextView bar;
	/**
	 * Created invisible; only showTarget makes it visible, and hide and reset hide it again.
	 */
	private final ImageView target;

	/**
	 * The four setters below only store into these fields; refreshDrawables is what applies them
	 * to the views.
	 */
	private int tabResource;
	private int arrowResource;
	private int barResource;
	private int targetResource;

	/* Where layout() put the tab and the bar, so reset() can bring them back */
	private final Rect tabRect = new Rect();
	private final Rect barRect = new Rect();

	SlidingTabHandle(SlidingTab parent, int arrowResource, int barResource, int targetResource) {
		tab = new ImageView(parent.getContext());
		tab.setScaleType(ImageView.ScaleType.CENTER);
		bar = new TextView(parent.getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.WHITE);
		target = new ImageView(parent.getContext());
		target.setVisibility(View.INVISIBLE);
		this.arrowResource = arrowResource;
		this.barResource = barResource;
		this.targetResource = targetResource;
		refreshDrawables();
		// Children added later draw on top, so the tab covers its bar and the bar covers the
		// target.
		parent.addView(target);
		parent.addView(bar);
		parent.addView(tab);
	}

	void setTabResource(int resId) {
		tabResource = resId;
	}

	void setArrowResource(int resId) {
		arrowResource = resId;
	}

	void setBarResource(int resId) {
		barResource = resId;
	}

	void setTargetResource(int resId) {
		targetResource = resId;
	}

	void refreshDrawables() {
		tab.setImageResource(tabResource);
		tab.setBackgroundResource(arrowResource);
		bar.setBackgroundResource(barResource);
		target.setImageResource(targetResource);
	}

	void setTabIcon(Bitmap icon) {
		// Replaces the image that tabResource gave. A later refreshDrawables brings the resource
		// image back.
		tab.setImageBitmap(icon);
	}

	void setHintText(int resId) {
		bar.setText(resId);
	}

	/**
	 * 0 normal, 1 pressed, 2 triggered: drawables with state lists show the state.
	 */
	void setState(int state) {
		// Any value other than 1 or 2 clears both flags, so it acts like 0.
		tab.setPressed(state == 1);
		bar.setPressed(state == 1);
		tab.setActivated(state == 2);
		bar.setActivated(state == 2);
	}

	void showTarget() {
		target.setVisibility(View.VISIBLE);
	}

	void hide() {
		tab.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.INVISIBLE);
		// show does not bring the target back; only showTarget does.
		target.setVisibility(View.INVISIBLE);
	}

	void show(boolean animate) {
		tab.setVisibility(View.VISIBLE);
		bar.setVisibility(View.VISIBLE);
		if (animate) {
			Animation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(250);
			// The same fade instance drives both the tab and the bar, so they fade in together.
			startAnimation(fadeIn, fadeIn);
		}
	}

	/**
	 * Back to the laid-out place, normal state and target hidden; with animate the tab slides
	 * back from where it was.
	 */
	void reset(boolean animate) {
		// Taken before the tab is laid out again. Example: a tab dragged to left 300 from a home
		// of 0 gives dx 300, and the slide back starts 300 pixels right and ends at home.
		int dx = tab.getLeft() - tabRect.left;
		int dy = tab.getTop() - tabRect.top;
		setState(0);
		target.setVisibility(View.INVISIBLE);
		// Clears any running slide so that it cannot keep offsetting the views once they are back
		// in their saved places.
		stopAnimation();
		tab.layout(tabRect.left, tabRect.top, tabRect.right, tabRect.bottom);
		bar.layout(barRect.left, barRect.top, barRect.right, barRect.bottom);
		show(false);
		// A tab that is already home gets no slide, only the instant reset.
		if (animate && (dx != 0 || dy != 0)) {
			Animation slideBack = new TranslateAnimation(dx, 0, dy, 0);
			slideBack.setDuration(250);
			startAnimation(slideBack, slideBack);
		}
	}

	void startAnimation(Animation tabAnimation, Animation barAnimation) {
		tab.startAnimation(tabAnimation);
		bar.startAnimation(barAnimation);
	}

	void stopAnimation() {
		tab.clearAnimation();
		bar.clearAnimation();
	}

	void measure() {
		// Unspecified lets the tab and target size themselves to their content. The bar is left
		// out because layout measures it exactly to its rectangle.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tab.measure(unspecified, unspecified);
		target.measure(unspecified, unspecified);
	}

	int getTabWidth() {
		return tab.getMeasuredWidth();
	}

	int getTabHeight() {
		return tab.getMeasuredHeight();
	}

	/**
	 * Places the handle inside the SlidingTab's bounds: placement 0 left, 1 right, 2 top, 3
	 * bottom. The bar runs from the tab out past the edge it starts at, and the target sits on
	 * the SlidingTab's trigger line (2/3 of the way for left and top, 1/3 for right and bottom).
	 */
	void layout(int l, int t, int r, int b, int placement) {
		int width = r - l;
		int height = b - t;
		int tabWidth = getTabWidth();
		int tabHeight = getTabHeight();
		int targetX;
		int targetY;
		// 0 and 1 lay out sideways. Any other value is handled as vertical, and every value other
		// than 2 counts as bottom.
		if (placement <= 1) {
			// Example: a 480x120 parent with a 100x60 tab. Left placement gives tabRect
			// (0,30,100,90), and barRect runs from 100-480 = -380 to 100, mostly off the left
			// edge, with the target at x 320. Right placement gives tabRect (380,30,480,90),
			// barRect 380..860, and the target at x 160.
			int left = placement == 0 ? 0 : width - tabWidth;
			int top = (height - tabHeight) / 2;
			tabRect.set(left, top, left + tabWidth, top + tabHeight);
			barRect.set(placement == 0 ? left + tabWidth - width : left, top,
					placement == 0 ? left + tabWidth : left + width, top + tabHeight);
			targetX = placement == 0 ? width * 2 / 3 : width / 3;
			targetY = height / 2;
		} else {
			int left = (width - tabWidth) / 2;
			int top = placement == 2 ? 0 : height - tabHeight;
			tabRect.set(left, top, left + tabWidth, top + tabHeight);
			barRect.set(left, placement == 2 ? top + tabHeight - height : top,
					left + tabWidth, placement == 2 ? top + tabHeight : top + height);
			targetX = width / 2;
			targetY = placement == 2 ? height * 2 / 3 : height / 3;
		}
		// Measured exactly to its rectangle so that the centred hint text is centred over the
		// whole bar.
		bar.measure(View.MeasureSpec.makeMeasureSpec(barRect.width(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(barRect.height(), View.MeasureSpec.EXACTLY));
		// These read the results of measure(); without that call they are 0, and the target
		// collapses to a point.
		int targetWidth = target.getMeasuredWidth();
		int targetHeight = target.getMeasuredHeight();
		// Right and bottom are built as left plus width, so an odd width keeps its full size. A
		// 25-pixel target at x 320 spans 308..333.
		target.layout(targetX - targetWidth / 2, targetY - targetHeight / 2,
				targetX - targetWidth / 2 + targetWidth, targetY - targetHeight / 2 + targetHeight);
		// The rectangles are in the parent's own coordinates and start from 0; l and t only feed
		// width and height.
		tab.layout(tabRect.left, tabRect.top, tabRect.right, tabRect.bottom);
		bar.layout(barRect.left, barRect.top, barRect.right, barRect.bottom);
	}
}
