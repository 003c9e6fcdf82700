package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;

/**
 * The sleep timer's state and the seek bars' colours.
 */
public class SharedPref {

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        this.context = context;
        // Every instance uses the same "setting" file. Values written with apply can be read at
        // once in this process.
        this.sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Saves the timer: whether it is on, its wall-clock end time and the request code of its
     * PendingIntent (needed to cancel it).
     */
    public void setSleepTime(boolean isOn, long endTime, int requestCode) {
        // One edit, so the three values are saved together. apply writes to disk in the
        // background.
        sharedPreferences.edit()
                .putBoolean("sleep_time_on", isOn)
                .putLong("sleep_time", endTime)
                .putInt("sleep_id", requestCode)
                .apply();
    }

    public boolean getIsSleepTimeOn() {
        return sharedPreferences.getBoolean("sleep_time_on", false);
    }

    public long getSleepTime() {
        return sharedPreferences.getLong("sleep_time", 0);
    }

    public int getSleepID() {
        // This is 0 both after a reset and when no timer was ever set.
        return sharedPreferences.getInt("sleep_id", 0);
    }

    // A timer whose end time has passed (e.g. while the app was closed) is switched off
    public void setCheckSleepTime() {
        // endTime must be wall-clock milliseconds to compare against currentTimeMillis. An end
        // time equal to now counts as passed.
        if (getIsSleepTimeOn() && getSleepTime() <= System.currentTimeMillis()) {
            // These are the same values the getters return when nothing was saved.
            setSleepTime(false, 0, 0);
        }
    }

    public int getFirstColor() {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public int getSecondColor() {
        return ContextCompat.getColor(context, R.color.colorAccent);
    }

}
