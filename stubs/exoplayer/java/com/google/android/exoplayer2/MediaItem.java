// Small replacement for ExoPlayer 2's MediaItem, written from this app's calls: just the URI to play.
package com.google.android.exoplayer2;

public final class MediaItem {

    final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }
}
