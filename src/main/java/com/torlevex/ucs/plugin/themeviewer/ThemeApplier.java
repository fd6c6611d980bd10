/*
 * Reads named values from another package's Resources and applies them to views: colors, integers
 * and gravity are looked up by name and returned with a fallback, while backgrounds, widths,
 * heights and margins are written straight onto a view. Every lookup first resolves the name with
 * getIdentifier and treats an id of 0 or a NotFoundException as "not themed", which leaves the
 * view as it was. One shared instance is used, and its scale, set by setScale, turns theme dp
 * values into pixels for the width, height and margin methods, so it must be set before those are
 * called.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ThemeApplier {

    private static String TAG = "UCS_THEMER";

    /**
     * Created lazily on the first getInstance call and shared by every caller, so the scale last
     * set by any caller stays in force for the next one.
     */
    private static ThemeApplier instance = null;
    /**
     * Zero until setScale is first called; at zero every scaled width, height and margin comes out
     * as 0 px.
     */
    private float scale;

    public static ThemeApplier getInstance(){
        if(instance == null){
            instance = new ThemeApplier();
        }
        return instance;
    }

    /**
     * Returns the theme color, or the cacheColorHint attribute id when the resource is absent or
     * unreadable; callers compare against that same id to tell "no theme color" apart from a real
     * one.
     */
    public int getColor(Resources r, String pkg, String resourceName){
        int color = android.R.attr.cacheColorHint;
        if(r != null){
            int colorId = r.getIdentifier(resourceName, "color", pkg);
            if(colorId != 0){
                try {
                    color = r.getColor(colorId);
                } catch(Resources.NotFoundException e){
                    //swallow
                }
            }
        }
        return color;
    }

    public void setScale(float scale){
        this.scale = scale;
    }

    /**
     * Modes for applyBackground; they share values with the margin modes below, so each set only
     * means something to its own method.
     */
    public static final int APPLY_AS_BACKGROUND = 0;
    public static final int APPLY_AS_DRAWABLE = 1;

    public static final int APPLY_AS_TOP_MARGIN = 0;
    public static final int APPLY_AS_LEFT_MARGIN = 1;
    public static final int APPLY_AS_RIGHT_MARGIN = 2;
    public static final int APPLY_AS_BOTTOM_MARGIN = 3;

    /**
     * A theme value of -2 means fill parent and -1 leaves the width alone, whatever the scale. Any
     * other value is dp times scale: 120 at 1.5 gives 180 px. The view's layout params must be
     * MarginLayoutParams.
     */
    public void applyWidth(Resources r, String pkg, String resourceName, View v){
        if(r != null){
            int widthId = r.getIdentifier(resourceName, "integer", pkg);
            if(widthId != 0){
                int matchParent = 0;
                int width = 0;
                try {
                    width = r.getInteger(widthId);
                    if(width == -1){
                        return;
                    }
                    if(width == -2){
                        matchParent = 1;
                    }
                    // The product is truncated toward zero; for -2 it is computed but not used,
                    // because the switch below picks FILL_PARENT.
                    width = (int) (width * scale);
                } catch(Resources.NotFoundException e){
                    return;
                }
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                switch(matchParent){
                    default:
                        params.width = width;
                        break;
                    case 1:
                        params.width = ViewGroup.LayoutParams.FILL_PARENT;
                        break;
                }
                v.requestLayout();
            }
        }
    }

    /**
     * With APPLY_AS_DRAWABLE and an ImageView the drawable replaces the image; in every other
     * case, including APPLY_AS_DRAWABLE on a view that is not an ImageView, it becomes the
     * background.
     */
    public void applyBackground(Resources r, String pkg, String resourceName, View v, int mode){
        if(r != null){
            int idBackground = r.getIdentifier(resourceName, "drawable", pkg);
            if(idBackground != 0){
                Drawable backgroundDrawable;
                try {
                    backgroundDrawable = r.getDrawable(idBackground);
                } catch(Resources.NotFoundException e){
                    return;
                }
                if(mode == APPLY_AS_DRAWABLE && v instanceof ImageView){
                    Drawable oldDrawable = ((ImageView)v).getDrawable();
                    // Clearing the callback detaches the old drawable before it is replaced, so it
                    // no longer calls back into this view for redraws.
                    if(oldDrawable != null){
                        oldDrawable.setCallback(null);
                    }
                    ((ImageView) v).setImageDrawable(backgroundDrawable);
                    return;
                }
                Drawable oldBackground = v.getBackground();
                if(oldBackground != null){
                    oldBackground.setCallback(null);
                }
                v.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    /**
     * Returns the theme integer, or -1 when absent or unreadable; callers test the result with >=
     * 0, so a theme value of -1 reads as unset.
     */
    public int getInteger(Resources r, String pkg, String resourceName){
        int value = -1;
        if(r != null){
            int integerId = r.getIdentifier(resourceName, "integer", pkg);
            if(integerId != 0){
                try {
                    value = r.getInteger(integerId);
                } catch(Resources.NotFoundException e){
                    //swallow
                } 
            }
        }
        return value;
    }

    /**
     * Mirrors applyWidth for the height: -1 leaves it alone, -2 means fill parent, and anything
     * else is scaled and truncated, so 33 at 1.5 gives 49 px rather than 49.5.
     */
    public void applyHeight(Resources r, String pkg, String resourceName, View v){
        if(r != null){
            int idHeight = r.getIdentifier(resourceName, "integer", pkg);
            if(idHeight != 0){
                int matchParent = 0;
                int height = 0;
                try {
                    height = r.getInteger(idHeight);
                    if(height == -1){
                        return;
                    }
                    if(height == -2){
                        matchParent = 1;
                    }
                    height = (int) (height * scale);
                } catch(Resources.NotFoundException e){
                    return;
                }
                // Throws ClassCastException if the view's layout params are not
                // MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                switch(matchParent){
                    default:
                        params.height = height;
                        break;
                    case 1:
                        params.height = ViewGroup.LayoutParams.FILL_PARENT;
                        break;
                }
                v.requestLayout();
            }
        }
    }

    public void applyMargin(Resources r, String pkg, String resourceName, View v, int mode){
        if(r != null){
            int idOffset = r.getIdentifier(resourceName, "integer", pkg);
            if(idOffset != 0){
                int offset = 0;
                try {
                    // Scaled like widths: 20 at 1.5 gives 30 px. A theme value of -1 leaves the
                    // margin alone. An unknown mode changes nothing but still requests layout.
                    offset = r.getInteger(idOffset);
                    if(offset == -1){
                        return;
                    }
                    offset = (int) (offset * scale);
                } catch(Resources.NotFoundException e){
                    return;
                }
                // The cast fails with ClassCastException for views whose layout params carry no
                // margins.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                switch(mode){
                    case APPLY_AS_BOTTOM_MARGIN:
                        params.bottomMargin = offset;
                        break;
                    case APPLY_AS_TOP_MARGIN:
                        params.topMargin = offset;
                        break;
                    case APPLY_AS_RIGHT_MARGIN:
                        params.rightMargin = offset;
                        break;  
                    case APPLY_AS_LEFT_MARGIN:
                        params.leftMargin = offset;
                        break;              
                    default:
                        break;
                }
                v.requestLayout();
            }
        }
    }

    /**
     * Returns the theme's raw Gravity flags, defaulting to Gravity.CENTER, so any view given this
     * result is centered when the theme has no value.
     */
    public int getGravity(Resources r, String pkg, String resourceName){
        int gravity = Gravity.CENTER;
        if(r != null){
            int gravityId = r.getIdentifier(resourceName, "integer", pkg);
            if(gravityId != 0){
                try {
                    gravity = r.getInteger(gravityId);
                } catch(Resources.NotFoundException e){
                    //swallow
                } 
            }
        }
        return gravity;
    }
}
