/*
 * Runs the app by hand from the command line, replaying the taps given in the "taps" system
 * property against a fresh Phone. It then renders the current screen into a bitmap, writes it as a
 * PNG, and prints which activity is showing and whether a dialog is open.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would: mvn -q test -Dtest=Start -Dtaps="Load theme;SAMPLE;OK"
 * taps each text in turn, then prints the activity showing and draws the screen to
 * target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        // With no property set, the split yields one empty string, which the blank check skips;
        // the check also ignores stray separators such as "a;;b".
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (!tap.trim().isEmpty()) {
                phone.tap(tap.trim());
            }
        }
        View screen = phone.screen();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the file is overwritten on every run.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + phone.activity.getClass().getSimpleName()
                + (Phone.dialog() != null ? " with a dialog open" : "") + "; screen drawn to target/screen.png");
    }
}
