/*
 * Checks the Recent tab against the stub server's data. It covers list sizes and first rows,
 * pull-to-refresh with and without network, the retry button, see-all, a featured category, the
 * row share menu, and how the loader tasks report failed or empty answers. openRecent starts the
 * app, waits, and finds the FragmentRadio among the child fragments of whatever fragment sits in
 * fragment_container. The list, row and text helpers then read views from that fragment. Network
 * state is switched through the ConnectivityManager shadow, and shared intents are read back from
 * AppHost.outside.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentCategoryDetail;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.CategoryTask;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.FeaturedTask;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.RadioTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {

    @Test
    public void recentTabShowsTheServerListsAndPullToRefreshReloads() throws Exception {
        View root = openRecent();
        // The data holds nine recent stations and five featured ones, and the categories start
        // with "Classic Rock"; the category block is visible.
        assertEquals(9, list(root, R.id.recyclerView).getAdapter().getItemCount());
        assertEquals("Long Suite FM", text(list(root, R.id.recyclerView), 0, R.id.txt_radio));
        assertEquals(5, list(root, R.id.recyclerViewFeatured).getAdapter().getItemCount());
        assertEquals("Classic Rock", text(list(root, R.id.recyclerViewCategory), 0, R.id.txt_category_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_category).getVisibility());

        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so it is read by
        // reflection to fire a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Right after onRefresh the spinner runs and the recent list is already empty, before the
        // reload answers.
        assertTrue(swipe.isRefreshing());
        assertEquals(0, list(root, R.id.recyclerView).getAdapter().getItemCount());
        AppHost.run(2500);
        assertFalse(swipe.isRefreshing());
        assertEquals(9, list(root, R.id.recyclerView).getAdapter().getItemCount());

        // offline, a refresh shows the failed layout and none of the earlier rows
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next refresh must not leave rows from the earlier load on
        // screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.run(1500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_no_network).getVisibility());
        // getChildCount counts laid-out rows, so zero means nothing is drawn in either list.
        assertEquals(0, list(root, R.id.recyclerView).getChildCount());
        assertEquals(0, list(root, R.id.recyclerViewFeatured).getChildCount());
    }

    @Test
    public void offlineAtStartShowsNoNetworkAndRetryReloadsWhenBackOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same NetworkInfo can be restored before the second retry.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View root = openRecent();
        View failed = root.findViewById(R.id.lyt_no_network);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // A retry while still offline leaves the failed layout visible.
        root.findViewById(R.id.btn_failed_retry).performClick();
        AppHost.run(1500);
        assertEquals(View.VISIBLE, failed.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Once online, retry hides the failed layout (GONE) and loads the nine rows.
        root.findViewById(R.id.btn_failed_retry).performClick();
        AppHost.run(2500);
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(9, list(root, R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void seeAllSelectsCategoryTabAndFeaturedCategoryOpensItsDetail() {
        View root = openRecent();
        MainActivity main = AppHost.last(MainActivity.class);
        // See-all switches the ViewPager to page 1.
        root.findViewById(R.id.ripple_see_all).performClick();
        AppHost.run(300);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());

        // MaterialRippleLayout hands its click listener to its child
        ((ViewGroup) row(list(root, R.id.recyclerViewCategory), 1).findViewById(R.id.ripple)).getChildAt(0).performClick();
        // Category row 1 has id "2" and the name "Psychedelic". Its detail opens in
        // fragment_container with "Kaleidoscope Sound" as the first station.
        AppHost.run(2000);
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof FragmentCategoryDetail);
        assertEquals("2", top.getArguments().getString("category_id"));
        assertEquals("Psychedelic", ((TextView) top.getView().findViewById(R.id.category_name)).getText().toString());
        assertEquals("Kaleidoscope Sound", text(list(top.getView(), R.id.recyclerView), 0, R.id.txt_radio));
    }

    @Test
    public void rowOverflowSharesTheStation() {
        // Row 0's overflow opens a PopupMenu, and its share item is fired through the shadow's
        // stored listener.
        row(list(openRecent(), R.id.recyclerView), 0).findViewById(R.id.img_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_share));
        AppHost.run(100);
        Intent share = AppHost.outside.get(AppHost.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text begins with the station name followed by a blank line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Long Suite FM\n\n"));
    }

    @Test
    public void tasksHandOnAnEmptyListOnAFailedOrEmptyAnswer() {
        // Each onEnd appends its success string and list size, so "00" means a failure with no
        // rows and "10" a success with none.
        List<String> ends = new ArrayList<>();
        RadioTask.RadioListListener radios = new RadioTask.RadioListListener() {
            public void onStart() {
            }

            public void onEnd(String success, ArrayList<ItemRadio> list) {
                ends.add(success + list.size());
            }
        };
        new RadioTask(radios).execute("http://api.example/1/classic_rock/services/api.php?no_such_call");
        new FeaturedTask(radios).execute("http://radio.example/1/classic_rock/services/api.php?get_social");
        new RadioTask(radios).execute("https://radio.example/services/api.php?search=nothing-like-this");
        new CategoryTask(new CategoryTask.CategoryListListener() {
            public void onStart() {
            }

            public void onEnd(String success, ArrayList<ItemCategory> list) {
                ends.add(success + list.size());
            }
        }).execute("http://api.example/1/classic_rock/services/api.php?no_such_call");
        // The expected list is in start order, so the assertion also needs the four answers to
        // arrive in that order.
        AppHost.run(2000);
        // 404, not {"MRA": [...]}, no match, 404
        assertEquals(List.of("00", "00", "10", "00"), ends);
    }

    /**
     * Gives start-up 2500 of AppHost.run before looking, and throws AssertionError if no
     * FragmentRadio is among the host's child fragments.
     */
    private static View openRecent() {
        AppHost.start();
        AppHost.run(2500);
        Fragment host = AppHost.last(MainActivity.class).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentRadio) return f.getView();
        }
        throw new AssertionError("no Recent tab");
    }

    private static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        // Works only for a laid-out row; otherwise findViewHolderForAdapterPosition yields null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
