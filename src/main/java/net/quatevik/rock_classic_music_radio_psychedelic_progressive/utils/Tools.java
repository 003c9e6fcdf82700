/*
 * Small helpers shared by screens: applying the saved theme, checking connectivity, converting
 * between time strings, milliseconds and seek-bar percentages, and sizing and requesting banner
 * ads. Only isNetworkAvailable and convertToMilliSeconds are instance methods, and only the first
 * uses the stored context.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Locale;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;

public class Tools {

    private final Context context;

    public Tools(Context context) {
        this.context = context;
    }

    /**
     * Applies the theme that ThemePref names: 0 light, 1 dark, else primary. Call it before
     * setContentView.
     */
    public static void getTheme(Activity activity) {
        int theme = new ThemePref(activity).getCurrentTheme();
        if (theme == 0) {
            activity.setTheme(R.style.AppTheme);
        } else if (theme == 1) {
            activity.setTheme(R.style.AppThemeDark);
        } else {
            activity.setTheme(R.style.AppThemePrimary);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means none is up; a network that is known must also be connected
        // to count.
        return networkInfo != null && networkInfo.isConnected();
    }

    // "HH:MM" to milliseconds
    public long convertToMilliSeconds(String time) {
        String[] parts = time.split(":");
        // Example: "01:30" gives (1 × 60 + 30) × 60 × 1000 = 5,400,000; a string without a colon
        // throws ArrayIndexOutOfBoundsException.
        return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 * 1000;
    }

    // A duration "mm:ss" or "h:mm:ss" to milliseconds
    public static long calculateTime(String duration) {
        long seconds = 0;
        for (String part : duration.trim().split(":")) {
            // Each part shifts the running total one base-60 place, so "1:02:03" gives (1 × 60 +
            // 2) × 60 + 3 = 3723 s, or 3,723,000 ms; a part that is not a number throws
            // NumberFormatException.
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    // The share of total that current has reached, 0..100
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Guards the division: a zero or negative total gives 0.
        if (totalDuration <= 0) return 0;
        long percentage = currentDuration * 100 / totalDuration;
        // Example: 30,000 of 120,000 gives 25; a position past the end is clamped to 100, and a
        // negative one to 0.
        return (int) Math.max(0, Math.min(100, percentage));
    }

    // The position in milliseconds at the given percentage of total
    public static long getSeekFromPercentage(int percentage, long totalDuration) {
        // Multiplying before dividing keeps precision: 25 percent of 120,000 gives 30,000.
        return totalDuration * percentage / 100;
    }

    // Milliseconds as "mm:ss", or "h:mm:ss" from one hour on
    public static String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        // 3,723,000 ms gives "1:02:03", while 65,000 ms gives "01:05"; Locale.US keeps the digits
        // ASCII.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder().build();
    }

    // An anchored adaptive banner as wide as the screen
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        // The width in density-independent pixels, truncated: for example, 1080 px at density 2.75
        // gives 392.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

}
