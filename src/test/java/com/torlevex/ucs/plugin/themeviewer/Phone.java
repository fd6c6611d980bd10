/*
 * Plays the host device for the tests. The constructor installs every theme APK in target/themes
 * into Robolectric's package manager, reading the package name and label from the matching
 * stubs/themes manifest and registering Resources built from the APK. It then starts the app's
 * launcher activity as Settings. preview stores the theme choice and taps a title; tap finds
 * visible text, clicks it as a list row or a view, runs the looper and launches whatever activity
 * was started. activity always tracks the screen a person would see.
 */
package com.torlevex.ucs.plugin.themeviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.w3c.dom.Element;

/**
 * The host's part, for the tests and Start: the theme packages that the build made from
 * stubs/themes/ installed, the manifest's launcher activity started, and a person's taps on
 * whatever shows, each started activity resolved through the manifest and launched.
 */
final class Phone {

    static final String SAMPLE = "com.ucs.theme.sample";

    final Activity settings;
    /**
     * Replaced each time a tap starts an activity; settings keeps pointing at the first one.
     */
    Activity activity;

    Phone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // listFiles returns null when target/themes does not exist, so the loop throws before any
        // test runs. Each APK named x.apk needs stubs/themes/x/AndroidManifest.xml.
        for (File apk : new File("target/themes").listFiles()) {
            String name = apk.getName().replace(".apk", "");
            Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("stubs/themes/" + name + "/AndroidManifest.xml")).getDocumentElement();
            PackageInfo info = new PackageInfo();
            info.packageName = manifest.getAttribute("package");
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // The DocumentBuilderFactory is not namespace-aware by default, so the attribute is
            // looked up by its literal prefixed name. A label given as a resource reference stays
            // as its raw text.
            info.applicationInfo.nonLocalizedLabel = ((Element) manifest.getElementsByTagName("application").item(0))
                    .getAttribute("android:label");
            shadowOf(pm).installPackage(info);
            AssetManager assets = new AssetManager();
            assets.addAssetPath(apk.getAbsolutePath());
            Resources base = app.getResources();
            // Resources built over the APK's assets with the app's metrics, so theme dimensions
            // scale with the test's density. Phone.sample reads them back from this same map.
            ShadowPackageManager.resources.put(info.packageName,
                    new Resources(assets, base.getDisplayMetrics(), base.getConfiguration()));
        }
        // The launcher activity becomes both the Settings screen and the current one.
        settings = activity = launch(pm.getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Saves the theme package as the chooser does, then taps the preview's title in Settings. */
    Activity preview(String title, String themePackage) throws Exception {
        // Stored under the key the app reads for the chosen theme, before the tap opens the
        // preview.
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString("ucs_current_theme_package", themePackage).commit();
        // Reset so that the tap searches Settings even when an earlier preview left another
        // activity current.
        activity = settings;
        tap(title);
        return activity;
    }

    /** A drawable of the installed sample theme. */
    static Drawable sample(String name) {
        Resources theme = ShadowPackageManager.resources.get(SAMPLE);
        // A name missing from the theme gives identifier 0, and getDrawable then throws
        // Resources.NotFoundException.
        return theme.getDrawable(theme.getIdentifier(name, "drawable", SAMPLE));
    }

    /** Starts the activity that the manifest resolves the intent to, as Android would. */
    static Activity launch(Intent intent) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // resolveActivity gives null when the manifest has no match for the intent, and this line
        // then throws NullPointerException.
        String name = pm.resolveActivity(intent, 0).activityInfo.name;
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views are laid out for the checks.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The open dialog, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed is treated as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The window showing: an open dialog's, else the activity's. */
    View screen() {
        Dialog dialog = dialog();
        return (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
    }

    /** Taps the shown text: a list row, or the button or row it stands on. */
    void tap(String text) throws Exception {
        View view = find(screen(), text);
        if (view == null) {
            throw new IllegalArgumentException("nothing shows \"" + text + "\"");
        }
        View row = view;
        ViewParent parent = view.getParent();
        // Climbs until the parent is a list or the tree ends; row ends up as the list's direct
        // child, the whole row.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            // Clicks the row as the list would, which reaches the list's item listener, as
            // Settings rows need.
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Runs posted work first so that any activity the click starts has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes one started intent off the queue, so each tap launches at most one activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            activity = launch(started);
        }
    }

    private static View find(View view, String text) {
        // Hidden and gone subtrees are skipped, so text inside them cannot be tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly, and the first match in depth-first child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
