/*
 * Stores the theme number in its own preferences file, separate from SharedPref's, and returns 0
 * until a theme has been saved.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen theme: 0 light (default), 1 dark, 2 primary.
 */
public class ThemePref {

    private final SharedPreferences sharedPreferences;

    public ThemePref(Context context) {
        this.sharedPreferences = context.getSharedPreferences("theme_setting", Context.MODE_PRIVATE);
    }

    public int getCurrentTheme() {
        return sharedPreferences.getInt("theme", 0);
    }

    public void updateTheme(int theme) {
        // apply writes in the background; Tools.getTheme reads any value other than 0 or 1 as
        // primary.
        sharedPreferences.edit().putInt("theme", theme).apply();
    }

}
