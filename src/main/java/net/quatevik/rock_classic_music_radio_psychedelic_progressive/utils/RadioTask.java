package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.parser.JSONParser;

import org.json.JSONObject;

/**
 * Loads the stations of {"MRA": [...]} from the url given to execute. The listener is called on
 * the main thread; onEnd gets "1" and the stations, or "0" and an empty list when the request or
 * the parse fails.
 */
public class RadioTask extends AsyncTask<String, Void, String> {

    private final RadioListListener listener;
    /**
     * This list is filled on the worker thread and read by onPostExecute on the main thread. The
     * listener receives this list itself.
     */
    private final ArrayList<ItemRadio> arrayList = new ArrayList<>();

    public interface RadioListListener {
        void onStart();

        void onEnd(String success, ArrayList<ItemRadio> arrayList);
    }

    public RadioTask(RadioListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the thread that calls execute, before the worker starts.
        listener.onStart();
        super.onPreExecute();
    }

    /**
     * execute must be given a url. Without one, params[0] throws ArrayIndexOutOfBoundsException on
     * the worker thread.
     */
    @Override
    protected String doInBackground(String... params) {
        // Gson maps every field of ItemRadio, the duration of tracks too
        return load(params[0], new TypeToken<ArrayList<ItemRadio>>() {
        }.getType(), arrayList);
    }

    // Fetches url and adds the items of its "MRA" array to list: "1", or "0" with list empty
    static <T> String load(String url, Type type, ArrayList<T> list) {
        String json = JSONParser.okHttpGET(url);
        // When there is no body, this returns "0" and leaves list untouched, which is empty for a
        // new task.
        if (json == null) return "0";
        try {
            String array = new JSONObject(json).getJSONArray("MRA").toString();
            // fromJson completes before addAll runs, so a malformed array adds nothing. A null
            // result makes addAll throw, which ends in the catch.
            list.addAll(new Gson().<ArrayList<T>>fromJson(array, type));
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // The clear keeps "0" paired with an empty list whatever step failed.
            list.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        listener.onEnd(success, arrayList);
        super.onPostExecute(success);
    }

}
