/*
 * Opens the SMS, missed-call and privacy previews from Settings with the sample theme and checks
 * the colours, pixel sizes, margins, gravity, backgrounds and fonts they take from it. It then
 * repeats them with a theme that is not installed, and starts each one straight from its intent
 * action, expecting the layout's own look. The last test drives ThemeApplier directly with a
 * Resources stub that answers every integer with one value, pinning the meaning of -1 and -2 at
 * two scales. A fresh Phone for each test installs the theme packages and opens Settings.
 */
package com.torlevex.ucs.plugin.themeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SMS, missed-call and privacy previews, at density 2 so that theme dp values scale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PreviewsTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    private static void assertThemeFont(TextView... views) {
        for (TextView view : views) {
            // A new TextView from the same context has the default typeface, so any difference
            // means the theme font was set.
            assertNotEquals(new TextView(view.getContext()).getTypeface(), view.getTypeface());
        }
    }

    @Test
    public void smsPreviewShowsTheSampleMessageInTheThemesLook() throws Exception {
        PreviewSmsActivity sms = (PreviewSmsActivity) phone.preview("Preview SMS screen", Phone.SAMPLE);
        // The message comes from the app's own test_sms string; the sender and time are the
        // preview's fixed sample values.
        assertEquals(sms.getString(R.string.test_sms), sms.smsText.getText().toString());
        assertEquals("Your contact", sms.smsFrom.getText().toString());
        assertEquals("21:55", sms.smsWhen.getText().toString());
        // The privacy block stays hidden in the plain SMS preview.
        assertEquals(View.GONE, sms.privacyBlock.getVisibility());
        assertSame(Phone.sample("sms_btn_background").getConstantState(),
                sms.buttonBackground.getBackground().getConstantState());
        assertEquals(0xFFFFEB3B, sms.smsWhen.getCurrentTextColor());
        assertEquals(0xFFE1BEE7, sms.smsText.getCurrentTextColor());
        assertEquals(0xFFFFAB40, sms.replyButton.getCurrentTextColor());
        // At density 2, 48 px is a theme size of 24 and 36 px is 18.
        assertEquals(48f, sms.smsText.getTextSize(), 0.01f);
        assertEquals(36f, sms.dismissButton.getTextSize(), 0.01f);
        assertThemeFont(sms.smsText, sms.smsFrom, sms.replyButton);
    }

    @Test
    public void missedCallPreviewTakesTheThemesBackgroundNameColourAndFont() throws Exception {
        UltimateMissedCallActivity missed = (UltimateMissedCallActivity) phone.preview("Preview missed call screen",
                Phone.SAMPLE);
        assertSame(Phone.sample("item_background_cid").getConstantState(),
                missed.cidBackground.getBackground().getConstantState());
        assertEquals(0xFFFFEB3B, missed.titleText.getCurrentTextColor());
        assertEquals(0xFFFFEB3B, missed.dateText.getCurrentTextColor());
        // The count keeps the app's text_dim colour; only the title and the date take the theme's
        // colour.
        assertEquals(missed.getColor(R.color.text_dim), missed.countText.getCurrentTextColor());
        assertThemeFont(missed.nameText, missed.countText);
    }

    @Test
    public void privacyPreviewTakesTheThemesLook() throws Exception {
        UltimateCallPrivacy privacy = (UltimateCallPrivacy) phone.preview("Preview privacy screen", Phone.SAMPLE);
        assertSame(Phone.sample("phone_btn_answer").getConstantState(),
                privacy.unlockButton.getBackground().getConstantState());
        assertSame(Phone.sample("item_background_btn").getConstantState(),
                privacy.buttonBackground.getBackground().getConstantState());
        assertEquals(0xFFFFEB3B, privacy.phoneNameView.getCurrentTextColor());
        assertEquals(0xFF3E2723, privacy.rejectButton.getCurrentTextColor());
        assertEquals(60f, privacy.phoneNameView.getTextSize(), 0.01f);
        ViewGroup.MarginLayoutParams unlock = (ViewGroup.MarginLayoutParams) privacy.unlockButton.getLayoutParams();
        // At density 2, 40 px is a theme margin of 20, 220 px is 110 and 128 px is 64.
        assertEquals(40, unlock.rightMargin);
        assertEquals(220, unlock.width);
        assertEquals(128, unlock.height);
        assertEquals(220, privacy.buttonBackground.getLayoutParams().height);
        // Only the vertical bits are compared, so any horizontal gravity the theme also sets does
        // not matter.
        assertEquals(Gravity.TOP, privacy.rejectButton.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertThemeFont(privacy.phoneNameView, privacy.unlockButton);
    }

    @Test
    public void previewsKeepTheLayoutsLookWithoutAnInstalledTheme() throws Exception {
        String missing = "com.ucs.theme.notinstalled";
        PreviewSmsActivity sms = (PreviewSmsActivity) phone.preview("Preview SMS screen", missing);
        // Without the theme, the text keeps text_dim and 32 px, which is 16sp at density 2.
        assertEquals(sms.getColor(R.color.text_dim), sms.smsText.getCurrentTextColor());
        assertEquals(32f, sms.smsText.getTextSize(), 0.01f);

        UltimateMissedCallActivity missed = (UltimateMissedCallActivity) phone.preview("Preview missed call screen",
                missing);
        assertEquals(0xFFFFFFFF, missed.nameText.getCurrentTextColor());

        UltimateCallPrivacy privacy = (UltimateCallPrivacy) phone.preview("Preview privacy screen", missing);
        assertEquals(0xFFFFFFFF, privacy.phoneNameView.getCurrentTextColor());
        assertEquals(48f, privacy.phoneNameView.getTextSize(), 0.01f);
        // 240 px is the layout's own width of 120 at density 2, not the theme's 220.
        assertEquals(240, privacy.unlockButton.getLayoutParams().width);

        // Started from their intent actions, as another app would start them, not through
        // Settings.
        privacy = (UltimateCallPrivacy) Phone.launch(new Intent("com.torlevex.ucs.plugin.themeviewer.privacyscreen"));
        assertEquals(0xFFFFFFFF, privacy.phoneNameView.getCurrentTextColor());
        missed = (UltimateMissedCallActivity) Phone.launch(
                new Intent("com.torlevex.ucs.plugin.themeviewer.missedcallscreen"));
        assertEquals(0xFFFFFFFF, missed.nameText.getCurrentTextColor());
        sms = (PreviewSmsActivity) Phone.launch(new Intent("com.torlevex.ucs.plugin.themeviewer.previewsms"));
        assertEquals(32f, sms.smsText.getTextSize(), 0.01f);
    }

    /** A theme whose every integer is the given value. */
    private static Resources theme(int value) {
        Resources base = RuntimeEnvironment.getApplication().getResources();
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return 1;
            }

            @Override
            public int getInteger(int id) {
                return value;
            }
        };
    }

    @Test
    public void themeSizesOfMinusOneLeaveTheViewAloneAndMinusTwoFillsTheParentAtAnyDensity() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(240, 120);
        params.topMargin = 8;
        view.setLayoutParams(params);
        ThemeApplier applier = ThemeApplier.getInstance();
        applier.setScale(2f);
        // Even at scale 2, a theme value of -1 leaves width, height and the top margin as they
        // were set above.
        applier.applyWidth(theme(-1), "t", "w", view);
        applier.applyHeight(theme(-1), "t", "h", view);
        applier.applyMargin(theme(-1), "t", "m", view, ThemeApplier.APPLY_AS_TOP_MARGIN);
        assertEquals(240, params.width);
        assertEquals(120, params.height);
        assertEquals(8, params.topMargin);
        // At scale 0.75, a scaled -2 would be -1.5. The checks below expect MATCH_PARENT, which is
        // -1, so -2 has to be recognised before any scaling.
        applier.setScale(0.75f);
        applier.applyWidth(theme(-2), "t", "w", view);
        applier.applyHeight(theme(-2), "t", "h", view);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
    }
}
