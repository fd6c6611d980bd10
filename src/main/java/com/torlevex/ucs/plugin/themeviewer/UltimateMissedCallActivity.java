/*
 * Shows a full-screen missed-call screen, over the lock screen too, and styles it from an
 * installed theme package. onCreate finds the views and calls applyTheme, which loads the package
 * named by the themeToLoad extra, or the default theme package, and uses the shared ThemeApplier
 * to set the cid background, one text color and the theme font. It never sets the applier's scale
 * and uses none of the methods that depend on it.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UltimateMissedCallActivity extends Activity{

    Bundle extras;
    private Context appContext;

    ImageView frameBackground;
    Button showButton, previousButton, nextButton, dismissButton, callbackButton, smsButton;
    TextView nameText, numberText, dateText, countText, titleText;
    ImageView cidBackground;
    boolean active = false;
    int missedCount = 0;
    private Handler handler = new Handler();
    boolean stopped = false;
    private Typeface typeface = null;

    static String TAG = "UCS_MC";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // May be null when the intent has no extras; applyTheme checks for that before reading the
        // theme name.
        extras = getIntent().getExtras();

        Window window = getWindow();

        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Fullscreen is added in a separate call; both addFlags calls OR their flags into the
        // window.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.missed_call_frame);

        previousButton = (Button) findViewById(R.id.button_previous);
        nextButton = (Button) findViewById(R.id.button_next);
        dismissButton = (Button) findViewById(R.id.button_dismiss);
        callbackButton = (Button) findViewById(R.id.button_callback);
        smsButton = (Button) findViewById(R.id.button_sms);
        nameText = (TextView) findViewById(R.id.missedcallname);
        dateText = (TextView) findViewById(R.id.missedcalldate);
        countText = (TextView) findViewById(R.id.missedcallcount);
        numberText = (TextView) findViewById(R.id.missedcallnumber);
        frameBackground = (ImageView) findViewById(R.id.missed_call_frame_background);
        showButton = (Button) findViewById(R.id.button_show);
        titleText = (TextView) findViewById(R.id.missedcalltitle);
        cidBackground = (ImageView) findViewById(R.id.cid_background);

        // Runs after every findViewById above, since applyTheme styles those fields.
        applyTheme();
    }

    /**
     * Does nothing when the theme package cannot be loaded. The incoming_name color goes to the
     * title, name, date and number texts but not the count, while the font reaches all five texts.
     */
    public void applyTheme(){

        ThemeApplier themeApplier = ThemeApplier.getInstance();

        String pkg = extras != null ? extras.getString("themeToLoad") : null;
        if (pkg == null) {
            pkg = "com.ucs.theme.DEFAULT";
        }
        PackageManager pm = this.getPackageManager();
        Resources r = null;
        try {
            r = pm.getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e){

        }
        if(r != null){
            themeApplier.applyBackground(r, pkg, "item_background_cid", cidBackground, ThemeApplier.APPLY_AS_BACKGROUND);

            int nameColor = themeApplier.getColor(r, pkg, "incoming_name");            
            if(nameColor != android.R.attr.cacheColorHint){
                titleText.setTextColor(nameColor);
                nameText.setTextColor(nameColor);
                dateText.setTextColor(nameColor);
                numberText.setTextColor(nameColor);
            }
            loadTypeface(r);
            if(typeface != null){
                titleText.setTypeface(typeface);
                nameText.setTypeface(typeface);
                dateText.setTypeface(typeface);
                countText.setTypeface(typeface);
                numberText.setTypeface(typeface);
            }
        }
    }

    /**
     * Loads themeFont.ttf from the theme's assets; an absent asset throws RuntimeException, which
     * is swallowed so typeface stays null and the texts keep their layout fonts.
     */
    public void loadTypeface(Resources r){
        if(r != null){
            try {
                typeface = Typeface.createFromAsset(r.getAssets(), "themeFont.ttf");
            } catch (java.lang.RuntimeException e){
                //swallow
            }
        }            
    }    

    @Override
    protected void onStop(){
        super.onStop();
    }
}
