/*
 * Plays a station with ExoPlayer through one static instance. A caller first calls createInstance
 * and initialize with a context and a station, then starts the service with an action.
 * onStartCommand, on whichever Service object the system created, forwards PLAY, TOGGLE_PLAYPAUSE,
 * NEXT, PREVIOUS and STOP to that static instance. Player events go back to the stored context
 * only when it is a MainActivity. The live player, the song title, and the queue position used by
 * next and previous are kept in Constant for the screens.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;

/**
 * Plays the chosen station and reports to the MainActivity it was handed. The app keeps one
 * instance (createInstance / getInstance); the Service object that the system creates for each
 * action acts through that instance.
 */
public class RadioPlayerService extends Service {

    /**
     * Each action string is this prefix followed by PLAY, TOGGLE_PLAYPAUSE, NEXT, PREVIOUS or
     * STOP; any other action matches no branch.
     */
    private static final String ACTION = "net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.";
    private static RadioPlayerService service;

    private Context context;
    private ItemRadio station;
    private SimpleExoPlayer player;

    public static RadioPlayerService createInstance() {
        // Repeated calls return the same object until STOP sets the field back to null.
        if (service == null) service = new RadioPlayerService();
        return service;
    }

    public static RadioPlayerService getInstance() {
        return service;
    }

    public static void initNewContext(Context context) {
        // Re-points the event callbacks to a new context. Before createInstance, or after STOP,
        // there is no instance and the call does nothing.
        if (service != null) service.context = context;
    }

    public void initialize(Context context, ItemRadio station) {
        this.context = context;
        this.station = station;
    }

    public ItemRadio getPlayingRadioStation() {
        return station;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RadioPlayerService s = service;
        // A null intent or action becomes "", which matches no action, so the call returns with
        // nothing done, unless there is no instance.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        if (s == null) {
            // With no instance, for example after STOP, this Service object stops itself.
            stopSelf();
        } else if (action.equals(ACTION + "PLAY")) {
            s.play();
        } else if (action.equals(ACTION + "TOGGLE_PLAYPAUSE")) {
            s.togglePlayPause();
        } else if (action.equals(ACTION + "NEXT") || action.equals(ACTION + "PREVIOUS")) {
            // NEXT moves by +1 and PREVIOUS by -1 through the queue.
            s.move(action.equals(ACTION + "NEXT") ? 1 : -1);
        } else if (action.equals(ACTION + "STOP")) {
            s.releasePlayer();
            MainActivity activity = s.activity();
            if (activity != null) {
                activity.setBuffer(false);
                activity.changePlayPause(false);
            }
            // Clears the instance after releasing the player and resetting the UI, so the next
            // createInstance builds a new object.
            service = null;
            stopSelf();
        }
        // START_NOT_STICKY means the system will not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void play() {
        // Releasing first means at most one player is alive. Clearing the title means the previous
        // station's song name is not carried over.
        releasePlayer();
        Constant.metadata = "";
        player = new SimpleExoPlayer.Builder(context).build();
        // The screens read this shared reference; releasePlayer sets it back to null.
        Constant.simpleExoPlayer = player;
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                MainActivity activity = activity();
                // The buffering indicator is on only in STATE_BUFFERING and off in every other
                // state.
                if (activity != null) activity.setBuffer(state == Player.STATE_BUFFERING);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                MainActivity activity = activity();
                if (activity == null) return;
                activity.changePlayPause(isPlaying);
                // The seek bar is updated only for tracks (radio_type false), when playback
                // starts.
                if (isPlaying && !Constant.radio_type) activity.seekBarUpdate();
            }

            @Override
            public void onMetadata(Metadata metadata) {
                MainActivity activity = activity();
                // Only IcyInfo entries are forwarded, each of their titles in turn; other metadata
                // types are skipped.
                for (int i = 0; i < metadata.length(); i++) {
                    if (activity != null && metadata.get(i) instanceof IcyInfo) {
                        activity.changeSongName(((IcyInfo) metadata.get(i)).title);
                    }
                }
            }
        });
        // station must already be set, by initialize or move, before PLAY is handled.
        player.setMediaItem(MediaItem.fromUri(station.getRadio_url()));
        player.prepare();
        player.play();
    }

    private void togglePlayPause() {
        // A player that ended or failed (or none yet) starts the station again
        if (player == null || player.getPlaybackState() == Player.STATE_IDLE || player.getPlaybackState() == Player.STATE_ENDED) {
            play();
        } else if (player.getPlayWhenReady()) {
            player.pause();
        } else {
            player.play();
        }
    }

    // Moves through the play list, wrapping at both ends, and plays that station
    private void move(int step) {
        int size = Constant.item_radio.size();
        // An empty queue leaves the position and the station as they were.
        if (size == 0) return;
        // Double modulo wraps negative values too: with size 5, position 0 and step -1 it gives
        // ((-1 % 5) + 5) % 5 = 4; position 4 with step +1 gives 0.
        Constant.position = ((Constant.position + step) % size + size) % size;
        station = Constant.item_radio.get(Constant.position);
        play();
    }

    private void releasePlayer() {
        if (player != null) {
            // After release the player cannot be reused. Nulling both references makes isPlaying
            // false and shows the screens that there is no player.
            player.stop();
            player.release();
            player = null;
            Constant.simpleExoPlayer = null;
        }
    }

    private MainActivity activity() {
        // Any other context, or none, gives null, and callers then skip their UI updates.
        return context instanceof MainActivity ? (MainActivity) context : null;
    }
}
