package net.quatevik.rock_classic_music_radio_psychedelic_progressive.models;

/**
 * A category of stations. Gson maps the server's JSON onto these fields by name.
 */
public class ItemCategory {

    /**
     * Field names must match the server's JSON keys; renaming one leaves it null after parsing.
     */
    private String cid;
    private String category_name;
    private String category_image;
    private String radio_count;

    public String getCid() {
        return cid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public String getRadio_count() {
        return radio_count;
    }

}
