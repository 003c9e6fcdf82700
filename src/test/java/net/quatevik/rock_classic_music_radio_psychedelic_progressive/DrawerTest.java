/*
 * Robolectric tests for the navigation drawer of MainActivity and the settings screen it opens.
 * startMain stores the started activity in main. tap opens the drawer without animation and fires
 * a menu item by id, just as a user's selection would. Intents leaving the app are read back from
 * AppHost.outside, and dialogs and toasts come from Robolectric's shadows. Permission checks first
 * see a request for READ_PHONE_STATE and then, once the shadow application grants it, a
 * "Permission already granted" toast.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentSettings;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentSocial;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentTabLayout;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static final String STORE = "play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startMain; every test calls startMain before using it.
     */
    private MainActivity main;

    private void startMain() {
        AppHost.start();
        AppHost.run(2000);
        main = AppHost.last(MainActivity.class);
    }

    // Opens the drawer and taps one of its items
    private void tap(int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens without animation, so the menu action runs on an already open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        AppHost.run(100);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the newest intent recorded in AppHost.outside. It throws IndexOutOfBoundsException
     * if nothing has been sent out yet.
     */
    private Intent lastOutside() {
        return AppHost.outside.get(AppHost.outside.size() - 1);
    }

    /**
     * The settings screen shows "Light" as the current theme. Its buttons open the privacy dialog,
     * send the market and more-apps links, and request or report the phone-state permission.
     * Picking theme 2 saves it and recreates MainActivity.
     */
    @Test
    public void settingsItemOpensTheSettingsScreen() {
        startMain();
        tap(R.id.drawer_settings);
        AppHost.run(1500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSettings);
        assertEquals("Settings", main.getSupportActionBar().getTitle());
        assertEquals("Light", ((TextView) main.findViewById(R.id.txt_current_theme)).getText().toString());
        main.findViewById(R.id.btn_privacy_policy).performClick();
        assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("This app plays internet radio streams."));
        main.findViewById(R.id.btn_rate).performClick();
        AppHost.run(50);
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, lastOutside().getDataString());
        main.findViewById(R.id.btn_more).performClick();
        AppHost.run(50);
        assertEquals(main.getString(R.string.play_more_apps), lastOutside().getDataString());
        main.findViewById(R.id.btn_permission).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.findViewById(R.id.btn_permission).performClick();
        assertEquals("Permission already granted", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btn_switch_theme).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects list position 2 (id 2) in the theme choices; the assert below expects ThemePref
        // to store that same index.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        assertEquals(2, new ThemePref(app).getCurrentTheme());
        // Confirming the theme recreates the activity, so the newest MainActivity is a different
        // instance.
        assertNotSame(main, AppHost.last(MainActivity.class));
    }

    /**
     * Choosing About closes the drawer and shows the app version. The privacy item shows its
     * dialog. The permission item's confirm button requests READ_PHONE_STATE, or shows a toast
     * once it is granted.
     */
    @Test
    public void drawerDialogsShowVersionPrivacyPolicyAndAskForThePermission() {
        startMain();
        tap(R.id.drawer_about);
        AppHost.run(700);
        View decor = main.getWindow().getDecorView();
        // Robolectric lays the window out but never draws it: draw once the drawer's slide has had its time
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        AppHost.run(50);
        // The closing slide only finishes once the decor view is drawn, so this assert depends on
        // the draw call above.
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 7.1.1", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
        tap(R.id.drawer_privacy);
        assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).contains("collects no personal data."));
        tap(R.id.drawer_permission);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(R.id.drawer_permission);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertEquals("Permission already granted", ShadowToast.getTextOfLatestToast());
    }

    /**
     * More-apps and rate send view intents, and share sends ACTION_SEND whose text ends with the
     * store's https address.
     */
    @Test
    public void drawerLinksGoToTheStoreOrShareTheApp() {
        startMain();
        tap(R.id.drawer_more);
        assertEquals(main.getString(R.string.play_more_apps), lastOutside().getDataString());
        tap(R.id.drawer_share);
        assertEquals(Intent.ACTION_SEND, lastOutside().getAction());
        assertTrue(lastOutside().getStringExtra(Intent.EXTRA_TEXT).endsWith("https://" + STORE));
        tap(R.id.drawer_rate);
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, lastOutside().getDataString());
        // No market app: only a browser takes the store's web page
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser only for the http form of the store address; the market intent still
        // resolves to nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + STORE)), browser);
        // With activity checking on, starting an intent that no activity resolves fails. Rate then
        // falls back to the http store address, as the assert below shows.
        shadowOf(app).checkActivities(true);
        tap(R.id.drawer_rate);
        assertEquals("http://" + STORE, lastOutside().getDataString());
    }

    /**
     * Social replaces the tab host and sets its title. Recent puts FragmentTabLayout back, shows
     * the tab bar again and restores the main title.
     */
    @Test
    public void drawerSwitchesBetweenSocialAndTheTabHost() {
        startMain();
        tap(R.id.drawer_social);
        AppHost.run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSocial);
        assertEquals("Social", main.getSupportActionBar().getTitle());
        tap(R.id.drawer_recent);
        AppHost.run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentTabLayout);
        assertTrue(main.findViewById(R.id.tab_layout).isShown());
        assertEquals("Rock Classic Radio", main.getSupportActionBar().getTitle());
    }
}
