/*
 * Robolectric tests for favorites, which are stored through DatabaseHandler. They cover the
 * player's star icon, a row's overflow menu, and the Favorite tab, which lists, plays and drops
 * stations as they are set and unset. openMain starts the app and waits for its first load. tab
 * looks up a child fragment of the FragmentTabLayout in fragment_container. overflow taps a row's
 * overflow icon and returns the newest PopupMenu from Robolectric's shadow. The last test checks
 * DatabaseHandler on its own, without an activity.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentFavorite;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentTabLayout;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Test
    public void playerStarTogglesTheFavorite() {
        MainActivity main = openMain();
        ImageView star = main.findViewById(R.id.img_favorite);
        DatabaseHandler db = new DatabaseHandler(main);
        star.performClick();
        assertTrue(db.checkFav("6"));
        assertEquals(R.drawable.ic_star_white, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(db.checkFav("6"));
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());

        // before any station list has loaded (the server fails) it does nothing
        AppHost.start("status=503");
        AppHost.run(2500);
        main = AppHost.last(MainActivity.class);
        main.findViewById(R.id.img_favorite).performClick();
        // The earlier second tap already removed station "6", so any row here would have to come
        // from this tap.
        assertEquals(0, db.getAllData().size());
    }

    /**
     * Adding through the overflow menu makes the station appear on the Favorite tab. Playing it
     * from there loads only the favorites into the player list. Unsetting it empties the list and
     * brings back the empty layout.
     */
    @Test
    public void overflowAddsAndFavoriteTabListsPlaysAndDropsARemovedOne() {
        MainActivity main = openMain();
        View favorites = tab(main, FragmentFavorite.class).getView();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.lyt_no_favorite).getVisibility());

        // Invokes the popup's click listener through the shadow rather than showing the menu and
        // tapping it.
        PopupMenu popup = overflow(tab(main, FragmentRadio.class).getView(), 0);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_favorite));
        assertTrue(new DatabaseHandler(main).checkFav("6"));

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppHost.run(500);
        favorites = tab(main, FragmentFavorite.class).getView();
        // The empty layout is hidden with INVISIBLE, not GONE, when a favorite exists.
        assertEquals(View.INVISIBLE, favorites.findViewById(R.id.lyt_no_favorite).getVisibility());
        RecyclerView list = favorites.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Long Suite FM", ((TextView) row.findViewById(R.id.txt_radio)).getText().toString());
        ((ViewGroup) row.findViewById(R.id.ripple)).getChildAt(0).performClick();
        AppHost.run(1500);
        // Playing from the Favorite tab puts just its one station into Constant.item_radio.
        assertEquals(1, Constant.item_radio.size());
        assertEquals("6", RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id());
        assertTrue(RadioPlayerService.getInstance().isPlaying());

        popup = overflow(favorites, 0);
        // The menu item reads as "unset" because the station is already a favorite.
        assertEquals(main.getString(R.string.option_unset_favorite), popup.getMenu().findItem(R.id.menu_context_favorite).getTitle());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_favorite));
        AppHost.run(500);
        assertFalse(new DatabaseHandler(main).checkFav("6"));
        favorites = tab(main, FragmentFavorite.class).getView();
        assertEquals(0, ((RecyclerView) favorites.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.lyt_no_favorite).getVisibility());
    }

    /**
     * DatabaseHandler keeps at most one row per station id, returns stored fields through
     * getFavRow, and removes rows by id.
     */
    @Test
    public void databaseKeepsOneRowPerStationChecksAndRemoves() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertFalse(db.checkFav("1"));
        ItemRadio one = new ItemRadio("1", "Stone Valley Radio", "station_1.png", "http://radio.example/1/classic_rock/stream/1", "Classic Rock");
        db.AddtoFavorite(one);
        db.AddtoFavorite(new ItemRadio("4", "Kaleidoscope Sound", "station_4.png", "http://radio.example/1/classic_rock/stream/4", "Psychedelic"));
        // Adding station "1" a second time leaves the count at 2, not 3.
        db.AddtoFavorite(one);
        assertTrue(db.checkFav("1"));
        assertEquals(2, db.getAllData().size());
        assertEquals("Psychedelic", db.getFavRow("4").get(0).getCategory_name());

        // An ItemRadio holding only the id is enough for RemoveFav, and it leaves station "4" in
        // place.
        db.RemoveFav(new ItemRadio("1"));
        assertFalse(db.checkFav("1"));
        assertTrue(db.checkFav("4"));
        assertEquals(1, db.getAllData().size());
    }

    private static MainActivity openMain() {
        AppHost.start();
        AppHost.run(2500);
        return AppHost.last(MainActivity.class);
    }

    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Assumes the tab host is the fragment in fragment_container; any other screen on top
        // makes this cast throw.
        FragmentTabLayout host = (FragmentTabLayout) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The row is not scrolled into place, so the position must already be laid out or
     * findViewHolderForAdapterPosition returns null.
     */
    private static PopupMenu overflow(View root, int position) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
