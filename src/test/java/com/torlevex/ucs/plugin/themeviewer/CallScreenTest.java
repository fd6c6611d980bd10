/*
 * Opens the call-screen preview from Settings once for each interface type stored as button_type:
 * 0 two buttons, 1 sliding tab, 2 rotary selector, 3 ring picker, 4 HUD. It checks that the widget
 * shown takes the sample theme's drawables, colours, pixel sizes, gravity and font. The last test
 * repeats each type with a theme package that is not installed and expects the built-in images and
 * the layout's defaults. A fresh Phone for each test installs the built theme packages and starts
 * the app's launcher activity.
 */
package com.torlevex.ucs.plugin.themeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The call-screen preview in each interface, at density 2 so that theme dp values scale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CallScreenTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    private UltimateCallScreenActivity open(String theme, int interfaceType) throws Exception {
        // The interface type is stored as a string. commit returns once the value is stored,
        // before the preview tap starts the activity.
        PreferenceManager.getDefaultSharedPreferences(phone.settings).edit()
                .putString("button_type", String.valueOf(interfaceType)).commit();
        // The cast fails if the tap opens some other activity.
        return (UltimateCallScreenActivity) phone.preview("Preview call screen", theme);
    }

    private static void assertSameImage(Drawable expected, Drawable actual) {
        // Two getDrawable calls for one resource give separate Drawable objects, but they share
        // one ConstantState, so comparing those tells whether the image came from the same
        // resource.
        assertSame(expected.getConstantState(), actual.getConstantState());
    }

    private static void assertGone(View... views) {
        for (View view : views) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    private static int margin(View view, boolean left) {
        // The cast throws if the view's parent gives it plain LayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return left ? params.leftMargin : params.rightMargin;
    }

    @Test
    public void twoButtonsTakeTheThemesColoursSizesMarginsGravityAndFont() throws Exception {
        UltimateCallScreenActivity screen = open(Phone.SAMPLE, 0);
        assertSameImage(Phone.sample("phone_btn_answer"), screen.answerButton.getBackground());
        assertSameImage(Phone.sample("phone_btn_end"), screen.rejectButton.getBackground());
        assertSameImage(Phone.sample("speaker_btn"), screen.speakerButton.getBackground());
        assertSameImage(Phone.sample("item_background_cid"), screen.cidBackground.getBackground());
        assertEquals(0xFFFFEB3B, screen.nameText.getCurrentTextColor());
        assertEquals(0xFF80D8FF, screen.callTimer.getCurrentTextColor());
        assertEquals(0xFF1A237E, screen.answerButton.getCurrentTextColor());
        // At density 2 these are pixels: 60 px is a theme size of 30, 220 px is 110, and 40 px
        // margins are 20.
        assertEquals(60f, screen.nameText.getTextSize(), 0.01f);
        assertEquals(220, screen.answerButton.getLayoutParams().width);
        assertEquals(40, margin(screen.answerButton, false));
        assertEquals(40, margin(screen.rejectButton, true));
        assertEquals(48, ((ViewGroup.MarginLayoutParams) screen.cidBlock.getLayoutParams()).topMargin);
        assertEquals(300, screen.cidBackground.getLayoutParams().height);
        // The masks keep only the horizontal or vertical bits, so any other gravity bits the theme
        // sets do not matter.
        assertEquals(Gravity.LEFT, screen.nameText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.BOTTOM, screen.answerButton.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // A new TextView carries the default typeface, so a difference means the theme font was
        // applied. The next line checks that the name and the button share one Typeface instance.
        assertNotEquals(new TextView(screen).getTypeface(), screen.nameText.getTypeface());
        assertSame(screen.nameText.getTypeface(), screen.answerButton.getTypeface());
    }

    @Test
    public void hudTakesTheThemeInPlaceOfTheBuiltInToggleAndCallerViews() throws Exception {
        UltimateCallScreenActivity screen = open(Phone.SAMPLE, 4);
        assertSameImage(Phone.sample("item_background_cid"), screen.findViewById(R.id.hud_layout).getBackground());
        assertSameImage(Phone.sample("hud_button_answer"), screen.hudAnswerButton.getBackground());
        assertSameImage(Phone.sample("hud_button_decline"), screen.hudDeclineButton.getBackground());
        assertSameImage(Phone.sample("hud_button_speaker_r1"), screen.speakerButton.getBackground());
        assertSameImage(Phone.sample("hud_button_mute_r1"), screen.muteButton.getBackground());
        assertEquals(View.VISIBLE, screen.hudSmsButton.getVisibility());
        assertEquals(0xFFFFEB3B, screen.nameText.getCurrentTextColor());
        // nameText now points at the HUD's own name view, not the phonename view hidden below.
        assertEquals(R.id.hud_name, screen.nameText.getId());
        // the HUD's caller views keep the layout's sizes: 22sp at density 2
        assertEquals(44f, screen.nameText.getTextSize(), 0.01f);
        assertGone(screen.findViewById(R.id.loudspeaker), screen.findViewById(R.id.mutecall),
                screen.findViewById(R.id.phonename), screen.findViewById(R.id.phonenumber), screen.cidBackground,
                screen.answerButton, screen.rejectButton, screen.buttonBackground);
    }

    @Test
    public void slidingTabReplacesTheButtonsWithTheThemesHandleIcons() throws Exception {
        UltimateCallScreenActivity screen = open(Phone.SAMPLE, 1);
        SlidingTab tab = screen.slidingTab;
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertGone(screen.answerButton, screen.rejectButton, screen.buttonBackground);
        // Compares bitmaps, not constant states: the tab's drawable is a BitmapDrawable wrapping
        // the same bitmap, which need not share the theme drawable's constant state.
        assertSame(((BitmapDrawable) Phone.sample("dial_handle_left")).getBitmap(),
                ((BitmapDrawable) tab.leftTab.tab.getDrawable()).getBitmap());
        assertSame(((BitmapDrawable) Phone.sample("dial_handle_right")).getBitmap(),
                ((BitmapDrawable) tab.rightTab.tab.getDrawable()).getBitmap());
        // The tab and bar backgrounds stay the app's built-in ones; only the handle icons come
        // from the theme.
        assertSameImage(screen.getDrawable(R.drawable.jog_tab_left_answer), tab.leftTab.tab.getBackground());
        assertSameImage(screen.getDrawable(R.drawable.jog_tab_bar_left_answer), tab.leftTab.bar.getBackground());
        assertSameImage(screen.getDrawable(R.drawable.jog_tab_bar_right_decline), tab.rightTab.bar.getBackground());
        // The activity keeps the last icon it loaded, which here is the right handle's.
        assertSame(screen.lastIconDrawable.getConstantState(), Phone.sample("dial_handle_right").getConstantState());
    }

    @Test
    public void draggingTheLeftHandlePastItsThresholdTriggersThenTheTabResets() throws Exception {
        SlidingTab tab = open(Phone.SAMPLE, 1).slidingTab;
        List<String> heard = new ArrayList<>();
        tab.setOnTriggerListener(new TriggerListener2() {
            public void onTrigger(View v, int whichHandle) {
                heard.add("trigger " + whichHandle);
            }

            public void onGrabbedStateChange(View v, int grabbedState) {
                heard.add("grabbed " + grabbedState);
            }
        });
        View left = tab.leftTab.tab;
        int home = left.getLeft();
        float y = tab.getHeight() / 2f;
        // Touches the left tab at its centre in its laid-out place, on the tab's vertical middle
        // line.
        touch(tab, MotionEvent.ACTION_DOWN, home + left.getWidth() / 2f, y);
        // Halfway across grabs the left handle but does not trigger it; the next move to 90% of
        // the width does.
        touch(tab, MotionEvent.ACTION_MOVE, tab.getWidth() / 2f, y);
        assertEquals(List.of("grabbed 1"), heard);
        touch(tab, MotionEvent.ACTION_MOVE, tab.getWidth() * 0.9f, y);
        // One move past the threshold reports the trigger and then the release, in that order.
        assertEquals(List.of("grabbed 1", "trigger 1", "grabbed 0"), heard);
        assertTrue(tab.animating);

        // Runs the main looper two seconds ahead so that the slide-away and the follow-ups started
        // at its end can finish and reset the tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(tab.animating);
        // Back at home after the reset, and the right handle is visible again and answers a touch
        // with grabbed 2.
        assertEquals(home, left.getLeft());
        View right = tab.rightTab.tab;
        assertEquals(View.VISIBLE, right.getVisibility());
        touch(tab, MotionEvent.ACTION_DOWN, right.getLeft() + right.getWidth() / 2f, y);
        assertEquals("grabbed 2", heard.get(heard.size() - 1));
    }

    private static void touch(SlidingTab tab, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with meta state 0. The event goes straight to the
        // SlidingTab, so x and y are in its own coordinates.
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void rotarySelectorCarriesTheThemesDialAndHandles() throws Exception {
        UltimateCallScreenActivity screen = open(Phone.SAMPLE, 2);
        RotarySelector rotary = screen.rotarySelector;
        assertEquals(View.VISIBLE, rotary.getVisibility());
        assertGone(screen.answerButton, screen.rejectButton, screen.buttonBackground);
        assertSameImage(Phone.sample("dial_background"), rotary.dial);
        assertSameImage(Phone.sample("dial_handle_left"), rotary.leftHandle);
        assertSameImage(Phone.sample("dial_handle_right"), rotary.rightHandle);
    }

    @Test
    public void ringPickerCarriesTheThemesImagesWithTargetsInSlotOrder() throws Exception {
        UltimateCallScreenActivity screen = open(Phone.SAMPLE, 3);
        CustomView ring = screen.ringPicker;
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertGone(screen.answerButton, screen.rejectButton, screen.buttonBackground);
        assertSameImage(Phone.sample("ring_outer_ring"), ring.outerRing);
        assertSameImage(Phone.sample("ring_handle"), ring.handle);
        // The same left, down, right, up order as CustomView's slots, which is what the theme's
        // resource names are matched against.
        String[] slots = {"left", "down", "right", "up"};
        for (int slot = 0; slot < 4; slot++) {
            assertSameImage(Phone.sample("ring_" + slots[slot] + "_chevron"), ring.chevrons[slot]);
            assertSameImage(Phone.sample("ring_" + slots[slot] + "_target"), ring.targets[slot]);
        }
        // The last icon loaded is the right target, slot 2.
        assertSameImage(Phone.sample("ring_right_target"), screen.lastIconDrawable);
    }

    @Test
    public void aThemeThatIsNotInstalledStillShowsEachWidgetWithBuiltInImages() throws Exception {
        // No package of this name is installed, so every lookup of theme resources misses.
        String missing = "com.ucs.theme.notinstalled";
        UltimateCallScreenActivity screen = open(missing, 0);
        assertEquals(View.VISIBLE, screen.answerButton.getVisibility());
        assertEquals(0xFFFFFFFF, screen.nameText.getCurrentTextColor());
        // White and 48 px, that is 24sp at density 2, are the layout's own values.
        assertEquals(48f, screen.nameText.getTextSize(), 0.01f);

        SlidingTab tab = open(missing, 1).slidingTab;
        assertEquals(View.VISIBLE, tab.getVisibility());
        // The left tab falls back to the built-in answer icon, the same image CustomView puts in
        // slot 0.
        assertSameImage(tab.getContext().getDrawable(R.drawable.ic_jog_dial_answer), tab.leftTab.tab.getDrawable());

        RotarySelector rotary = open(missing, 2).rotarySelector;
        assertEquals(View.VISIBLE, rotary.getVisibility());
        assertSameImage(rotary.getContext().getDrawable(R.drawable.rotary_dial), rotary.dial);
        assertSameImage(rotary.getContext().getDrawable(R.drawable.ic_jog_dial_decline), rotary.rightHandle);

        CustomView ring = open(missing, 3).ringPicker;
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertSameImage(ring.getContext().getDrawable(R.drawable.ring_outer), ring.outerRing);
        assertSameImage(ring.getContext().getDrawable(R.drawable.ic_jog_dial_answer), ring.targets[0]);

        screen = open(missing, 4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hud_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.hudSmsButton.getVisibility());

        // Starts the call screen straight from its intent action, resolved through the manifest,
        // rather than through the Settings preview.
        screen = (UltimateCallScreenActivity) Phone.launch(
                new Intent("com.torlevex.ucs.plugin.themeviewer.ultimatecallscreenactivity"));
        assertEquals(View.VISIBLE, screen.answerButton.getVisibility());
        assertEquals(0xFFFFFFFF, screen.nameText.getCurrentTextColor());
    }
}
