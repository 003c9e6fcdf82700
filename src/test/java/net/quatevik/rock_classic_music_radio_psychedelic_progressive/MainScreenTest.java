/*
 * Robolectric tests for MainActivity's first screen and how it reacts to settings and intents.
 * startMain hands a settings string to AppHost.start, waits for loading, and returns the newest
 * MainActivity. The tests cover the tabs, the drawer button, the package-name check dialog, theme
 * switching through the options menu, and a notification intent that opens ActivityWebView.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.ActivityWebView;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application context, used to read strings and colors and to start activities from
     * outside MainActivity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static MainActivity startMain(String settings) {
        AppHost.start(settings);
        AppHost.run(2000);
        return AppHost.last(MainActivity.class);
    }

    /**
     * A normal start shows no dialog, three tabs, and the first recent station's name in the
     * player. The settings item is visible, and the toolbar's navigation button opens the drawer.
     */
    @Test
    public void mainScreenShowsDrawerTabsAndTheFirstRecentStation() {
        MainActivity main = startMain("");
        assertNull(ShadowDialog.getLatestDialog());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Category", tabs.getTabAt(1).getText());
        assertEquals("Favorite", tabs.getTabAt(2).getText());
        assertEquals("Long Suite FM", ((TextView) main.findViewById(R.id.txt_radio_name)).getText().toString());
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        assertTrue(navigation.getMenu().findItem(R.id.drawer_settings).isVisible());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Taps every ImageButton in the toolbar; one of them is the navigation button that opens
        // the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        AppHost.run(700);
        View decor = main.getWindow().getDecorView();
        // Robolectric lays the window out but never draws it: draw once the drawer's slide has had its time
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        AppHost.run(50);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /**
     * If the server's settings lack the package name, a dialog with msg_validate appears. Back
     * does not dismiss it, and only its positive button finishes the activity.
     */
    @Test
    public void packageCheckRefusesWhenTheServerGaveNoPackageName() {
        MainActivity main = startMain("drop=package_name");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.msg_validate), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog stays open after back, so it cannot be cancelled that way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertTrue(main.isFinishing());
    }

    /**
     * Theme 1 from the options menu is saved and the activity is recreated. The new instance uses
     * the dark window background and white text for the station name.
     */
    @Test
    public void themeItemRecreatesTheActivityInTheChosenTheme() {
        MainActivity main = startMain("");
        shadowOf(main).clickMenuItem(R.id.theme);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 (id 1) in the theme list; the assert below expects ThemePref to store 1.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(500);
        assertEquals(1, new ThemePref(context).getCurrentTheme());
        assertTrue(main.isFinishing());
        MainActivity recreated = AppHost.last(MainActivity.class);
        assertNotSame(main, recreated);
        TypedValue background = new TypedValue();
        recreated.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(ContextCompat.getColor(context, R.color.colorBackgroundDark), background.data);
        assertEquals(ContextCompat.getColor(context, R.color.white), ((TextView) recreated.findViewById(R.id.txt_radio_name)).getCurrentTextColor());
    }

    /**
     * An intent carrying nid, cat_name and external_link opens ActivityWebView, titled with
     * cat_name and loading the link. nid is put as a long, 0L.
     */
    @Test
    public void notificationWithAPageOpensItInTheWebView() {
        startMain("");
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("nid", 0L).putExtra("cat_name", "Station news").putExtra("external_link", "https://radio.example/news"));
        AppHost.run(500);
        ActivityWebView web = AppHost.last(ActivityWebView.class);
        assertEquals("Station news", web.getSupportActionBar().getTitle());
        assertEquals("https://radio.example/news", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
