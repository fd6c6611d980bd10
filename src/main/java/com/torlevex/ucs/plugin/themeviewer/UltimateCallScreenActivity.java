/*
 * Shows a full-screen incoming-call screen, even over the lock screen, styled from an installed
 * theme package so the theme can be previewed. onCreate finds the base views, inflates one of four
 * answer widgets into the call prompt according to the interfaceToLoad extra, records the display
 * densities and then calls applyTheme. applyTheme loads the Resources of the package named by
 * themeToLoad, or the default theme package, and uses the shared ThemeApplier to set backgrounds,
 * colors, text sizes, margins, sizes, gravity and font; it then calls applyInterfaceResources to
 * fit drawables to the chosen widget. Interface 4 swaps several view fields to the HUD layout's
 * views in onCreate, so all later theming reaches those instead of the base ones.
 */
package com.torlevex.ucs.plugin.themeviewer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class UltimateCallScreenActivity extends Activity{

    /**
     * Set to the result of inflate, which with callPrompt as the attached root is callPrompt
     * itself, not the inflated layout's root; it stays null for interface 0.
     */
    RelativeLayout inflatedLayout;
    /**
     * Which answer widget is shown: 0 the two plain buttons, 1 sliding tab, 2 rotary selector, 3
     * ring picker, 4 HUD layout; other values add no widget and only the base views are themed.
     */
    int interfaceMode;

    RelativeLayout buttonBlock, cidBlock;
    TextView callTimer, nameText, numberText;

    LayoutInflater inflater;
    RelativeLayout callPrompt;
    Bundle extras;
    FrameLayout callPromptFrame;
    ImageView frameImage;
    RotarySelector rotarySelector;
    ImageView cidBackground, buttonBackground;
    private Context appContext; 

    SlidingTab slidingTab;
    ToggleButton speakerButton, muteButton;
    Button answerButton, rejectButton;
    Button hudAnswerButton, hudDeclineButton, hudSmsButton;    
    /**
     * Holds the last right-hand or decline drawable that applyInterfaceResources installed from
     * the theme, or null if none was.
     */
    Drawable lastIconDrawable = null;
    
    CustomView ringPicker;
    /**
     * Display density, handed to ThemeApplier as its scale so theme dp values become pixels;
     * scaledDensity converts text sizes from pixels back to sp.
     */
    float density;
    float scaledDensity;

    private Typeface typeface = null;

    String nameKey = "name";
    String numberKey = "number";

    boolean ready = false;

    // Maps a ring picker slot (left, down, right, up) to its target kind (0 left, 1 right, 2 down, 3 up)
    int remapTabIndex(int tabIndex){
        switch(tabIndex){
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;

        }
        // Any index outside 0..3 yields -1; the target loop only passes 0..3.
        return -1;
    }

    static Boolean sFirstRun = false;
    static Boolean sShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for the display densities and is handed to the rotary
        // selector with its dial background.
        appContext = getApplicationContext();

        Window window = getWindow();
        // Lets the screen appear over the keyguard, dismiss a non-secure keyguard and switch the
        // display on.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The content view must be set before the findViewById calls below, which search this
        // layout.
        setContentView(R.layout.two_button_frame);

        speakerButton = (ToggleButton) findViewById(R.id.loudspeaker);
        muteButton = (ToggleButton) findViewById(R.id.mutecall);
        answerButton = (Button) findViewById(R.id.answerbutton);
        rejectButton = (Button) findViewById(R.id.rejectbutton);
        buttonBlock = (RelativeLayout) findViewById(R.id.buttonblock);
        cidBlock = (RelativeLayout) findViewById(R.id.cidblock);
        nameText = (TextView)findViewById(R.id.phonename);
        numberText = (TextView)findViewById(R.id.phonenumber);
        callPromptFrame = (FrameLayout) findViewById(R.id.callprompt_frame);
        frameImage = (ImageView) findViewById(R.id.frame_image_view);
        cidBackground = (ImageView) findViewById(R.id.cid_background);
        buttonBackground = (ImageView) findViewById(R.id.button_background);
        callPrompt = (RelativeLayout) findViewById(R.id.callprompt);
        callTimer = (TextView) findViewById(R.id.timer);

        // An intent without extras gets an empty bundle, so interface 0 and the default theme.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        interfaceMode = extras.getInt("interfaceToLoad", 0);
        inflater = LayoutInflater.from(this);

        // Each widget layout is attached inside callPrompt; the widget is then found through the
        // activity, whose hierarchy now includes the inflated views.
        if(interfaceMode == 1) {
            inflatedLayout = (RelativeLayout) inflater.inflate(R.layout.sliding_tab_layout, callPrompt);
            slidingTab = (SlidingTab) findViewById(R.id.tab_selector);            
        }

        if(interfaceMode == 2){
            inflatedLayout = (RelativeLayout) inflater.inflate(R.layout.rotary_selector_layout, callPrompt);
            rotarySelector = (RotarySelector) findViewById(R.id.rotary_selector);
        }

        if(interfaceMode == 3){
            inflatedLayout = (RelativeLayout) inflater.inflate(R.layout.ring_picker_layout_incall, callPrompt);
            ringPicker = (CustomView) findViewById(R.id.ring_picker);            
        }

        // The HUD layout carries its own speaker, mute, timer, name and number views: the base
        // speaker, mute, name and number views are hidden first, while the fields still point at
        // them, and then the fields are reassigned so applyTheme and applyInterfaceResources style
        // the HUD copies.
        if(interfaceMode == 4){
            muteButton.setVisibility(View.GONE);
            speakerButton.setVisibility(View.GONE);
            inflatedLayout = (RelativeLayout) inflater.inflate(R.layout.hud_super_layout, callPrompt);
            hudAnswerButton = (Button) findViewById(R.id.button_1);
            speakerButton = (ToggleButton) findViewById(R.id.button_2);
            hudSmsButton = (Button) findViewById(R.id.button_3);
            muteButton = (ToggleButton) findViewById(R.id.button_4);
            hudDeclineButton = (Button) findViewById(R.id.button_5);
            callTimer = (TextView) findViewById(R.id.hud_calltime);
            // The SMS button gets this bundled drawable and is not themed from the theme package
            // afterwards.
            hudSmsButton.setBackgroundResource(R.drawable.hud_button_sms);
            hudSmsButton.setVisibility(View.VISIBLE);
            cidBackground.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            numberText.setVisibility(View.GONE);
            nameText = (TextView) findViewById(R.id.hud_name);
            numberText = (TextView) findViewById(R.id.hud_number);
        }

        // Both densities must be read before applyTheme, which passes density to setScale and
        // divides by scaledDensity; at density 2.0 a theme margin of 12 becomes 24 px.
        density = appContext.getResources().getDisplayMetrics().density;
        scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
        applyTheme(false);

    }

    /**
     * Hides the plain buttons and their background for interfaces 1 to 4 and fits the chosen
     * widget with drawables. For interfaces 1 and 2 built-in handle drawables are set before the
     * theme check, so an absent theme package still leaves a usable widget; theme drawables then
     * override pieces one at a time, and the first NotFoundException ends the method, leaving
     * later pieces with what they had.
     */
    void applyInterfaceResources(){

        // Resolved the same way as in applyTheme; r stays null when that package is not installed.
        String pkg = extras.getString("themeToLoad");
        if (pkg == null) {
            pkg = "com.ucs.theme.DEFAULT";
        }
        PackageManager pm = this.getPackageManager();
        Resources r = null;
        try {
            r = pm.getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e){

        }

        // Interface 0 keeps the plain buttons and needs nothing more.
        if(interfaceMode == 0){
            return;
        }
        if(interfaceMode == 1){
            buttonBackground.setVisibility(View.GONE);
            answerButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            slidingTab.setVisibility(View.VISIBLE);

            slidingTab.setLeftTabImages(R.drawable.ic_jog_dial_answer, R.drawable.jog_tab_target_green, R.drawable.jog_tab_bar_left_answer, 
                R.drawable.jog_tab_left_answer);
            slidingTab.setRightTabImages(R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_red, R.drawable.jog_tab_bar_right_decline, 
                R.drawable.jog_tab_right_decline);
            // Without theme resources the sliding tab keeps the built-in images just set.
            if(r == null){
                return;
            }

            // A name absent from the theme gives id 0 and keeps the built-in icon;
            // lastIconDrawable is only updated when the right handle is themed.
            int imageId = r.getIdentifier("dial_handle_right", "drawable", pkg);
            if(imageId != 0){
                Drawable rightHandle = null;
                try {
                    rightHandle = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                slidingTab.setRightTabIcon(rightHandle);
                lastIconDrawable = rightHandle;
            }

            imageId = r.getIdentifier("dial_handle_left", "drawable", pkg);
            if(imageId != 0){
                Drawable leftHandle = null;
                try {
                    leftHandle = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                slidingTab.setLeftTabIcon(leftHandle);
            }
            return;
        }

        if(interfaceMode == 2){
            buttonBackground.setVisibility(View.GONE);
            answerButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            rotarySelector.setVisibility(View.VISIBLE);
            rotarySelector.setLeftHandleResource(R.drawable.ic_jog_dial_answer);
            rotarySelector.setRightHandleResource(R.drawable.ic_jog_dial_decline);
            if(r == null){
                return;
            }

            // The dial background is only set when the theme has one; otherwise the selector keeps
            // its own.
            int imageId = r.getIdentifier("dial_background", "drawable", pkg);
            if(imageId != 0){
                Drawable background = null;
                try {
                    background = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                rotarySelector.setDialBackground(appContext, background);
            }

            imageId = r.getIdentifier("dial_handle_right", "drawable", pkg);
            if(imageId != 0){
                Drawable rightHandle = null;
                try {
                    rightHandle = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                rotarySelector.setRightHandleResourceDrawable(rightHandle);
                lastIconDrawable = rightHandle;
            }

            imageId = r.getIdentifier("dial_handle_left", "drawable", pkg);
            if(imageId != 0){
                Drawable leftHandle = null;
                try {
                    leftHandle = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                rotarySelector.setLeftHandleResourceDrawable(leftHandle);
            }
            return;
        }

        if(interfaceMode == 3){
            buttonBackground.setVisibility(View.GONE);
            answerButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            ringPicker.setVisibility(View.VISIBLE);

            if(r == null){
                return;
            }

            // Chevron slots run 0 left, 1 down, 2 right, 3 up, the ring picker's slot order given
            // at remapTabIndex.
            int imageId = r.getIdentifier("ring_left_chevron", "drawable", pkg);
            if(imageId != 0){
                Drawable leftChevron = null;
                try {
                    leftChevron = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                ringPicker.setChevronDrawable(0, leftChevron);
            }

            imageId = r.getIdentifier("ring_down_chevron", "drawable", pkg);
            if(imageId != 0){
                Drawable downChevron = null;
                try {
                    downChevron = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                ringPicker.setChevronDrawable(1, downChevron);
            }

            imageId = r.getIdentifier("ring_right_chevron", "drawable", pkg);
            if(imageId != 0){
                Drawable rightChevron = null;
                try {
                    rightChevron = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                ringPicker.setChevronDrawable(2, rightChevron);
            }

            imageId = r.getIdentifier("ring_up_chevron", "drawable", pkg);
            if(imageId != 0){
                Drawable upChevron = null;
                try {
                    upChevron = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                ringPicker.setChevronDrawable(3, upChevron);
            }

            // Outer ring and handle follow the same rule: set only when present, and an unreadable
            // one ends the method.
            imageId = r.getIdentifier("ring_outer_ring", "drawable", pkg);
            if(imageId != 0){
                Drawable outerRing = null;
                try {
                    outerRing = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                ringPicker.setOuterRingDrawable(outerRing);
            }

            imageId = r.getIdentifier("ring_handle", "drawable", pkg);
            if(imageId != 0){
                Drawable ringHandle = null;
                try {
                    ringHandle = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                ringPicker.setHandleDrawable(ringHandle);
            }

            // Target slot i picks its resource through remapTabIndex, so slot 1 (down) loads
            // ring_down_target via kind 2 and slot 2 (right) loads ring_right_target via kind 1.
            // The id goes to getDrawable without a zero check: an absent target gives id 0, which
            // throws NotFoundException and ends the method, so that slot and later ones keep their
            // earlier drawables.
            for(int i=0;i<4;i++){
                int tabCode = remapTabIndex(i);
                switch(tabCode){
                    case 0:
                        imageId = r.getIdentifier("ring_left_target", "drawable", pkg);
                        break;
                    case 1:
                        imageId = r.getIdentifier("ring_right_target", "drawable", pkg);
                        break;
                    case 2:
                        imageId = r.getIdentifier("ring_down_target", "drawable", pkg);
                        break;
                    case 3:
                        imageId = r.getIdentifier("ring_up_target", "drawable", pkg);
                        break;
                }            
                Drawable tab = null;
                try {
                    tab = r.getDrawable(imageId);
                    // Kind 1 is the right target, at slot 2, so it becomes lastIconDrawable.
                    if(tabCode == 1){
                        lastIconDrawable = tab;
                    }
                } catch(Resources.NotFoundException e){
                    return;
                }
                ringPicker.setTargetDrawable(i, tab);
            }                
        }
        // speakerButton and muteButton here are the HUD toggles that onCreate assigned for
        // interface 4.
        if(interfaceMode == 4){
        
            buttonBackground.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            answerButton.setVisibility(View.GONE);

            if(r == null){
                return;
            }
        
            // Answer and decline drawables go on the HUD buttons as backgrounds; the decline
            // drawable is also kept as lastIconDrawable.
            int imageId = r.getIdentifier("hud_button_answer", "drawable", pkg);
            if(imageId != 0){
                Drawable btn = null;
                try {
                    btn = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                hudAnswerButton.setBackgroundDrawable(btn);
            }
            
            imageId = r.getIdentifier("hud_button_decline", "drawable", pkg);
            if(imageId != 0){
                Drawable btn = null;
                try {
                    btn = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                hudDeclineButton.setBackgroundDrawable(btn);
                lastIconDrawable = btn;
            }
            
            imageId = r.getIdentifier("hud_button_speaker_r1", "drawable", pkg);
            if(imageId != 0){
                Drawable btn = null;
                try {
                    btn = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                speakerButton.setBackgroundDrawable(btn);
            }
            
            imageId = r.getIdentifier("hud_button_mute_r1", "drawable", pkg);
            if(imageId != 0){
                Drawable btn = null;
                try {
                    btn = r.getDrawable(imageId);
                } catch(Resources.NotFoundException e){
                    return;
                }
                muteButton.setBackgroundDrawable(btn);
            }
        }
    }

    /**
     * Loads themeFont.ttf from the theme package's assets; if the asset is absent the
     * RuntimeException is swallowed and typeface keeps its earlier value, null at first.
     */
    public void loadTypeface(Resources r){
        if(r != null){
            try {
                typeface = Typeface.createFromAsset(r.getAssets(), "themeFont.ttf");
            } catch(java.lang.RuntimeException e){
                //swallow
            }
        }            
    }

    /**
     * Applies the general theme values and then always calls applyInterfaceResources, even when
     * the theme package cannot be loaded and r is null.
     */
    public void applyTheme(boolean background){

        ThemeApplier themeApplier = ThemeApplier.getInstance();
        // Must come before applyMargin, applyWidth and applyHeight below, which scale by this
        // value.
        themeApplier.setScale(density);
        String pkg = extras.getString("themeToLoad");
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
            themeApplier.applyBackground(r, pkg, "item_background_btn", buttonBackground, ThemeApplier.APPLY_AS_BACKGROUND);
            // For interface 4 the base cid background is hidden, so the cid background drawable
            // goes on the HUD layout instead.
            if(interfaceMode != 4){
                themeApplier.applyBackground(r, pkg, "item_background_cid", cidBackground, ThemeApplier.APPLY_AS_BACKGROUND);
            } else {
                RelativeLayout hudLayout = (RelativeLayout) findViewById(R.id.hud_layout);
                themeApplier.applyBackground(r, pkg, "item_background_cid", hudLayout, ThemeApplier.APPLY_AS_BACKGROUND);
            }
            themeApplier.applyBackground(r, pkg, "phone_btn_answer", answerButton, ThemeApplier.APPLY_AS_BACKGROUND);
            themeApplier.applyBackground(r, pkg, "phone_btn_end", rejectButton, ThemeApplier.APPLY_AS_BACKGROUND);
            // The HUD speaker and mute toggles get their own drawables in applyInterfaceResources
            // instead.
            if(interfaceMode != 4){
                themeApplier.applyBackground(r, pkg, "speaker_btn", speakerButton, ThemeApplier.APPLY_AS_BACKGROUND);
                themeApplier.applyBackground(r, pkg, "mic_btn", muteButton, ThemeApplier.APPLY_AS_BACKGROUND);
            }
            int nameColor = themeApplier.getColor(r, pkg, "incoming_name");
            int numberColor = themeApplier.getColor(r, pkg, "incoming_number");
            int rejectColor = themeApplier.getColor(r, pkg, "reject");
            int answerColor = themeApplier.getColor(r, pkg, "answer");
            int callTimeColor = themeApplier.getColor(r, pkg, "call_time");
            
            // Colors equal to the sentinel from getColor are left as the layout set them.
            if(nameColor != android.R.attr.cacheColorHint){
                nameText.setTextColor(nameColor);
            }
            if(numberColor != android.R.attr.cacheColorHint){
                numberText.setTextColor(numberColor);
            }
            if(rejectColor != android.R.attr.cacheColorHint){
                rejectButton.setTextColor(rejectColor);
            }
            if(answerColor != android.R.attr.cacheColorHint){
                answerButton.setTextColor(answerColor);
            }
            if(callTimeColor != android.R.attr.cacheColorHint){
                callTimer.setTextColor(callTimeColor);
            }
            
            // Name and number sizes are skipped for interface 4, where those fields point at the
            // HUD texts.
            if(interfaceMode != 4){
                int textSize = themeApplier.getInteger(r, pkg, "incoming_name_size");
                // A theme size is taken as sp, the unit of setTextSize(float). When absent,
                // getTextSize gives pixels and dividing by scaledDensity turns it back to sp, so
                // the size is set to what it was: 30 px at 1.5 gives 20 sp, shown as 30 px.
                if(textSize >= 0){
                    nameText.setTextSize(textSize);
                } else {
                    nameText.setTextSize(nameText.getTextSize() / scaledDensity);
                }
                textSize = themeApplier.getInteger(r, pkg, "incoming_number_size");
                if(textSize >= 0){
                    numberText.setTextSize(textSize);
                } else {
                    numberText.setTextSize(numberText.getTextSize() / scaledDensity);
                }
            }
            
            int textSize = themeApplier.getInteger(r, pkg, "reject_text_size");
            if(textSize >= 0){
                rejectButton.setTextSize(textSize);
            } else {
                rejectButton.setTextSize(rejectButton.getTextSize() / scaledDensity);
            }
            textSize = themeApplier.getInteger(r, pkg, "answer_text_size");
            if(textSize >= 0){
                answerButton.setTextSize(textSize);
            } else {
                answerButton.setTextSize(answerButton.getTextSize() / scaledDensity);
            }
            
            // Margins and sizes are scaled by density; a theme value of -1 leaves each one as it
            // was.
            themeApplier.applyMargin(r, pkg, "cid_offset", cidBlock, ThemeApplier.APPLY_AS_TOP_MARGIN);
            themeApplier.applyMargin(r, pkg, "button_offset", buttonBlock, ThemeApplier.APPLY_AS_BOTTOM_MARGIN);
            themeApplier.applyMargin(r, pkg, "answer_margin", answerButton, ThemeApplier.APPLY_AS_RIGHT_MARGIN);
            themeApplier.applyMargin(r, pkg, "reject_margin", rejectButton, ThemeApplier.APPLY_AS_LEFT_MARGIN);
            themeApplier.applyWidth(r, pkg, "answer_width", answerButton);
            themeApplier.applyWidth(r, pkg, "reject_width", rejectButton);
            themeApplier.applyHeight(r, pkg, "answer_height", answerButton);
            themeApplier.applyHeight(r, pkg, "reject_height", rejectButton);
            themeApplier.applyHeight(r, pkg, "cidblock_height", cidBackground);
            themeApplier.applyHeight(r, pkg, "buttonblock_height", buttonBackground);
            // Sets the typeface field that the block below reads.
            loadTypeface(r);
            // Gravity is always set, so texts and buttons are centered when the theme gives no
            // gravity value.
            int gravity = themeApplier.getGravity(r, pkg, "name_gravity");
            nameText.setGravity(gravity);
            gravity = themeApplier.getGravity(r, pkg, "number_gravity");
            numberText.setGravity(gravity);
            gravity = themeApplier.getGravity(r, pkg, "accept_gravity");
            answerButton.setGravity(gravity);
            gravity = themeApplier.getGravity(r, pkg, "dismiss_gravity");
            rejectButton.setGravity(gravity);
            // Only applied when loadTypeface found a font; otherwise the views keep their layout
            // fonts.
            if(typeface != null){
                nameText.setTypeface(typeface);
                numberText.setTypeface(typeface);
                answerButton.setTypeface(typeface);
                rejectButton.setTypeface(typeface);
                callTimer.setTypeface(typeface);
            }
        }
    
        applyInterfaceResources();
    }
}
