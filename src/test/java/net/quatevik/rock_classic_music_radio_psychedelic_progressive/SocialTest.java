/*
 * Covers the social links page opened from the navigation drawer. openSocial starts the app,
 * waits, runs the drawer_social menu action and checks that FragmentSocial is in
 * fragment_container. One test checks the three links and that clicking one opens ActivityWebView
 * with its title and URL. The other drops the network and fires a refresh through
 * SwipeRefreshLayout's private listener, expecting the failed layout and an empty list.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.ActivityWebView;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentSocial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Test
    public void drawerSocialListsLinksAndOpensOneInTheWebView() {
        MainActivity main = openSocial();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Community", ((TextView) row.findViewById(R.id.txt_social_name)).getText().toString());

        // The click goes to lyt_parent inside the row, not to the row view itself.
        row.findViewById(R.id.lyt_parent).performClick();
        AppHost.run(300);
        ActivityWebView web = AppHost.last(ActivityWebView.class);
        assertEquals("Community", web.getSupportActionBar().getTitle().toString());
        // The WebView shadow records the last loaded URL, which must be the "Community" link.
        assertEquals("https://social.example/rock-radio/community", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void refreshOfflineShowsTheFailedLayout() throws Exception {
        MainActivity main = openSocial();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        // mListener is private in SwipeRefreshLayout, so reflection reads it to trigger a refresh
        // without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.run(2000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_no_network).getVisibility());
        // Both the adapter count and the laid-out children are zero, so the earlier links are
        // gone.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildCount());
    }

    private static MainActivity openSocial() {
        AppHost.start();
        AppHost.run(2500);
        MainActivity main = AppHost.last(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_social, 0);
        AppHost.run(1500);
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof FragmentSocial);
        return main;
    }
}
