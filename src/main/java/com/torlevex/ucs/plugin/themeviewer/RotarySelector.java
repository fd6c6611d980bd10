/*
 * Draws a dial with a left and a right handle, and holds the static drawAt and drawIn helpers that
 * CustomView also uses. The dial falls back to the built-in image whenever it is given null. Both
 * handles start out null and are skipped when drawing until a setter supplies them. Each setter
 * calls invalidate so that onDraw repaints with the new drawable.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rotary selector: a dial with the answer handle on its left and the decline handle on its
 * right. It only shows them; nothing in the app listens to it.
 */
public class RotarySelector extends View {

    Drawable dial;
    Drawable leftHandle;
    /**
     * Both stay null until one of the setters below is called; drawAt skips them until then.
     */
    Drawable rightHandle;

    public RotarySelector(Context context) {
        this(context, null);
    }

    public RotarySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing null loads the built-in dial, so the view always has a dial to draw.
        setDialBackground(context, null);
    }

    public void setLeftHandleResource(int resId) {
        // The resource id is resolved through this view's own context.
        setLeftHandleResourceDrawable(getContext().getDrawable(resId));
    }

    public void setRightHandleResource(int resId) {
        setRightHandleResourceDrawable(getContext().getDrawable(resId));
    }

    public void setLeftHandleResourceDrawable(Drawable handle) {
        leftHandle = handle;
        invalidate();
    }

    public void setRightHandleResourceDrawable(Drawable handle) {
        rightHandle = handle;
        invalidate();
    }

    /**
     * A null dial brings back the built-in one.
     */
    public void setDialBackground(Context context, Drawable background) {
        dial = background != null ? background : context.getDrawable(R.drawable.rotary_dial);
        invalidate();
    }

    /**
     * The dial fills the largest centred square; the handles sit on it, a third of its width
     * either side of its centre.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // Example: a 400x300 view gives radius 150, so the dial's box spans x 50..350 and y
        // 0..300. The handles sit at x 200-100 = 100 and x 300.
        int radius = Math.min(x, y);
        drawIn(canvas, dial, x, y, radius, radius);
        drawAt(canvas, leftHandle, x - radius * 2 / 3, y);
        drawAt(canvas, rightHandle, x + radius * 2 / 3, y);
    }

    /**
     * Draws the drawable, if any, at its own size centred on (x, y).
     */
    static void drawAt(Canvas canvas, Drawable drawable, int x, int y) {
        if (drawable != null) {
            // Odd sizes lose a pixel: a 25-pixel-wide image gets half 12 and a 24-pixel box. A
            // drawable with no intrinsic size reports -1, and -1/2 is 0 in Java, so its box has no
            // area.
            drawIn(canvas, drawable, x, y, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        }
    }

    /**
     * Draws the drawable, if any, stretched over the box of the given half sizes centred on (x, y).
     */
    static void drawIn(Canvas canvas, Drawable drawable, int x, int y, int halfWidth, int halfHeight) {
        if (drawable != null) {
            // The bounds stay on the drawable after the call, so the next drawIn with the same
            // drawable moves it.
            drawable.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
            drawable.draw(canvas);
        }
    }
}
