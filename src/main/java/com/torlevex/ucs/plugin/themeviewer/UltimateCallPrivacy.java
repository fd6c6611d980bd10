/*
 * Shows a call screen with unlock and reject buttons, a caller-name field and background images,
 * restyled from a separately installed theme package. onCreate reads the intent extras and display
 * densities, inflates the layout and looks up the views. applyTheme then loads the theme package's
 * resources and passes each view to the ThemeApplier singleton for backgrounds, colours, text
 * sizes, margins, dimensions, gravity and font. applyTheme relies on the views and densities that
 * onCreate sets first, so the order of steps in onCreate matters.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UltimateCallPrivacy extends Activity {

	private static boolean enabled = true;

	public boolean active = false;
	Bundle extras;
	private Context appContext;
	String logTag = "UCS_UCP";

	Button unlockButton;
	Button rejectButton;
	ImageView cidBackground;
	ImageView buttonBackground;
	ImageView frameBackground;
	TextView phoneNameView;
	Boolean created = false;
	private Typeface customTypeface = null;
	float density;
	float scaledDensity;

	void applyTheme() {

		// If themeToLoad is not passed, use our default theme
		String themeToLoad = extras != null ? extras.getString("themeToLoad")
				: null;
		if (themeToLoad == null) {
			themeToLoad = "com.ucs.theme.DEFAULT";
		}

		ThemeApplier themeApplier = ThemeApplier.getInstance();
		// The scale is set from the density before any apply call is made.
		themeApplier.setScale(density);

		PackageManager manager = getPackageManager();
		Resources r = null;
		try {
			// If the theme package is not installed, r stays null and the layout keeps its own
			// styling.
			r = manager.getResourcesForApplication(themeToLoad);
		} catch (PackageManager.NameNotFoundException e) {
		}

		int textColor;
		int value;

		if (r != null) {

			themeApplier.applyBackground(r, themeToLoad, "item_background_btn",
					buttonBackground, ThemeApplier.APPLY_AS_BACKGROUND);
			themeApplier.applyBackground(r, themeToLoad, "item_background_cid",
					cidBackground, ThemeApplier.APPLY_AS_BACKGROUND);
			themeApplier.applyBackground(r, themeToLoad, "phone_btn_answer",
					unlockButton, ThemeApplier.APPLY_AS_BACKGROUND);
			themeApplier.applyBackground(r, themeToLoad, "phone_btn_end",
					rejectButton, ThemeApplier.APPLY_AS_BACKGROUND);

			textColor = themeApplier.getColor(r, themeToLoad, "reject");
			// A result equal to android.R.attr.cacheColorHint is treated as no colour given, and
			// the text colour is left unchanged.
			if (textColor != android.R.attr.cacheColorHint)
				rejectButton.setTextColor(textColor);

			textColor = themeApplier.getColor(r, themeToLoad, "answer");
			if (textColor != android.R.attr.cacheColorHint)
				unlockButton.setTextColor(textColor);

			textColor = themeApplier.getColor(r, themeToLoad, "incoming_name");
			if (textColor != android.R.attr.cacheColorHint)
				phoneNameView.setTextColor(textColor);

			value = themeApplier.getInteger(r, themeToLoad, "incoming_name_size");
			// A non-negative value is taken as the size in sp. Otherwise the current size is set
			// again: getTextSize returns pixels and setTextSize(float) expects sp, so 24 px at
			// scaledDensity 1.5 becomes 16 sp, which renders as the same 24 px.
			if (value >= 0) {
				phoneNameView.setTextSize(value);
			} else {
				phoneNameView.setTextSize(phoneNameView.getTextSize()
						/ scaledDensity);
			}
			value = themeApplier.getInteger(r, themeToLoad, "reject_text_size");
			if (value >= 0) {
				rejectButton.setTextSize(value);
			} else {
				rejectButton.setTextSize(rejectButton.getTextSize()
						/ scaledDensity);
			}

			value = themeApplier.getInteger(r, themeToLoad, "answer_text_size");
			if (value >= 0) {
				unlockButton.setTextSize(value);
			} else {
				unlockButton.setTextSize(unlockButton.getTextSize()
						/ scaledDensity);
			}

			// The accept button gets a right margin and the reject button a left margin.
			themeApplier.applyMargin(r, themeToLoad, "answer_margin", unlockButton,
					ThemeApplier.APPLY_AS_RIGHT_MARGIN);
			themeApplier.applyMargin(r, themeToLoad, "reject_margin", rejectButton,
					ThemeApplier.APPLY_AS_LEFT_MARGIN);

			themeApplier.applyWidth(r, themeToLoad, "answer_width", unlockButton);
			themeApplier.applyWidth(r, themeToLoad, "reject_width", rejectButton);

			themeApplier.applyHeight(r, themeToLoad, "answer_height", unlockButton);
			themeApplier.applyHeight(r, themeToLoad, "reject_height", rejectButton);

			themeApplier.applyHeight(r, themeToLoad, "cidblock_height",
					cidBackground);
			themeApplier.applyHeight(r, themeToLoad, "buttonblock_height",
					buttonBackground);

			// Gravity is applied whatever getGravity returns; unlike colours and sizes, it has no
			// not-found check.
			int acceptGravity = themeApplier.getGravity(r, themeToLoad,
					"accept_gravity");
			int dismissGravity = themeApplier.getGravity(r, themeToLoad,
					"dismiss_gravity");
			int nameGravity = themeApplier
					.getGravity(r, themeToLoad, "name_gravity");

			unlockButton.setGravity(acceptGravity);
			rejectButton.setGravity(dismissGravity);
			phoneNameView.setGravity(nameGravity);

			// The font is loaded last, and it is applied to the three text views only if a
			// typeface was created.
			loadThemeFont(r);

			if (customTypeface != null) {
				phoneNameView.setTypeface(customTypeface);
				unlockButton.setTypeface(customTypeface);
				rejectButton.setTypeface(customTypeface);
			}

		}

	}

	/**
	 * Reads themeFont.ttf from the theme package's assets. createFromAsset throws a
	 * RuntimeException when the font cannot be loaded; that exception is swallowed, so
	 * customTypeface keeps its earlier value, which is null unless a font loaded before.
	 */
	public void loadThemeFont(Resources r) {
		if (r != null) {
			try {
				customTypeface = Typeface.createFromAsset(r.getAssets(),
						"themeFont.ttf");
			} catch (RuntimeException e) {

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();

		// The extras may be null when the intent carries none; applyTheme then falls back to the
		// default theme.
		extras = getIntent().getExtras();

		created = true;

		// Both densities are read before applyTheme, which uses density for the scale and
		// scaledDensity to convert text sizes.
		density = appContext.getResources().getDisplayMetrics().density;
		scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;

		setContentView(R.layout.privacy_call_frame);

		// The views are looked up after setContentView and before applyTheme, which uses every one
		// of them except the frame background.
		frameBackground = (ImageView) findViewById(R.id.default_privacy_frame_background);
		unlockButton = (Button) findViewById(R.id.button_unlock);
		rejectButton = (Button) findViewById(R.id.button_reject);
		cidBackground = (ImageView) findViewById(R.id.cid_background);
		buttonBackground = (ImageView) findViewById(R.id.button_background);
		phoneNameView = (TextView) findViewById(R.id.phonename);

		applyTheme();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
