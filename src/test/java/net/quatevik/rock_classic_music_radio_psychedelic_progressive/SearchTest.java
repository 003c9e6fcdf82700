/*
 * Exercises the search screen opened from the toolbar. openSearch starts the app, optionally with
 * a settings string for AppHost.start, waits, clicks the search item and checks that
 * FragmentSearch is on top with the search title. Tests type into et_search, fire the IME search
 * action and wait. They then inspect the results, the empty, failed and shimmer layouts, toasts,
 * the player service, the favourites database and the intents in AppHost.outside. Offline cases
 * switch the ConnectivityManager shadow and restore the saved NetworkInfo.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentSearch;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchItemFindsStationsThatPlayAndCanBeFavoritedAndShared() {
        MainActivity main = openSearch();
        // The fragment is looked up by the search menu title, which serves as its tag.
        View root = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_search)).getView();
        EditText input = root.findViewById(R.id.et_search);
        View clear = root.findViewById(R.id.bt_clear);
        // The clear button is GONE while the field is empty and shows once it has text.
        assertEquals(View.GONE, clear.getVisibility());
        input.setText("RADIO");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The search action starts the query, and the upper-case "RADIO" still finds three
        // stations.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1500);

        RecyclerView results = root.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(3, results.getAdapter().getItemCount());
        ((ViewGroup) row(results, 1).findViewById(R.id.ripple)).getChildAt(0).performClick();
        AppHost.run(1500);
        // Playing from the results makes the three results the player's list, and row 1 is station
        // id "5".
        assertEquals(3, Constant.item_radio.size());
        assertEquals("5", RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id());
        assertTrue(RadioPlayerService.getInstance().isPlaying());

        PopupMenu popup = overflow(results, 0);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_favorite));
        // Favouriting row 0 stores station id "1" in the database.
        assertTrue(new DatabaseHandler(main).checkFav("1"));
        // Each overflow call clicks the icon again and takes the newest popup, so the share item
        // comes from a fresh menu.
        popup = overflow(results, 0);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_share));
        AppHost.run(100);
        Intent share = AppHost.outside.get(AppHost.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Row 0 is "Stone Valley Radio", and its share text starts with the name and a blank line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Stone Valley Radio\n\n"));
    }

    @Test
    public void emptyInputToastsNoResultShowsEmptyAndOfflineShowsFailed() {
        MainActivity main = openSearch();
        View root = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_search)).getView();
        EditText input = root.findViewById(R.id.et_search);
        // Whitespace-only input counts as empty: a toast asks for input and the empty layout stays
        // hidden.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(500);
        assertEquals(main.getString(R.string.msg_search_input), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.lyt_empty).getVisibility());

        input.setText("no such station");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1500);
        // A query with no match shows the empty layout and hides the list.
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_empty).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.recyclerView).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline, the same search path shows the failed layout instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        input.setText("radio");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_no_network).getVisibility());

        // back online, the next search's results replace the failed layout
        shadowOf(cm).setActiveNetworkInfo(online);
        // The field still holds "radio", so the action repeats that search online.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1500);
        assertEquals(View.GONE, root.findViewById(R.id.lyt_no_network).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void aFailedRequestShowsTheEmptyLayoutWithTheShimmerStopped() {
        // With "status=503" handed to AppHost.start, the search ends with the empty layout visible
        // and the shimmer container GONE.
        MainActivity main = openSearch("status=503");
        View root = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_search)).getView();
        EditText input = root.findViewById(R.id.et_search);
        input.setText("radio");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_empty).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.shimmer_view_container).getVisibility());
    }

    private static MainActivity openSearch() {
        return openSearch("");
    }

    private static MainActivity openSearch(String settings) {
        AppHost.start(settings);
        AppHost.run(2500);
        MainActivity main = AppHost.last(MainActivity.class);
        // Opens search through the options menu item, then waits 300 for the fragment to replace
        // the top of fragment_container.
        shadowOf(main).clickMenuItem(R.id.search);
        AppHost.run(300);
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof FragmentSearch);
        assertEquals(main.getString(R.string.menu_search), main.getSupportActionBar().getTitle().toString());
        return main;
    }

    private static PopupMenu overflow(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.img_overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
