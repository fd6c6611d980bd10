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

	/**
	 * Theme values are read from another installed package's resources. That package is named by
	 * the "themeToLoad" extra, or the default below.
	 */
	void applyTheme() {

		// If themeToLoad is not passed, use our default theme
		String themeToLoad = extras != null ? extras.getString("themeToLoad")
				: null;
		if (themeToLoad == null) {
			themeToLoad = "com.ucs.theme.DEFAULT";
		}

		ThemeApplier at = ThemeApplier.getInstance();
		at.setScale(density);

		PackageManager manager = getPackageManager();
		Resources mApk1 = null;
		try {
			// If the theme package is not installed, mApk1 stays null and the layout keeps its own
			// styling.
			mApk1 = manager.getResourcesForApplication(themeToLoad);
		} catch (PackageManager.NameNotFoundException e) {
		}

		int textColor;
		int value;

		if (mApk1 != null) {

			at.applyBackground(mApk1, themeToLoad, "item_background_btn",
					buttonBackground, ThemeApplier.APPLY_AS_BACKGROUND);
			at.applyBackground(mApk1, themeToLoad, "item_background_cid",
					cidBackground, ThemeApplier.APPLY_AS_BACKGROUND);
			at.applyBackground(mApk1, themeToLoad, "phone_btn_answer",
					unlockButton, ThemeApplier.APPLY_AS_BACKGROUND);
			at.applyBackground(mApk1, themeToLoad, "phone_btn_end",
					rejectButton, ThemeApplier.APPLY_AS_BACKGROUND);

			// cacheColorHint is treated as "no color given", and the view then keeps its current
			// color.
			textColor = at.getColor(mApk1, themeToLoad, "reject");
			if (textColor != android.R.attr.cacheColorHint)
				rejectButton.setTextColor(textColor);

			textColor = at.getColor(mApk1, themeToLoad, "answer");
			if (textColor != android.R.attr.cacheColorHint)
				unlockButton.setTextColor(textColor);

			textColor = at.getColor(mApk1, themeToLoad, "incoming_name");
			if (textColor != android.R.attr.cacheColorHint)
				phoneNameView.setTextColor(textColor);

			// A negative size keeps the current size. getTextSize returns pixels while setTextSize
			// takes sp, so the division converts back: 27 px at scaledDensity 1.5 gives 18 sp.
			value = at.getInteger(mApk1, themeToLoad, "incoming_name_size");
			if (value >= 0) {
				phoneNameView.setTextSize(value);
			} else {
				phoneNameView.setTextSize(phoneNameView.getTextSize()
						/ scaledDensity);
			}
			value = at.getInteger(mApk1, themeToLoad, "reject_text_size");
			if (value >= 0) {
				rejectButton.setTextSize(value);
			} else {
				rejectButton.setTextSize(rejectButton.getTextSize()
						/ scaledDensity);
			}

			value = at.getInteger(mApk1, themeToLoad, "answer_text_size");
			if (value >= 0) {
				unlockButton.setTextSize(value);
			} else {
				unlockButton.setTextSize(unlockButton.getTextSize()
						/ scaledDensity);
			}

			at.applyMargin(mApk1, themeToLoad, "answer_margin", unlockButton,
					ThemeApplier.APPLY_AS_RIGHT_MARGIN);
			at.applyMargin(mApk1, themeToLoad, "reject_margin", rejectButton,
					ThemeApplier.APPLY_AS_LEFT_MARGIN);

			at.applyWidth(mApk1, themeToLoad, "answer_width", unlockButton);
			at.applyWidth(mApk1, themeToLoad, "reject_width", rejectButton);

			at.applyHeight(mApk1, themeToLoad, "answer_height", unlockButton);
			at.applyHeight(mApk1, themeToLoad, "reject_height", rejectButton);

			at.applyHeight(mApk1, themeToLoad, "cidblock_height",
					cidBackground);
			at.applyHeight(mApk1, themeToLoad, "buttonblock_height",
					buttonBackground);

			int ctlGravity = at.getGravity(mApk1, themeToLoad,
					"accept_gravity");
			int dtlGravity = at.getGravity(mApk1, themeToLoad,
					"dismiss_gravity");
			int nmlGravity = at
					.getGravity(mApk1, themeToLoad, "name_gravity");

			unlockButton.setGravity(ctlGravity);
			rejectButton.setGravity(dtlGravity);
			phoneNameView.setGravity(nmlGravity);

			// The typeface is applied only if the theme package ships themeFont.ttf in its assets.
			loadThemeFont(mApk1);

			if (customTypeface != null) {
				phoneNameView.setTypeface(customTypeface);
				unlockButton.setTypeface(customTypeface);
				rejectButton.setTypeface(customTypeface);
			}

		}

	}

	/**
	 * createFromAsset throws when the asset is missing. That exception is swallowed, and
	 * customTypeface keeps its previous value.
	 */
	public void loadThemeFont(Resources mApk1) {
		if (mApk1 != null) {
			try {
				customTypeface = Typeface.createFromAsset(mApk1.getAssets(),
						"themeFont.ttf");
			} catch (RuntimeException e) {

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();

		extras = getIntent().getExtras();

		created = true;

		// Both densities must be read before applyTheme, which uses them for scaling and for the
		// text-size fallback.
		density = appContext.getResources().getDisplayMetrics().density;
		scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;

		setContentView(R.layout.privacy_call_frame);

		frameBackground = (ImageView) findViewById(R.id.default_privacy_frame_background);
		unlockButton = (Button) findViewById(R.id.button_unlock);
		rejectButton = (Button) findViewById(R.id.button_reject);
		cidBackground = (ImageView) findViewById(R.id.cid_background);
		buttonBackground = (ImageView) findViewById(R.id.button_background);
		phoneNameView = (TextView) findViewById(R.id.phonename);

		// Must run after the findViewById calls, because applyTheme dereferences these views.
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
