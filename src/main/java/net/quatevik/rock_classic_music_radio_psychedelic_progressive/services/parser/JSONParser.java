package net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.parser;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttpClient, so calls reuse its connection pool and threads.
 */
public class JSONParser {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Blocking GET; call it off the main thread. Returns the body, or null when the request fails
     * or the server answers with an error status.
     */
    public static String okHttpGET(String url) {
        // try-with-resources closes the response even when reading the body throws.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;
            return response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

}
