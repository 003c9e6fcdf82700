// Small replacement for ExoPlayer 2's Player interface, written from this app's calls: the playback
// states and the listener that SimpleExoPlayer reports to (on the main looper).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onMetadata(Metadata metadata) {
        }
    }
}
