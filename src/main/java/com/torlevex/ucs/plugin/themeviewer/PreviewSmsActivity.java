/*
 * Shows a full-screen preview of an incoming SMS alert, filled with a fixed sample message, sender
 * and time, and restyles it from an installed theme package. onCreate binds the views, sets the
 * sample text, records display densities and then calls applyTheme. applyTheme resolves the
 * package named by the "themeToLoad" extra, or a default one, and looks up each resource by name
 * through the static helpers. The helpers return sentinel values when a resource is missing, so
 * the layout's own styling is kept. loadThemeFont stores a typeface in a field that applyTheme
 * reads right after calling it.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PreviewSmsActivity extends Activity {

	FrameLayout frameLayout;

	ImageView imageView;

	Context context;

	Bundle extras;

	TextView smsText;

	TextView smsFrom;

	TextView smsWhen;

	Button dismissButton;

	Button replyButton;

	ImageView buttonBackground;

	float density;

	float scaledDensity;

	Button callbackButton;

	Button nextButton;

	Button previousButton;

	Button privacyShowButton;

	Button privacyDismissButton;

	RelativeLayout buttonBlock;

	RelativeLayout privacyBlock;

	private String message = null;
	private String contact = "unknown";
	private String time;
	boolean dismissed = false;
	long timeoutMillis = 9999;
	public boolean active = true;
	private Typeface typeface = null;

	boolean privacyVisible = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is cleared only after the superclass has handled the back press.
		active = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = getApplicationContext();
		extras = this.getIntent().getExtras();

		message = this.getText(R.string.test_sms).toString();
		time = "21:55";
		contact = getString(R.string.string_YOUR_CONTACT);

		Window window = getWindow();
		// These flags let the preview appear over the lock screen and wake the display.
		window.addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.sms_hud_frame);

		frameLayout = (FrameLayout) findViewById(R.id.sms_frame);
		imageView = (ImageView) findViewById(R.id.sms_image_view);

		buttonBackground = (ImageView) findViewById(R.id.button_background);

		smsText = (TextView) findViewById(R.id.smstext);
		smsFrom = (TextView) findViewById(R.id.smstext_from);
		smsWhen = (TextView) findViewById(R.id.smstext_when);
		dismissButton = (Button) findViewById(R.id.button_dismiss);

		replyButton = (Button) findViewById(R.id.button_sms);
		callbackButton = (Button) findViewById(R.id.button_callback);
		nextButton = (Button) findViewById(R.id.button_next);
		previousButton = (Button) findViewById(R.id.button_previous);

		buttonBlock = (RelativeLayout) findViewById(R.id.sms_buttonblock);

		privacyBlock = (RelativeLayout) findViewById(R.id.sms_privacy_block);
		privacyDismissButton = (Button) findViewById(R.id.sms_privacy_dismissbutton);
		privacyShowButton = (Button) findViewById(R.id.sms_privacy_show_button);

		smsText.setText(message);
		smsFrom.setText(contact);
		smsWhen.setText(time);

		density = context.getResources().getDisplayMetrics().density;
		// applyTheme uses scaledDensity to turn a pixel text size back into sp, so it must be set
		// before applyTheme runs.
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		// This runs last because it needs the bound views and the densities set above.
		applyTheme();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void applyTheme() {
		// Extras are null when the activity is started without any, which falls back to the
		// default theme package.
		String themeToLoad = extras != null ? extras.getString("themeToLoad") : null;

		if (themeToLoad == null) {
			themeToLoad = "com.ucs.theme.DEFAULT";
		}

		PackageManager pm = getPackageManager();
		Resources r = null;

		try {
			// A missing package throws and leaves r null, which ends theming below.
			r = pm.getResourcesForApplication(themeToLoad);
		} catch (PackageManager.NameNotFoundException e) {

		}

		if (r == null) {
			// With no theme resources, the layout's default styling stays in place.
			return;
		}

		// The button backdrop is always set as a background, whatever kind of view it is.
		applyDrawable(r, themeToLoad, "sms_btn_background", buttonBackground, ThemeApplier.APPLY_AS_BACKGROUND);

		int titleColor = getColorOrDefault(r, themeToLoad, "sms_titletext_color");
		int textColor = getColorOrDefault(r, themeToLoad, "sms_text_color");
		int dismissColor = getColorOrDefault(r, themeToLoad, "sms_text_dismiss");
		int replyColor = getColorOrDefault(r, themeToLoad, "sms_text_reply");

		// cacheColorHint is the helper's "not found" sentinel, so a theme color with exactly that
		// value is also skipped.
		if (titleColor != android.R.attr.cacheColorHint) {
			smsFrom.setTextColor(titleColor);
			smsWhen.setTextColor(titleColor);
		}

		if (textColor != android.R.attr.cacheColorHint) {
			smsText.setTextColor(textColor);
		}

		if (dismissColor != android.R.attr.cacheColorHint) {
			dismissButton.setTextColor(dismissColor);
		}

		if (replyColor != android.R.attr.cacheColorHint) {
			replyButton.setTextColor(replyColor);
		}

		int titleSize = getIntegerOrMinusOne(r, themeToLoad, "sms_titletext_size");

		// Sizes are applied as sp through setTextSize(float). A value of 0 is still applied, and
		// only the -1 sentinel is skipped.
		if (titleSize >= 0) {
			smsFrom.setTextSize(titleSize);
			smsWhen.setTextSize(titleSize);
		}

		int textSize = getIntegerOrMinusOne(r, themeToLoad, "sms_text_size");

		if (textSize >= 0) {
			smsText.setTextSize(textSize);
		}
		else
		{
			// getTextSize returns pixels, so dividing by scaledDensity gives sp again. For
			// example, 42 px at a scaledDensity of 3 becomes 14 sp, which keeps the current size.
			smsText.setTextSize(smsText.getTextSize() / this.scaledDensity);
		}
		
		int dismissTextSize = getIntegerOrMinusOne(r, themeToLoad, "sms_dismiss_text_size");

		if (dismissTextSize >= 0) {
			dismissButton.setTextSize(dismissTextSize);
		}

		int replyTextSize = getIntegerOrMinusOne(r, themeToLoad, "sms_reply_text_size");
		if (replyTextSize >= 0) {
			replyButton.setTextSize(replyTextSize);
		}

		// This must come before the typeface check below, because it fills the typeface field.
		loadThemeFont(r);

		// Missing gravities fall back to Gravity.CENTER, so both buttons always get a gravity.
		int acceptGravity = getIntegerOrDefault(r, themeToLoad, "accept_gravity");
		int dismissGravity = getIntegerOrDefault(r, themeToLoad, "dismiss_gravity");

		dismissButton.setGravity(dismissGravity);
		replyButton.setGravity(acceptGravity);

		if (typeface != null) {
			dismissButton.setTypeface(typeface);
			replyButton.setTypeface(typeface);

			smsText.setTypeface(typeface);
			smsFrom.setTypeface(typeface);
			smsWhen.setTypeface(typeface);
		}

	}

	/**
	 * Looks up the color by name under the "color" type in the theme package. An id of 0 means no
	 * such resource exists.
	 */
	public static int getColorOrDefault(Resources r, String themePackage, String colorName) {
		int ret = android.R.attr.cacheColorHint;

		if (r != null) {
			int id = r.getIdentifier(colorName, "color", themePackage);

			if (id != 0) {
				try {
					ret = r.getColor(id);

				}

				catch (Resources.NotFoundException n) {

				}

			}

		}

		return ret;
	}

	/**
	 * Same lookup as for colors, for the "integer" type, with Gravity.CENTER as the fallback
	 * value.
	 */
	public static int getIntegerOrDefault(Resources r, String themePackage, String integerName) {
		int ret = Gravity.CENTER;

		if (r != null) {
			int id = r.getIdentifier(integerName, "integer", themePackage);

			if (id != 0) {
				try {
					ret = r.getInteger(id);

				}

				catch (Resources.NotFoundException n) {

				}

			}

		}

		return ret;
	}

	/**
	 * Same as getIntegerOrDefault, but returns -1 so callers can tell when a value is absent.
	 */
	public static int getIntegerOrMinusOne(Resources r, String themePackage, String integerName) {
		int ret = -1;

		if (r != null) {
			int id = r.getIdentifier(integerName, "integer", themePackage);

			if (id != 0) {
				try {
					ret = r.getInteger(id);

				}

				catch (Resources.NotFoundException n) {

				}

			}

		}

		return ret;
	}

	// Loads the theme's font from its assets, if it has one

	public void loadThemeFont(Resources r) {
		if (r != null) {
			try {
				// A missing asset throws, which leaves typeface at its earlier value, null on the
				// first call.
				typeface = Typeface.createFromAsset(r.getAssets(), "themeFont.ttf");
			} catch (RuntimeException e) {
				// Font not found
			}
		}

	}

	/**
	 * With mode APPLY_AS_DRAWABLE and an ImageView, this sets the image content. Every other case
	 * replaces the view's background.
	 */
	public static void applyDrawable(Resources r, String themePackage, String drawableName, View view, int mode) {
		if (r != null) {

			// An id of 0 means the theme has no drawable of that name, and the view is left
			// untouched.
			int id = r.getIdentifier(drawableName, "drawable", themePackage);

			if (id != 0) {

				Drawable drawable;

				try {
					drawable = r.getDrawable(id);
				} catch (Resources.NotFoundException n) {
					// If the drawable can't be loaded, the view keeps its current image or
					// background.
					return;
				}

				if (mode == ThemeApplier.APPLY_AS_DRAWABLE && view instanceof ImageView) {
					Drawable dPrev = ((ImageView) view).getDrawable();

					// The old drawable's callback is cleared so it no longer points back at the
					// view before being replaced.
					if (dPrev != null)
						dPrev.setCallback(null);

					((ImageView) view).setImageDrawable(drawable);
				} else {
					Drawable dPrev = view.getBackground();

					if (dPrev != null)
						dPrev.setCallback(null);

					view.setBackgroundDrawable(drawable);
				}

			}

		}

	}
}
