/*
 * Loads the app's typefaces from assets: three fixed font weights and a digital clock font chosen
 * by the default locale. A single lazily created instance holds them all. loadDigitalFont can be
 * called again to pick the digital font for the current locale, and digitalFont is the only
 * non-final font field for that reason.
 */
package com.brivirel.myclockfree.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.brivirel.myclockfree.ClockApplication;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class FontManager {

    private static FontManager instance;
    public Typeface digitalFont;
    public final Typeface lightFont;
    public final Typeface boldFont;
    public final Typeface regularFont;


    private FontManager() {
        AssetManager amgr = ClockApplication.getAppContext().getAssets();

        lightFont = Typeface.createFromAsset(amgr, "fonts/Roboto-Light.ttf");
        boldFont = Typeface.createFromAsset(amgr, "fonts/Roboto-Bold.ttf");
        regularFont = Typeface.createFromAsset(amgr, "fonts/Roboto-Regular.ttf");

        loadDigitalFont();
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }

        return instance;
    }

    public void loadDigitalFont() {
        AssetManager amgr = ClockApplication.getAppContext().getAssets();
        String lang;
        // Chinese locales keep the region, e.g. zh_TW becomes zh_tw and looks for
        // digital_clock_zh_tw.ttf; other locales use only the language, e.g. de gives
        // digital_clock_de.ttf. English always uses the default font.
        if (Locale.getDefault().toString().toLowerCase().startsWith("zh_")) {
            lang = Locale.getDefault().toString().toLowerCase();
        } else {
            lang = Locale.getDefault().getLanguage().toLowerCase();
        }

        String fname = "digital_clock.ttf";


        if (!lang.equals("en")) {
            String localizedName = "digital_clock_" + lang + ".ttf";
            AppLog.logDebugFormat("FONT_MANAGER", "CLOCK FONT: %s", localizedName);


            try {
                // Fall back to the default font when no localized one is bundled
                fname = !Arrays.asList(ClockApplication.getAppResources().getAssets().list("fonts"))
                        .contains(localizedName) ? "digital_clock.ttf" : localizedName;

            } catch (IOException e) {
                // If the assets folder cannot be listed, the default file name is kept.
                e.printStackTrace();
            }
        }


        digitalFont = Typeface.createFromAsset(amgr, "fonts/" + fname);
    }
}
