/*
 * These tests drive the launcher's Settings screen through a Phone helper and check what it leaves
 * in the default SharedPreferences. The checks cover the interface choice under "button_type", the
 * theme chooser's "ucs_current_theme" and "ucs_current_theme_package", and the intents the preview
 * entries start. Every test builds a fresh Phone in setUp, so no preference or dialog carries over
 * from one test to the next.
 */
package com.torlevex.ucs.plugin.themeviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Settings as the launcher opens it: the theme chooser, the interface and the previews' start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // Reading the default preferences of phone.settings means the assertions see the same
        // store that the screen commits to.
        prefs = PreferenceManager.getDefaultSharedPreferences(phone.settings);
    }

    @Test
    public void opensWithItsPreferencesAndInterfaceTwoButtons() {
        Settings settings = (Settings) phone.activity;
        assertEquals(6, settings.getListView().getAdapter().getCount());
        ListPreference interfaces = (ListPreference) settings.findPreference("button_type");
        assertArrayEquals(new CharSequence[] {"0", "1", "2", "3", "4"}, interfaces.getEntryValues());
        // The null fallback means this only passes if "0" was actually written when the screen
        // opened, not merely read as a default.
        assertEquals("0", prefs.getString("button_type", null));
    }

    @Test
    public void choosingAnInterfaceSavesItsValue() throws Exception {
        phone.tap("Call screen interface");
        phone.tap("Ring picker");
        // The entry labelled "Ring picker" maps to the stored value "3", so a label and its saved
        // value must stay paired in the list preference.
        assertEquals("3", prefs.getString("button_type", null));
    }

    @Test
    public void chooserListsDefaultAndInstalledThemesWithTheSavedOneCheckedWhateverItsCase() throws Exception {
        // A second theme whose label is a string resource, so it has no non-localized label.
        PackageInfo labelled = new PackageInfo();
        labelled.packageName = "com.ucs.theme.labelled";
        labelled.applicationInfo = new ApplicationInfo();
        labelled.applicationInfo.packageName = labelled.packageName;
        // Pointing labelRes at this app's own app_name, and registering its resources below, lets
        // the package manager resolve the label to "UCS Theme Viewer", which becomes the third
        // row.
        labelled.applicationInfo.labelRes = R.string.app_name;
        shadowOf(phone.settings.getPackageManager()).installPackage(labelled);
        ShadowPackageManager.resources.put(labelled.packageName, phone.settings.getResources());

        // The theme is saved in lower case, yet row 1 ("SAMPLE") comes out checked, so matching
        // the saved theme to a row ignores case.
        prefs.edit().putString("ucs_current_theme", "sample").commit();
        phone.tap("Load theme");
        ListView list = ((AlertDialog) Phone.dialog()).getListView();
        // There are three rows: "DEFAULT" always comes first, followed by the two installed
        // themes.
        assertEquals(3, list.getCount());
        assertEquals("DEFAULT", list.getItemAtPosition(0));
        assertEquals("SAMPLE", list.getItemAtPosition(1));
        assertEquals("UCS Theme Viewer", list.getItemAtPosition(2));
        assertEquals(1, list.getCheckedItemPosition());
    }

    @Test
    public void aRowThenOkSavesTheThemesNameAndPackage() throws Exception {
        phone.tap("Load theme");
        phone.tap("SAMPLE");
        // The choice is written only on OK; the next test shows that Cancel leaves both keys
        // absent rather than empty.
        phone.tap("OK");
        assertEquals("SAMPLE", prefs.getString("ucs_current_theme", null));
        assertEquals(Phone.SAMPLE, prefs.getString("ucs_current_theme_package", null));
    }

    @Test
    public void aRowThenCancelSavesNothing() throws Exception {
        phone.tap("Load theme");
        phone.tap("SAMPLE");
        phone.tap("Cancel");
        assertFalse(prefs.contains("ucs_current_theme"));
        assertFalse(prefs.contains("ucs_current_theme_package"));
    }

    @Test
    public void eachPreviewStartsTheActivityTheManifestGivesItsAction() throws Exception {
        // The interface is stored as the string "2" and arrives in the preview intent as the int
        // extra "interfaceToLoad"; the -1 fallback below catches a missing extra.
        prefs.edit().putString("button_type", "2").commit();
        String[] titles = {"Preview call screen", "Preview SMS screen", "Preview missed call screen",
                "Preview privacy screen"};
        Class<?>[] previews = {UltimateCallScreenActivity.class, PreviewSmsActivity.class,
                UltimateMissedCallActivity.class, UltimateCallPrivacy.class};
        for (int i = 0; i < titles.length; i++) {
            Intent intent = phone.preview(titles[i], Phone.SAMPLE).getIntent();
            // After a preview tap, phone.activity is the newly started activity, so each title
            // must start exactly the class at the same index.
            assertSame(previews[i], phone.activity.getClass());
            assertEquals(Phone.SAMPLE, intent.getStringExtra("themeToLoad"));
        }
        assertEquals(2, phone.preview(titles[0], Phone.SAMPLE).getIntent().getIntExtra("interfaceToLoad", -1));
    }
}
