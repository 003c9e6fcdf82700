// Small replacement for ExoPlayer 2's SimpleExoPlayer, written from this app's calls. Sound output is
// a device, so nothing is decoded: a daemon thread fetches the stream over HTTP or HTTPS asking for
// ICY metadata, reads the audio bytes and drops them, and hands on the StreamTitle of each metadata
// block. The position is the time spent playing. Every listener callback is posted to the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

public class SimpleExoPlayer implements Player {

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    // The title ends at "';" so that apostrophes inside it are kept
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile MediaItem mediaItem;
    private volatile boolean playWhenReady, playing, released;
    private volatile int state = STATE_IDLE;
    private volatile long bytesRead, contentLength = -1;
    // Guarded by this: the current reading thread and its request, and the position clock
    private Thread loader;
    private Call call;
    private long positionMs, playingSince;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMediaItem(MediaItem item) {
        mediaItem = item;
    }

    public synchronized void prepare() {
        if (released || mediaItem == null || loader != null) return;
        bytesRead = 0;
        contentLength = -1;
        loader = new Thread(this::load, "SimpleExoPlayer");
        loader.setDaemon(true);
        setState(STATE_BUFFERING);
        loader.start();
    }

    public synchronized void play() {
        playWhenReady = true;
        updatePlaying();
        notifyAll();
    }

    /**
     * Pausing also stops the reading thread after its current chunk. ExoPlayer keeps buffering
     * while paused.
     */
    public synchronized void pause() {
        playWhenReady = false;
        updatePlaying();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Closes the connection and ends the reading thread; prepare() starts again. */
    public synchronized void stop() {
        loader = null;
        if (call != null) call.cancel();
        call = null;
        notifyAll();
        setState(STATE_IDLE);
    }

    /** Like stop(), and no callback is delivered afterwards. */
    public synchronized void release() {
        if (released) return;
        stop();
        released = true;
    }

    /**
     * Only the position clock moves. ExoPlayer would also seek within the media itself.
     */
    public synchronized void seekTo(long positionMs) {
        this.positionMs = positionMs;
        playingSince = SystemClock.elapsedRealtime();
    }

    public synchronized long getCurrentPosition() {
        return positionMs + (playing ? SystemClock.elapsedRealtime() - playingSince : 0);
    }

    /** Bytes read against Content-Length; 0 for a stream of unknown length. */
    public int getBufferedPercentage() {
        long length = contentLength;
        return length > 0 ? (int) Math.min(100, bytesRead * 100 / length) : 0;
    }

    private void load() {
        Thread me = Thread.currentThread();
        try {
            Call c;
            synchronized (this) {
                if (loader != me) return;
                c = call = CLIENT.newCall(new Request.Builder().url(mediaItem.uri).header("Icy-MetaData", "1").build());
            }
            try (Response response = c.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                contentLength = response.body().contentLength();
                BufferedSource in = response.body().source();
                // Every metaInt audio bytes comes a length byte (x16) and that many bytes of metadata
                int metaInt = Integer.parseInt(response.header("icy-metaint", "0").trim());
                int untilMeta = metaInt;
                byte[] buffer = new byte[8192];
                while (true) {
                    int n = in.read(buffer, 0, metaInt > 0 ? Math.min(buffer.length, untilMeta) : buffer.length);
                    if (n < 0) break;
                    bytesRead += n;
                    String title = null;
                    if (metaInt > 0 && (untilMeta -= n) == 0) {
                        int length = (in.readByte() & 0xff) * 16;
                        Matcher m = STREAM_TITLE.matcher(in.readString(length, StandardCharsets.UTF_8));
                        if (m.find()) title = m.group(1);
                        bytesRead += 1 + length;
                        untilMeta = metaInt;
                    }
                    synchronized (this) {
                        if (loader != me) return;
                        if (state == STATE_BUFFERING) setState(STATE_READY);
                        // A title is handed on when its bytes are played, so not while paused
                        while (!playWhenReady && loader == me) wait();
                        if (loader != me) return;
                        if (title != null) {
                            Metadata metadata = new Metadata(new IcyInfo(title));
                            post(l -> l.onMetadata(metadata));
                        }
                    }
                }
            }
            end(me, STATE_ENDED);
        } catch (EOFException e) {
            end(me, STATE_ENDED);
        } catch (Exception e) {
            // A failed load just falls back to STATE_IDLE with no error event. ExoPlayer would
            // report the error to onPlayerError.
            end(me, STATE_IDLE);
        }
    }

    private synchronized void end(Thread me, int endState) {
        if (loader != me) return;
        loader = null;
        call = null;
        setState(endState);
    }

    // Callers hold the lock, so events are posted in the order they happen
    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        post(l -> l.onPlaybackStateChanged(newState));
        updatePlaying();
    }

    private void updatePlaying() {
        boolean now = playWhenReady && state == STATE_READY;
        if (now == playing) return;
        long time = SystemClock.elapsedRealtime();
        if (now) playingSince = time;
        else positionMs += time - playingSince;
        playing = now;
        post(l -> l.onIsPlayingChanged(now));
    }

    private void post(Consumer<Listener> event) {
        handler.post(() -> {
            if (!released) for (Listener l : listeners) event.accept(l);
        });
    }
}
