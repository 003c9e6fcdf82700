/*
 * Drives the splash screen through AppHost and checks what it leaves behind: MainActivity with its
 * tabs, a splash image per theme, the ad settings saved to preferences, and the timing of the
 * switch to MainActivity. The preferences are read through AdsPref, ThemePref and the
 * "ads_setting" file of the shared application context, so one step's writes are what a later
 * assertion sees.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.ActivitySplash;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, whose preferences the app under test also writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensMainActivityWithTheTabHost() {
        AppHost.start();
        AppHost.run(2000);
        MainActivity main = AppHost.last(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertTrue(tabs.isShown());
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_collapse).getVisibility());
    }

    @Test
    public void splashImageFollowsTheTheme() {
        int[] images = {R.drawable.splash_light, R.drawable.splash_dark, R.drawable.splash_primary};
        // Theme index 0, 1 and 2 picks light, dark and primary, matching the order of the images
        // array.
        for (int theme = 0; theme < 3; theme++) {
            new ThemePref(context).updateTheme(theme);
            // A fresh splash is started for each theme, because the image is read only when the
            // splash starts.
            ImageView image = AppHost.start().findViewById(R.id.img_splash);
            assertEquals(images[theme], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void settingsAreSavedThenMainActivityOpensOneSecondLater() {
        ActivitySplash splash = AppHost.start();
        AdsPref adsPref = new AdsPref(context);
        // An empty package name means the settings are not saved yet; the loop polls in 50 ms
        // steps, at most 60 times (3000 ms), and stops as soon as it is filled.
        for (int t = 0; t < 3000 && adsPref.getPackageName().isEmpty(); t += 50) AppHost.run(50);
        assertEquals(BuildConfig.APPLICATION_ID, adsPref.getPackageName());
        assertEquals(4, adsPref.getNativeAdInterval());
        assertTrue(adsPref.getPrivacyPolicy().startsWith("<p>This app plays internet radio streams."));
        // Measured from the save, MainActivity is still absent at 800 ms and present at 1100 ms,
        // so the one-second delay falls between the two checks.
        AppHost.run(800);
        assertFalse(AppHost.activities.stream().anyMatch(a -> a instanceof MainActivity));
        AppHost.run(300);
        AppHost.last(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashGoesOnWithNothingSavedWhenAFieldIsMissingOrTheFetchFails() {
        // Each string handed to AppHost.start selects a failing settings case, one without the
        // privacy_policy field and one answering with status 503.
        for (String settings : new String[]{"drop=privacy_policy", "status=503"}) {
            ActivitySplash splash = AppHost.start(settings);
            AppHost.run(2000);
            AppHost.last(MainActivity.class);
            assertTrue(splash.isFinishing());
            // An empty "ads_setting" file shows that no field was written, not even the ones that
            // were present.
            assertTrue(context.getSharedPreferences("ads_setting", Context.MODE_PRIVATE).getAll().isEmpty());
        }
    }

    @Test
    public void adsPrefDefaultsKeepAdsOffAndRefuseThePackage() {
        AdsPref adsPref = new AdsPref(context);
        // With nothing saved, every ad id reads "0" and the status reads "off"; the package name
        // must differ from the app id, so a fresh install does not count as set up.
        assertEquals("off", adsPref.getAdStatus());
        assertEquals("0", adsPref.getAdMobBannerId());
        assertEquals("0", adsPref.getAdMobNativeId());
        assertEquals("0", adsPref.getFanNativeUnitId());
        assertEquals("0", adsPref.getStartappAppID());
        assertEquals("0", adsPref.getUnityBannerPlacementId());
        assertTrue(adsPref.getInterstitialAdInterval() > 0);
        assertTrue(adsPref.getNativeAdInterval() > 0);
        assertNotEquals(BuildConfig.APPLICATION_ID, adsPref.getPackageName());
        assertEquals("", adsPref.getPrivacyPolicy());
    }
}
