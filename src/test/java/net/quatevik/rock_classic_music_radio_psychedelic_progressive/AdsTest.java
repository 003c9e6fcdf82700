/*
 * Robolectric tests of how ads show under each ad network. Each case restarts the app through
 * AppHost with a settings file from the stub server and runs the looper in real time. It then
 * checks which banner, exit-dialog ad, consent form and native row ad appear, and when an
 * interstitial opens after station clicks. The static shownCount counters on ConsentForm and
 * InterstitialAd are how shows are counted.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentForm;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentFavorite;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentTabLayout;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Ordered so that the banner for networks[n] in the first test sits at index n - 1.
     */
    private static final int[] BANNERS = {R.id.admob_banner_view_container, R.id.fan_banner_view_container,
            R.id.startapp_banner_view_container, R.id.unity_banner_view_container};

    /**
     * The counters are static and outlive a test, so each test starts them at zero.
     */
    @Before
    public void reset() {
        ConsentForm.shownCount = 0;
        InterstitialAd.shownCount = 0;
    }

    @Test
    public void eachNetworkShowsItsBannerAndExitDialogAdAndAdMobItsConsentFormOnce() {
        // Index 0 passes no settings file, so the stub's own settings apply; exitAds[n] is the one
        // exit-dialog ad view expected for networks[n], where 0 means none.
        String[] networks = {"", "admob", "fan", "startapp", "unity"};
        int[] exitAds = {0, R.id.my_template, R.id.lyt_fan_native, R.id.startapp_native_template, 0};
        for (int n = 0; n < networks.length; n++) {
            // Zeroed for each network because reset runs only once for the whole loop.
            ConsentForm.shownCount = 0;
            AppHost.start(n == 0 ? "" : "use=settings-" + networks[n] + ".json");
            AppHost.run(2000);
            MainActivity main = AppHost.last(MainActivity.class);
            for (int b = 0; b < BANNERS.length; b++) {
                ViewGroup banner = main.findViewById(BANNERS[b]);
                // A banner must be shown and filled only for the matching network: for "fan", n =
                // 2, only index 1 passes, and n = 0 matches no index.
                assertEquals(networks[n] + " banner " + b, b == n - 1, banner.isShown() && banner.getChildCount() > 0);
            }
            // Only AdMob, n = 1, shows the consent form, and exactly once.
            assertEquals(networks[n], n == 1 ? 1 : 0, ConsentForm.shownCount);

            main.onBackPressed();
            AppHost.run(300);
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            // Under the stub's own settings the exit dialog has no ad views at all; under any
            // network those views exist.
            assertEquals(n == 0, exit.findViewById(R.id.my_template) == null);
            for (int id : new int[] {R.id.my_template, R.id.lyt_fan_native, R.id.startapp_native_template}) {
                // Guarded by n > 0 because the views are absent at n = 0; for unity, exitAds holds
                // 0, so none of the three may show.
                if (n > 0) assertEquals(networks[n], id == exitAds[n], exit.findViewById(id).isShown());
            }
            exit.dismiss();
        }
    }

    @Test
    public void categoryRowsAtTheNativeSlotShowTheNetworksAd() {
        // Unity is not checked here; ads[n] is the row's expected ad view, and 0 means none.
        String[] networks = {"", "admob", "fan", "startapp"};
        int[] ads = {0, R.id.native_template, R.id.lyt_fan_native, R.id.lyt_startapp_native};
        for (int n = 0; n < networks.length; n++) {
            AppHost.start(n == 0 ? "" : "use=settings-" + networks[n] + ".json");
            AppHost.run(2000);
            MainActivity main = AppHost.last(MainActivity.class);
            RecyclerView categories = recent(main).findViewById(R.id.recyclerViewCategory);
            // The first category opens its detail fragment, which is tagged "Classic Rock".
            click(categories, 0);
            AppHost.run(1500);
            Fragment detail = main.getSupportFragmentManager().findFragmentByTag("Classic Rock");
            RecyclerView list = detail.getView().findViewById(R.id.recyclerView);
            // Three rows, of which the third is the native ad slot.
            assertEquals(3, list.getAdapter().getItemCount());
            // Scrolled so that position 2 is bound and has a view holder to inspect.
            list.scrollToPosition(2);
            AppHost.run(200);
            View slot = list.findViewHolderForAdapterPosition(2).itemView;
            assertNotNull(slot.findViewById(R.id.lyt_native_ad));
            for (int id : new int[] {R.id.native_template, R.id.lyt_fan_native, R.id.lyt_startapp_native}) {
                // Only the active network's view shows; at n = 0 none does.
                assertEquals(networks[n], id == ads[n], slot.findViewById(id).isShown());
            }
            // bound again, the row shows one ad view, not one more per load
            list.getAdapter().notifyDataSetChanged();
            AppHost.run(200);
            ViewGroup fan = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.native_ad_container);
            // Read from the rebound holder: under FAN, n = 2, the container holds exactly one
            // child, and under the others it holds none.
            assertEquals(networks[n], n == 2 ? 1 : 0, fan.getChildCount());
        }
    }

    @Test
    public void interstitialShowsOnEveryThirdStationClickForEachNetwork() {
        // clickStation sends clicks 1, 2 and 3 to rows 1, 2 and 0 of the recent list.
        for (String network : new String[] {"admob", "fan", "startapp", "unity"}) {
            InterstitialAd.shownCount = 0;
            AppHost.start("use=settings-" + network + ".json");
            AppHost.run(2500);
            View recent = recent(AppHost.last(MainActivity.class));
            View progress = recent.findViewById(R.id.view_progress);
            for (int click = 1; click <= 3; click++) {
                clickStation(recent, click);
                AppHost.run(400);
                // Only the third click brings up the progress view that comes before the ad.
                assertEquals(network + " click " + click, click == 3, progress.getVisibility() == View.VISIBLE);
            }
            AppHost.run(2800);
            assertEquals(network, View.GONE, progress.getVisibility());
            // Every network hides the progress view again, but only AdMob raises the interstitial
            // counter.
            assertEquals(network, network.equals("admob") ? 1 : 0, InterstitialAd.shownCount);
        }
    }

    @Test
    public void clickCounterRestartsAfterAShowAndSkipsClicksWhileNoAdIsLoaded() {
        AppHost.start("use=settings-admob.json");
        AppHost.run(2500);
        View recent = recent(AppHost.last(MainActivity.class));
        View progress = recent.findViewById(R.id.view_progress);
        for (int click = 0; click < 3; click++) {
            clickStation(recent, click);
            AppHost.run(100);
        }
        // Step to the ad's dismissal: the next ad is requested then, but not loaded yet
        for (int i = 0; i < 10000 && (InterstitialAd.shownCount == 0 || progress.getVisibility() == View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, InterstitialAd.shownCount);
        // Click 3 comes right after the dismissal, before the next ad has loaded, so it does not
        // count toward the next show.
        clickStation(recent, 3);
        AppHost.run(100);
        // Clicks 4 and 5 are the first and second counted clicks, so the progress view stays
        // hidden.
        for (int click = 4; click < 6; click++) {
            clickStation(recent, click);
            AppHost.run(400);
            assertEquals(View.GONE, progress.getVisibility());
        }
        // Click 6 is the third counted click and brings the second show.
        clickStation(recent, 6);
        AppHost.run(2200);
        assertEquals(2, InterstitialAd.shownCount);
    }

    @Test
    public void aClickWhileTheAdIsScheduledShowsItOnceOnEveryStationList() {
        // recent, a category, favorites, search results: the third click schedules the ad two
        // seconds ahead, and a fourth click meanwhile schedules another show, which must skip
        for (int screen = 0; screen < 4; screen++) {
            // Zeroed for each screen because the counter builds up across the loop.
            InterstitialAd.shownCount = 0;
            AppHost.start("use=settings-admob.json");
            // Writes one favourite through the splash activity's context before the lists load, so
            // the favourites tab (screen 2) has a row at position 0.
            new DatabaseHandler(AppHost.activities.get(0)).AddtoFavorite(new ItemRadio("6", "Long Suite FM", "station_6.png", "", "Progressive"));
            AppHost.run(2500);
            RecyclerView list = stations(AppHost.last(MainActivity.class), screen);
            for (int click = 0; click < 4; click++) {
                // All four clicks hit position 0, 100 ms apart, well inside the two-second wait.
                click(list, 0);
                AppHost.run(100);
            }
            AppHost.run(3000);
            // 3000 ms covers the scheduled show; the fourth click's extra show must not add a
            // second one.
            assertEquals("screen " + screen, 1, InterstitialAd.shownCount);
        }
    }

    /**
     * Returns the station list for a screen index: 1 opens the first category's detail, 2 turns
     * the pager to page 2 (the favourites tab), 3 searches for "radio", and any other index gives
     * the recent tab.
     */
    private static RecyclerView stations(MainActivity main, int screen) {
        if (screen == 1) {
            ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
            AppHost.run(300);
            click(tab(main, FragmentCategory.class).findViewById(R.id.recyclerView), 0);
            AppHost.run(2000);
            // Category detail and search results replace the contents of fragment_container, so
            // their list is read from there.
            return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recyclerView);
        } else if (screen == 2) {
            ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
            AppHost.run(500);
            return tab(main, FragmentFavorite.class).findViewById(R.id.recyclerView);
        } else if (screen == 3) {
            shadowOf(main).clickMenuItem(R.id.search);
            AppHost.run(300);
            EditText input = main.findViewById(R.id.et_search);
            input.setText("radio");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppHost.run(1500);
            return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recyclerView);
        }
        return recent(main).findViewById(R.id.recyclerView);
    }

    /**
     * i % 3 cycles through the first three rows, so the recent list must have at least three rows
     * bound.
     */
    private static void clickStation(View recent, int i) {
        click(recent.findViewById(R.id.recyclerView), i % 3);
    }

    // A MaterialRippleLayout hands its click listener to its child
    private static void click(RecyclerView list, int position) {
        ViewGroup ripple = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ripple);
        ripple.getChildAt(0).performClick();
    }

    private static View recent(MainActivity main) {
        return tab(main, FragmentRadio.class);
    }

    /**
     * Finds a tab's view among the child fragments of each FragmentTabLayout, and fails the test
     * when no such tab is attached.
     */
    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment tabs : main.getSupportFragmentManager().getFragments()) {
            if (!(tabs instanceof FragmentTabLayout)) continue;
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
