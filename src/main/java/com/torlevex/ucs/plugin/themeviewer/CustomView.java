/*
 * Draws the ring picker and nothing else: it takes no touches. onDraw centres the outer ring and
 * the handle, then walks the four slots, using SLOT_X and SLOT_Y to place each chevron at half the
 * radius and each target at the full radius. The setters swap one drawable and call invalidate, so
 * the next onDraw picks it up. Drawing goes through RotarySelector's static helpers, which skip
 * null drawables, so a slot set to null is left empty.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring picker: an outer ring with the handle in its middle and a target on each side of it,
 * slots 0..3 being left, down, right and up, with a chevron between the handle and each target.
 * It only shows them; nothing in the app listens to it.
 */
public class CustomView extends View {

    /* Unit steps from the centre towards each slot: left, down, right, up */
    private static final int[] SLOT_X = {-1, 0, 1, 0};
    /**
     * Indexed by slot, the same as chevrons and targets. Screen y grows downward, so slot 1 (down)
     * is +1 and slot 3 (up) is -1.
     */
    private static final int[] SLOT_Y = {0, 1, 0, -1};

    Drawable outerRing;
    Drawable handle;
    /**
     * Fixed at four entries, so a slot outside 0..3 in the setters throws
     * ArrayIndexOutOfBoundsException.
     */
    final Drawable[] chevrons = new Drawable[4];
    final Drawable[] targets = new Drawable[4];

    public CustomView(Context context) {
        // Passes null attributes so that both constructors load the same built-in images.
        this(context, null);
    }

    /**
     * Starts with the built-in images: answer on the left, decline on the right.
     */
    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outerRing = context.getDrawable(R.drawable.ring_outer);
        handle = context.getDrawable(R.drawable.ring_handle);
        int[] builtInTargets = {R.drawable.ic_jog_dial_answer, R.drawable.jog_tab_target_gray,
                R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_gray};
        for (int slot = 0; slot < 4; slot++) {
            chevrons[slot] = context.getDrawable(R.drawable.ring_chevron);
            targets[slot] = context.getDrawable(builtInTargets[slot]);
        }
    }

    public void setOuterRingDrawable(Drawable ring) {
        outerRing = ring;
        // Without invalidate the new image would not show until something else redrew the view.
        invalidate();
    }

    public void setHandleDrawable(Drawable ringHandle) {
        handle = ringHandle;
        invalidate();
    }

    public void setChevronDrawable(int slot, Drawable chevron) {
        chevrons[slot] = chevron;
        invalidate();
    }

    public void setTargetDrawable(int slot, Drawable target) {
        targets[slot] = target;
        invalidate();
    }

    /**
     * The ring fills three quarters of the largest centred square; the targets sit on it and the
     * chevrons halfway between the handle and them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // Example: a 400x300 view gives x=200, y=150 and radius 150*3/4 = 112 (integer division).
        // The ring's box is 224 square, running from 88 to 312 across and 38 to 262 down.
        int radius = Math.min(x, y) * 3 / 4;
        RotarySelector.drawIn(canvas, outerRing, x, y, radius, radius);
        RotarySelector.drawAt(canvas, handle, x, y);
        for (int slot = 0; slot < 4; slot++) {
            // The multiplication runs before the division, so the left chevron lands at 200 +
            // (-1*112)/2 = 144 and the up chevron at 150 - 56 = 94.
            RotarySelector.drawAt(canvas, chevrons[slot], x + SLOT_X[slot] * radius / 2, y + SLOT_Y[slot] * radius / 2);
            // With radius 112, the left target is centred at x 88, on the ring's left edge, and
            // the down target at y 262.
            RotarySelector.drawAt(canvas, targets[slot], x + SLOT_X[slot] * radius, y + SLOT_Y[slot] * radius);
        }
    }
}
