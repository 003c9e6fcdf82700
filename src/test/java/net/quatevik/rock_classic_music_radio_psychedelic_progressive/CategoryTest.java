/*
 * Robolectric tests for the category side of MainActivity: the category grid, the detail screen it
 * opens, native-ad rows in the station list, the empty and offline layouts, and the search
 * filters. Each test reaches the Category tab through openCategoryTab, which starts the app with a
 * settings string and selects tab index 1. The helpers then find fragments by type and reach
 * RecyclerView rows, scrolling each row into place so its view holder exists before it is read.
 * Most steps are followed by AppHost.run so queued loading, filtering and playback can settle
 * before the asserts.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters.AdapterCategoryDetail;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentCategoryDetail;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * Grid position 1 opens category id "2" (openDetail checks position + 1), which is titled
     * "Psychedelic" with two stations. A 64-pixel-wide header bitmap shows the category image was
     * loaded. Tapping station row 1 fills Constant.item_radio with that category's two stations
     * and makes the service play station "5".
     */
    @Test
    public void gridOpensACategoryWhoseStationsPlayAndBackReturnsToTheTabs() {
        MainActivity main = openCategoryTab("");
        RecyclerView grid = tab(main, FragmentCategory.class).findViewById(R.id.recyclerView);
        assertEquals("Blues Rock", text(grid, 3, R.id.txt_category_name));

        View detail = openDetail(main, grid, 1);
        assertEquals("Psychedelic", main.getSupportActionBar().getTitle().toString());
        assertEquals("Psychedelic", ((TextView) detail.findViewById(R.id.category_name)).getText().toString());
        assertEquals("2 stations", ((TextView) detail.findViewById(R.id.radio_count)).getText().toString());
        assertEquals(64, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.category_image)).getDrawable()).getBitmap().getWidth());
        RecyclerView stations = detail.findViewById(R.id.recyclerView);
        assertEquals(2, stations.getAdapter().getItemCount());
        click(stations, 1);
        // Gives playback time to start before the service state is read.
        AppHost.run(1500);
        assertEquals(2, Constant.item_radio.size());
        assertEquals("5", RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id());
        assertTrue(RadioPlayerService.getInstance().isPlaying());

        // Back leaves the detail screen, so the tab bar must show again and the toolbar title
        // returns to the app name.
        main.onBackPressed();
        AppHost.run(300);
        assertTrue(main.findViewById(R.id.tab_layout).isShown());
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle().toString());
    }

    /**
     * With the ad settings, rows 0 and 1 are plain station rows, while row 2 carries a visible
     * native_template and still shows its station name "Night Owl Rock".
     */
    @Test
    public void nativeAdRowsSitAtTheIndexAndIntervalSlots() {
        MainActivity main = openCategoryTab("use=settings-admob.json");
        RecyclerView stations = openDetail(main, tab(main, FragmentCategory.class).findViewById(R.id.recyclerView), 0).findViewById(R.id.recyclerView);
        assertNull(row(stations, 0).findViewById(R.id.native_template));
        assertNull(row(stations, 1).findViewById(R.id.native_template));
        assertEquals(View.VISIBLE, row(stations, 2).findViewById(R.id.native_template).getVisibility());
        assertEquals("Night Owl Rock", text(stations, 2, R.id.txt_radio));

        // index 2, interval 4 (settings.json): five ad slots, then none
        List<ItemRadio> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) list.add(new ItemRadio(String.valueOf(i)));
        AdapterCategoryDetail adapter = new AdapterCategoryDetail(main, list);
        List<Integer> ads = new ArrayList<>();
        // View type 1 marks an ad row. The slots run 2, 6, 10, 14, 18; position 22 would also fit
        // the interval, but the expected list stops after five.
        for (int i = 0; i < list.size(); i++) if (adapter.getItemViewType(i) == 1) ads.add(i);
        assertEquals(List.of(2, 6, 10, 14, 18), ads);
    }

    /**
     * One detail screen is built by hand for a category with no stations. It first shows the empty
     * layout, then the no-network layout on retry while offline. A refresh of the category grid
     * while offline must show no-network and drop every row of the earlier load.
     */
    @Test
    public void emptyAndFailedAnswersShowTheirLayouts() throws Exception {
        MainActivity main = openCategoryTab("");
        Fragment detail = new FragmentCategoryDetail();
        Bundle bundle = new Bundle();
        // All four arguments are "99", and this category id comes back with no stations, which the
        // empty-layout assert relies on.
        for (String key : new String[]{"category_id", "category_name", "category_image", "radio_count"}) bundle.putString(key, "99");
        detail.setArguments(bundle);
        // Stacked on fragment_container with a back-stack entry, the same place openDetail expects
        // a detail screen to be.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, detail).addToBackStack(null).commit();
        AppHost.run(1500);
        View root = detail.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_empty).getVisibility());

        // With no active network, the retry takes the offline branch instead of requesting again.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        root.findViewById(R.id.btn_empty_retry).performClick();
        AppHost.run(1500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_no_network).getVisibility());

        View grid = tab(main, FragmentCategory.class);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, so it is
        // read by reflection to call onRefresh as a pull gesture would. If the library renames
        // that field, getDeclaredField throws and the test fails here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(grid.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        AppHost.run(1500);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.lyt_no_network).getVisibility());
        // none of the earlier load's rows stay shown
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.recyclerView)).getChildCount());
    }

    /**
     * Filtering ignores case: "ROCK" leaves 2 categories, "psy" leaves 1 featured category on the
     * Recent tab, and "nIGHT" leaves 1 station. An empty key brings back the full counts of 4, 3
     * and 3.
     */
    @Test
    public void filtersMatchNamesIgnoringCaseAndAnEmptyKeyRestoresTheList() {
        MainActivity main = openCategoryTab("");
        RecyclerView grid = tab(main, FragmentCategory.class).findViewById(R.id.recyclerView);
        RecyclerView featured = tab(main, FragmentRadio.class).findViewById(R.id.recyclerViewCategory);
        filter(grid, "ROCK");
        filter(featured, "psy");
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Blues Rock", text(grid, 1, R.id.txt_category_name));
        assertEquals(1, featured.getAdapter().getItemCount());
        assertEquals("Psychedelic", text(featured, 0, R.id.txt_category_name));

        // Position 0 of the filtered grid must still be category id "1", because openDetail
        // asserts that id.
        RecyclerView stations = openDetail(main, grid, 0).findViewById(R.id.recyclerView);
        filter(stations, "nIGHT");
        assertEquals(1, stations.getAdapter().getItemCount());
        assertEquals("Night Owl Rock", text(stations, 0, R.id.txt_radio));

        filter(grid, "");
        filter(featured, "");
        filter(stations, "");
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(3, featured.getAdapter().getItemCount());
        assertEquals(3, stations.getAdapter().getItemCount());
    }

    /**
     * Starts the app with the given settings string, waits for the first load, and switches to tab
     * index 1, the Category tab.
     */
    private static MainActivity openCategoryTab(String settings) {
        AppHost.start(settings);
        AppHost.run(2500);
        MainActivity main = AppHost.last(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppHost.run(300);
        return main;
    }

    /**
     * Taps a grid row and returns the view of the fragment now on top of fragment_container. The
     * id check assumes the shown categories have ids 1, 2, 3… in row order; for example, position
     * 1 must open "2".
     */
    private static View openDetail(MainActivity main, RecyclerView grid, int position) {
        click(grid, position);
        AppHost.run(2000);
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(String.valueOf(position + 1), top.getArguments().getString("category_id"));
        return top.getView();
    }

    /**
     * Returns the view of the first child fragment of the given type. If none exists it throws
     * AssertionError with the class name, so a missing tab fails the test clearly.
     */
    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        // the tab host is the first fragment of the container
        for (Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Filtering publishes its results later, so the run lets the adapter update before item counts
     * are read.
     */
    private static void filter(RecyclerView list, String key) {
        ((Filterable) list.getAdapter()).getFilter().filter(key);
        AppHost.run(300);
    }

    // MaterialRippleLayout hands its click listener to its child
    private static void click(RecyclerView list, int position) {
        ((ViewGroup) row(list, position).findViewById(R.id.ripple)).getChildAt(0).performClick();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out. Scrolling
     * to it and running briefly first makes sure the holder is bound.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.run(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of one TextView inside a row, reached through row so the row is scrolled in
     * first.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
