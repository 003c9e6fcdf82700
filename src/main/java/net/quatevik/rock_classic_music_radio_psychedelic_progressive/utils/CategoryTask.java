package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemCategory;

/**
 * Loads the categories of {"MRA": [...]} from the url given to execute. The listener is called on
 * the main thread; onEnd gets "1" and the categories, or "0" and an empty list when the request or
 * the parse fails.
 */
public class CategoryTask extends AsyncTask<String, Void, String> {

    private final CategoryListListener listener;
    /**
     * Filled in doInBackground and read in onPostExecute; an AsyncTask runs only once, so the list
     * is never refilled.
     */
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
        // Runs on the main thread before the background work starts.
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the url; the string returned is handed to onEnd as it is.
        return RadioTask.load(params[0], new TypeToken<ArrayList<ItemCategory>>() {
        }.getType(), arrayList);
    }

    @Override
    protected void onPostExecute(String success) {
        listener.onEnd(success, arrayList);
        super.onPostExecute(success);
    }

}
