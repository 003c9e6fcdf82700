package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;

/**
 * App-wide playback state shared by the screens and the player service.
 */
public class Constant {

    // The play queue and the index of the current station in it
    public static ArrayList<ItemRadio> item_radio = new ArrayList<>();
    /**
     * Index into item_radio; move() in the player service wraps it within the list size.
     */
    public static int position = 0;
    // true: a live stream (metadata, sleep timer); false: a track with a duration (seek bar)
    public static Boolean radio_type = true;
    /**
     * Boxed Booleans: a null here throws when unboxed, e.g. by !Constant.radio_type.
     */
    public static Boolean is_playing = false;
    public static Boolean is_app_open = false;
    // Last song title read from the stream
    public static String metadata = "";
    /**
     * Set by the player service while a player exists and cleared when it is released.
     */
    public static SimpleExoPlayer simpleExoPlayer;

}
