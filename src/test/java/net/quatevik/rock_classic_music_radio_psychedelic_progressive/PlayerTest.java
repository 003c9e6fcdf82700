/*
 * Drives the main screen's player through Robolectric. Each test starts the app with AppHost and
 * waits with AppHost.run, then picks a station from the Recent list or uses the player controls.
 * It then checks the mini player's station name, play icon, equalizer, metadata and cover. Helpers
 * find the Recent RecyclerView by its adapter, read text and the play button's icon resource, and
 * bundle the now-playing checks. Tests also read shared static state such as Constant.position and
 * Constant.simpleExoPlayer, and the intents recorded in AppHost.outside.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedDrawable;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import es.claucookie.miniequalizerlibrary.EqualizerView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    // Recent order: 6,4,9,2,7,8,3,5,1
    private static final String[] RECENT = {"Long Suite FM", "Kaleidoscope Sound", "Delta Crossroads FM",
            "Amber Wave FM", "Odd Meter Radio", "Slow Train Blues", "Night Owl Rock", "Velvet Haze Radio", "Stone Valley Radio"};

    /**
     * Lets AppHost.run(2000) carry start-up and the list loads through before taking the newest
     * MainActivity, so the Recent rows exist when a test clicks them.
     */
    private static MainActivity open() {
        AppHost.start();
        AppHost.run(2000);
        return AppHost.last(MainActivity.class);
    }

    // A recent row's click goes to the child of its ripple layout
    private static void clickRecent(MainActivity main, int position) {
        // The list is found through its adapter rather than an id.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        RecyclerView list = find(main.getWindow().getDecorView());
        ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick();
    }

    /**
     * Depth-first walk of the view tree that returns the first RecyclerView whose adapter is the
     * very instance held in FragmentRadio.adapterRadio, compared by identity; it returns null when
     * no view matches.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == FragmentRadio.adapterRadio) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The Robolectric shadow gives the drawable resource id the play button's current image was
     * created from, which tells ic_pause_white from ic_play_arrow_white.
     */
    private static int icon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.img_player_play)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks the three signs of playback together: the station name, the pause icon on the toggle
     * and a running equalizer animation.
     */
    private static void assertPlaying(MainActivity main, String name) {
        assertEquals(name, text(main, R.id.txt_radio_name));
        assertEquals(R.drawable.ic_pause_white, icon(main));
        assertTrue(((EqualizerView) main.findViewById(R.id.equalizer_view)).isAnimating());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps hold their pixels only in native graphics
    public void clickOnARecentStationPlaysItWithTheStreamTitleAndTogglesPause() {
        MainActivity main = open();
        clickRecent(main, 1);
        // Started without the host's idling, so that the player's reports can be run one by one
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is created by hand and onStartCommand is called with start id 1, so its
        // reports wait on the main looper until the loop below steps it.
        Robolectric.buildService(RadioPlayerService.class, play).create().get().onStartCommand(play, 0, 1);
        // Steps up to 50 main-looper tasks one at a time and stops as soon as the collapse spinner
        // shows; this catches the loading state that a full idle would pass straight through.
        boolean spinner = false;
        for (int i = 0; i < 50 && !spinner; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            spinner = main.findViewById(R.id.progress_bar_collapse).getVisibility() == View.VISIBLE;
        }
        assertTrue(spinner);

        // Once the remaining reports run, the spinner is INVISIBLE rather than GONE, and row 1 of
        // the Recent order (station 4) is playing.
        AppHost.run(1500);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progress_bar_collapse).getVisibility());
        assertPlaying(main, "Kaleidoscope Sound");
        // The message argument prints the actual metadata when it is none of the three titles.
        assertTrue(text(main, R.id.txt_metadata), Arrays.asList("Prism Garden", "Tangerine Cloud", "Mirror Fields").contains(text(main, R.id.txt_metadata)));
        // The mini player's cover is station 4's image, which the stub server fills with one colour
        Drawable cover = ((ImageView) main.findViewById(R.id.img_cover_small)).getDrawable();
        // Samples one pixel of the rounded cover bitmap; any point works because the image is a
        // single colour.
        int colour = ((RoundedDrawable) cover).getSourceBitmap().getPixel(10, 10);
        // The expected colour is built from the file name: the hue is floorMod of
        // "station_4.png".hashCode() by 360, divided by 360 into 0..1, with saturation 0.5 and
        // brightness 0.8, then packed to an RGB int.
        assertEquals(java.awt.Color.getHSBColor(Math.floorMod("station_4.png".hashCode(), 360) / 360f, 0.5f, 0.8f).getRGB(), colour);

        // Pressing the toggle while playing pauses: the play icon returns, the equalizer stops and
        // the metadata line reads "Psychedelic".
        main.findViewById(R.id.img_player_play).performClick();
        AppHost.run(300);
        assertEquals(R.drawable.ic_play_arrow_white, icon(main));
        assertFalse(((EqualizerView) main.findViewById(R.id.equalizer_view)).isAnimating());
        assertEquals("Psychedelic", text(main, R.id.txt_metadata));

        // A second press resumes the same station, so every check in assertPlaying holds again.
        main.findViewById(R.id.img_player_play).performClick();
        AppHost.run(300);
        assertPlaying(main, "Kaleidoscope Sound");
    }

    @Test
    public void playWithoutNetworkOrWithoutAStationShowsAToast() {
        // Keeps the current NetworkInfo so it can be put back for the second half of the test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        AppHost.start();
        // The network is dropped after start but before AppHost.run, so the play press below meets
        // an offline device.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.run(1500);
        MainActivity main = AppHost.last(MainActivity.class);
        main.findViewById(R.id.img_player_play).performClick();
        assertEquals(main.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());

        // Back online with no station chosen, the same button gives the no_radio_selected toast
        // instead.
        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.img_player_play).performClick();
        assertEquals(main.getString(R.string.no_radio_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAndPreviousMoveThroughTheListWrappingAtBothEnds() {
        MainActivity main = open();
        // Starts on the last of the nine rows, index 8, so next must wrap from 8 to 0; previous
        // then wraps from 0 to 8 and moves from 8 to 7.
        clickRecent(main, 8);
        AppHost.run(1000);
        main.findViewById(R.id.img_player_next).performClick();
        AppHost.run(1000);
        assertEquals(0, Constant.position);
        assertPlaying(main, RECENT[0]);

        main.findViewById(R.id.img_player_previous).performClick();
        AppHost.run(1000);
        assertPlaying(main, RECENT[8]);
        main.findViewById(R.id.img_player_previous).performClick();
        AppHost.run(1000);
        assertPlaying(main, RECENT[7]);
    }

    @Test
    public void shareButtonSendsTheStationName() {
        MainActivity main = open();
        clickRecent(main, 3);
        main.findViewById(R.id.img_share).performClick();
        AppHost.run(0);
        // The share intent is the newest entry AppHost.outside recorded.
        Intent share = AppHost.outside.get(AppHost.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(RECENT[3]));
    }

    @Test
    public void volumeBarSetsTheMusicStreamVolume() {
        MainActivity main = open();
        AudioManager am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        main.findViewById(R.id.img_volume).performClick();
        // The volume bar sits in a popup window rather than the activity, so it is reached through
        // the application's latest popup.
        SeekBar bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.seek_bar_volume);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(am.getStreamVolume(AudioManager.STREAM_MUSIC), bar.getProgress());
        // Picks a target that differs from the current progress (3 becomes 5, anything else
        // becomes 3), so the last assertion proves the bar changed the stream volume.
        int volume = bar.getProgress() == 3 ? 5 : 3;
        bar.setProgress(volume);
        assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void trackModeShowsAndMovesTheSeekBarAndSeeks() {
        MainActivity main = open();
        // After clickPlay(0, false) starts item 0, the song seek bar shows and the total reads
        // 03:25, which is 205 s.
        main.clickPlay(0, false);
        AppHost.run(1500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_song_seek_bar).getVisibility());
        assertEquals("03:25", text(main, R.id.txt_total_duration));
        String elapsed = text(main, R.id.txt_song_duration);
        AppHost.run(1000);
        assertNotEquals(elapsed, text(main, R.id.txt_song_duration));

        SeekBar bar = main.findViewById(R.id.seek_bar_song);
        bar.setProgress(50);
        // The seek is triggered by calling onStopTrackingTouch on the listener the shadow holds,
        // as releasing a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 50 is half of 205 000 ms, so the player must be at 102 500 ms (01:42.5) or
        // later.
        assertTrue(Constant.simpleExoPlayer.getCurrentPosition() >= 102500);
        AppHost.run(1100);
        // About 1.1 s later the bar has not moved back and the elapsed label reads 01:4x, close to
        // 01:43.
        assertTrue(bar.getProgress() >= 50);
        assertTrue(text(main, R.id.txt_song_duration).startsWith("01:4"));
    }
}
