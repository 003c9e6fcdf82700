package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
}
