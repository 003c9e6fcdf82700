/*
 * Robolectric tests of MainActivity's back handling, each starting the app with the stub's own
 * settings. Back first closes an open drawer, then collapses an expanded player panel, then pops
 * the search or category-detail screen and restores the title. Only when nothing is left to undo
 * does it open the exit dialog, whose three buttons are checked, along with how quitting stops a
 * running player service.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentCategoryDetail;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentSearch;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    /**
     * Set by startMain, which each test calls first.
     */
    private MainActivity main;

    private void startMain() {
        AppHost.start();
        AppHost.run(2000);
        main = AppHost.last(MainActivity.class);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Presses back and lets the app react; the latest dialog may be an earlier one, or null if
     * none has been shown.
     */
    private AlertDialog back() {
        main.onBackPressed();
        AppHost.run(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Robolectric lays the window out but never draws it: draw once the drawer's slide has had its time
    private void settle() {
        // 700 ms lets the drawer's closing slide finish before the draw.
        AppHost.run(700);
        View decor = main.getWindow().getDecorView();
        // Drawing into a bitmap of the decor's size needs a laid-out decor with nonzero width and
        // height.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        AppHost.run(50);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted, such as the dialog's dismissal, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesTheDrawerCollapsesThePlayerAndPopsSearchAndCategory() {
        startMain();
        String title = main.getString(R.string.app_name);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, with the player panel then expanded, so the first back has two
        // things to undo.
        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.lyt_collapse).performClick();
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        back();
        settle();
        // The first back closes only the drawer; the panel stays expanded.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        back();
        // The second back collapses the panel.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        shadowOf(main).clickMenuItem(R.id.search);
        AppHost.run(300);
        assertTrue(shown() instanceof FragmentSearch);
        // Search replaces the shown fragment and sets its own title, which back restores to the
        // app name.
        assertEquals("Search", main.getSupportActionBar().getTitle());
        back();
        assertFalse(shown() instanceof FragmentSearch);
        assertEquals(title, main.getSupportActionBar().getTitle());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppHost.run(300);
        FragmentCategory category = null;
        // The shown fragment holds the tabs, and the category tab is found among its children.
        for (Fragment f : shown().getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentCategory) category = (FragmentCategory) f;
        }
        RecyclerView grid = category.getView().findViewById(R.id.recyclerView);
        ((MaterialRippleLayout) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ripple)).getChildView().performClick();
        AppHost.run(500);
        // Opening the first category shows its detail, titled with the category's name.
        assertTrue(shown() instanceof FragmentCategoryDetail);
        assertEquals("Classic Rock", main.getSupportActionBar().getTitle());
        back();
        assertFalse(shown() instanceof FragmentCategoryDetail);
        assertEquals(title, main.getSupportActionBar().getTitle());
        // None of these back presses reached the exit dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitDialogCancelStaysMinimizeGoesHomeQuitFinishes() {
        startMain();
        AlertDialog dialog = back();
        // With nothing left to undo, back opens the exit dialog showing the message string.
        assertEquals(main.getString(R.string.message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Neutral only dismisses the dialog and keeps the activity.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // Negative sends a home intent, which AppHost collects in outside because it names no
        // component of the app.
        press(back(), DialogInterface.BUTTON_NEGATIVE);
        AppHost.run(50);
        Intent home = AppHost.outside.get(AppHost.outside.size() - 1);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
        // Positive finishes the activity and, with no player running, starts no service.
        press(back(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void quitStopsThePlayerServiceWhenItRuns() {
        startMain();
        // Playing first creates the player service, so quitting must stop it.
        main.findViewById(R.id.img_player_play).performClick();
        AppHost.run(500);
        assertNotNull(RadioPlayerService.getInstance());
        press(back(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Quitting sends the player service a STOP action.
        assertEquals(BuildConfig.APPLICATION_ID + ".action.STOP",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
        // Once AppHost hands the intent over, the service's instance is gone.
        AppHost.run(100);
        assertNull(RadioPlayerService.getInstance());
    }
}
