package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

/**
 * Loads the featured stations: the same request and parse as RadioTask, under its own name.
 */
public class FeaturedTask extends RadioTask {

    /**
     * The same listener contract as RadioTask: onStart before the request, and onEnd after it.
     */
    public FeaturedTask(RadioListListener listener) {
        super(listener);
    }

}
