package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.parser.JSONParser;

import org.json.JSONObject;

/**
 * Loads the categories of {"MRA": [...]} from the url given to execute. The listener is called on
 * the main thread; onEnd gets "1" and the categories, or "0" and an empty list when the request or
 * the parse fails.
 */
public class CategoryTask extends AsyncTask<String, Void, String> {

    private final CategoryListListener listener;
    private final ArrayList<ItemCategory> arrayList = new ArrayList<>();

    public interface CategoryListListener {
        void onStart();

        void onEnd(String success, ArrayList<ItemCategory> arrayList);
    }

    public CategoryTask(CategoryListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String json = JSONParser.okHttpGET(params[0]);
        if (json == null) return "0";
        try {
            String array = new JSONObject(json).getJSONArray("MRA").toString();
            arrayList.addAll(new Gson().fromJson(array, new TypeToken<ArrayList<ItemCategory>>() {
            }.getType()));
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            arrayList.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        listener.onEnd(success, arrayList);
        super.onPostExecute(success);
    }

}
