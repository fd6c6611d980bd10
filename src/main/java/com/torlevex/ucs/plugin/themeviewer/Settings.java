/*
 * A settings screen lets the user pick an installed theme and open preview screens that use it.
 * onCreate loads the preference layout and routes every click to onPreferenceClick. The load-theme
 * entry opens a single-choice dialog built by showThemeChooser. Tapping a row in that dialog
 * changes only the in-memory theme name and package, and OK writes both to shared preferences.
 * Each preview entry reads the saved package and passes it in an intent. onThemeSelected indexes
 * the arrays that showThemeChooser fills, so the chooser must run first.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.List;

public class Settings extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	/* Setting user preferences */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/* For the theme chooser dialog */
	ListAdapter themeAdapter;
	String currentThemeName;
	String currentThemePackage;
	/**
	 * Used as the fallback theme package when a preview starts and nothing has been saved yet.
	 */
	String defaultThemePackage = "com.ucs.theme.DEFAULT"; 

	/* Which interface type are we starting the preview activity for */
	int interfaceType = 0;

	/* These hold the theme names & their packages */
	String[] themeNames = new String[50];
	/**
	 * Kept in step with themeNames: the same index gives a theme's label and its package, with the
	 * built-in default at index 0.
	 */
	String[] themePackages = new String[50];

	/* Preference references */
	Preference loadThemePref;
	Preference previewCallScreenPref;
	Preference previewSmsScreenPref;
	Preference previewMissedCallScreenPref;
	Preference previewPrivacyScreenPref;

	public void showThemeChooser()
	{
		/* Iterate through all installed apps and extract anything that looks & smells like a UCS theme */
		PackageManager pm = getPackageManager();
		// Installed apps whose package name starts with the theme prefix are added from index 1
		// onward, after the fixed default entry.
		List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		themeNames[0] = "DEFAULT";
		themePackages[0] = "com.ucs.theme.DEFAULT";
		int i = 0;
		for(ApplicationInfo info : apps)
		{
			if(info.packageName.startsWith("com.ucs.theme"))
			{
				i++;
				themeNames[i] = info.loadLabel(pm).toString();
				themePackages[i] = info.packageName;
			}
		}

		/* Copy our installed theme names into a string array and feed it to the picker dialog adapter */
		String[] copiedNames = new String[i+1];
		// Only indexes 0..i are filled on this pass, so the dialog gets a trimmed copy without
		// older or empty slots.
		for(int j=0;j<=i;j++) copiedNames[j] = themeNames[j];

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		themeAdapter = new ArrayAdapter(this, R.layout.dialog_layout, copiedNames);

		currentThemeName = prefs.getString("ucs_current_theme", "DEFAULT");
		currentThemePackage = prefs.getString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");

		/* No item is checked when the current theme is not in the list */
		int idx = copiedNames.length;

		for (int j=0;j<copiedNames.length;j++)
		{
			if(currentThemeName.equalsIgnoreCase(copiedNames[j]))
			{
				// The saved name is compared with each label, ignoring case. For example, a saved
				// "default" checks row 0.
				idx = j;
				break;
			}
		}

		builder.setSingleChoiceItems(themeAdapter, idx, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// A row tap passes its index (0 or more), which changes the in-memory choice but
				// saves nothing.
				onThemeSelected(dialog, position);
			}
		});

		builder.setTitle(R.string.dialog_choose_theme_title);

		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The OK button passes a negative button code, so onThemeSelected keeps the last
				// tapped row and saves it.
				onThemeSelected(dialog, which);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * If the dialog is cancelled, the in-memory fields keep the last tapped row, but the next
	 * showThemeChooser reloads them from preferences.
	 */
	protected void onThemeSelected(DialogInterface dialog, int which) {
		if (which >= 0) {
			currentThemeName = themeNames[which];
			currentThemePackage = themePackages[which];
		}

		// BUTTON1 has the same value as the positive button, so only OK saves, and it saves the
		// name and package together.
		if (which == AlertDialog.BUTTON1) {
			editor.putString("ucs_current_theme",currentThemeName);
			editor.putString("ucs_current_theme_package",currentThemePackage);
			editor.commit();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_prefs);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is created here and reused for every later save.
		editor = prefs.edit();

		/* Find the various preferences */
		loadThemePref = findPreference("ucs_plugin_themeviewer_loadtheme");
		// These lookups must come after addPreferencesFromResource, or they return null and the
		// listener calls below would fail.
		previewCallScreenPref = findPreference("ucs_plugin_themeviewer_preview_callscreen");
		previewSmsScreenPref = findPreference("ucs_plugin_themeviewer_preview_smsscreen");
		previewMissedCallScreenPref = findPreference("ucs_plugin_themeviewer_preview_missedcallscreen");
		previewPrivacyScreenPref = findPreference("ucs_plugin_themeviewer_preview_privacyscreen");

		/* Set our click listeners */
		loadThemePref.setOnPreferenceClickListener(this);
		previewCallScreenPref.setOnPreferenceClickListener(this);
		previewSmsScreenPref.setOnPreferenceClickListener(this);
		previewMissedCallScreenPref.setOnPreferenceClickListener(this);
		previewPrivacyScreenPref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference pref)
	{
		/* Load a theme */
		if(pref == loadThemePref) showThemeChooser();

		/* Preview the call screen interface */
		if(pref == previewCallScreenPref)
		{
			// The stored string is parsed as an integer, so a non-numeric value would throw
			// NumberFormatException.
			interfaceType = Integer.valueOf(prefs.getString("button_type", "0"));
			Intent intent = new Intent("com.torlevex.ucs.plugin.themeviewer.ultimatecallscreenactivity");
			// The package is read from preferences on each click, so previews show only a theme
			// that has been saved with OK.
			intent.putExtra("themeToLoad", prefs.getString("ucs_current_theme_package", defaultThemePackage));
			intent.putExtra("interfaceToLoad", interfaceType);
			startActivity(intent);
		}

		/* Preview the sms screen */
		if(pref == previewSmsScreenPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.plugin.themeviewer.previewsms");
			intent.putExtra("themeToLoad", prefs.getString("ucs_current_theme_package", defaultThemePackage));
			startActivity(intent);
		}

		/* Preview the missed call screen */
		if(pref == previewMissedCallScreenPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.plugin.themeviewer.missedcallscreen");
			intent.putExtra("themeToLoad", prefs.getString("ucs_current_theme_package", defaultThemePackage));
			startActivity(intent);
		}

		/* Preview the privacy screen */
		if(pref == previewPrivacyScreenPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.plugin.themeviewer.privacyscreen");
			intent.putExtra("themeToLoad", prefs.getString("ucs_current_theme_package", defaultThemePackage));
			startActivity(intent);
		}
		// Returning true marks the click as handled.
		return true;
	}
}
