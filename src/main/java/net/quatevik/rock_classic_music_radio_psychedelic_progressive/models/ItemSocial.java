package net.quatevik.rock_classic_music_radio_psychedelic_progressive.models;

/**
 * A link of get_social. Gson maps the server's keys name and url onto these fields.
 */
public class ItemSocial {

    /**
     * No setters; values come only from Gson.
     */
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

}
