/*
 * Holds one station's fields behind getters. One constructor sets only the id; the other sets the
 * five fields that DatabaseHandler stores and reads back.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.models;

/**
 * A radio station. Gson maps the server's JSON onto these fields by name; duration ("mm:ss") is
 * only set for tracks.
 */
public class ItemRadio {

    private String radio_id;
    private String radio_name;
    private String radio_image;
    private String radio_url;
    private String category_name;
    private String duration;

    /**
     * Every field except the id stays null, so the getters for name, image, URL and category
     * return null.
     */
    public ItemRadio(String radio_id) {
        this.radio_id = radio_id;
    }

    /**
     * duration is not set here, so stations built this way report a null duration.
     */
    public ItemRadio(String radio_id, String radio_name, String radio_image, String radio_url, String category_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_image = radio_image;
        this.radio_url = radio_url;
        this.category_name = category_name;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    /**
     * Null for any object built by the constructors, since neither of them sets it.
     */
    public String getDuration() {
        return duration;
    }

}
