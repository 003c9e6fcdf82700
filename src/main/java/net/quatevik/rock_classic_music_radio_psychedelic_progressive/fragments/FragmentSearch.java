/*
 * Shows a search screen that queries a remote radio API, lists the matching stations and shows
 * interstitial ads after some station clicks. The keyboard's search action or a retry button runs
 * searchAction, which after 250 ms starts RadioTask to fetch JSON off the main thread, fill
 * itemRadios and hand that list to a new AdapterRadio. setEmpty and showRefresh choose which of
 * the shimmer, list and empty layouts is visible from the size of itemRadios. Tapping a station
 * copies the results into Constant.item_radio, asks MainActivity to play it, then goes through
 * showInterstitialAdNetwork, which uses counter and the ad objects preloaded by loadAdNetwork. The
 * overflow menu adds or removes a favorite through DatabaseHandler, or shares the station.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters.AdapterRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.parser.JSONParser;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.DatabaseHandler;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.SharedPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSearch extends Fragment {

    /**
     * Set in onAttach and used by setupToolbar and onActivityCreated, so it is non-null for the
     * whole view lifetime.
     */
    private MainActivity mainActivity;
    private EditText et_search;
    private ImageButton bt_clear;
    /**
     * Title of the favorite item in the most recently opened popup; the menu click handler
     * compares it with the two option strings to decide between adding and removing.
     */
    private CharSequence charSequence = null;
    /**
     * Progress overlay shown 300 ms before an interstitial; the AdMob and Facebook callbacks hide
     * it, and the StartApp and Unity paths hide it just before showing.
     */
    View view_progress;
    SharedPref sharedPref;
    Tools tools;
    ThemePref themePref;
    private AdsPref adsPref;
    /**
     * Null until a load succeeds, and null again once the ad is shown or a load fails; the AdMob
     * branch counts clicks only while this is non-null.
     */
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    /**
     * Created anew on each overflow click, before any item of that popup can be clicked.
     */
    private DatabaseHandler databaseHandler;
    private StartAppAd startAppAd;
    private Toolbar toolbar;
    // Counts item clicks; an interstitial is shown when it reaches the configured interval
    int counter = 1;
    ArrayList<ItemRadio> itemRadios;
    AdapterRadio adapterRadio;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    RecyclerView recyclerView;
    ShimmerFrameLayout lyt_shimmer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other host makes this cast throw a
        // ClassCastException.
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // AdsPref and ThemePref are created before setupToolbar, loadAdNetwork and themeColor run,
        // because those methods read them.
        adsPref = new AdsPref(getActivity());
        themePref = new ThemePref(getActivity());
        view_progress = view.findViewById(R.id.view_progress);

        this.toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();
        // Preloading here lets an ad be ready by the first station click, since the show path only
        // counts clicks once an ad has loaded.
        loadAdNetwork();

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);

        et_search = view.findViewById(R.id.et_search);
        // Together with showKeyboard at the end of this method, the screen opens ready for typing.
        et_search.requestFocus();
        et_search.setFocusable(true);

        bt_clear = view.findViewById(R.id.bt_clear);
        // Hidden at first because the field starts empty; from then on the text watcher controls
        // it.
        bt_clear.setVisibility(View.GONE);
        et_search.addTextChangedListener(textWatcher);
        // Setting empty text fires textWatcher, which hides the clear button again.
        bt_clear.setOnClickListener( view1 -> et_search.setText(""));

        // Only the search action is consumed by returning true; any other action returns false and
        // keeps the default editor behavior.
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId ==  EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(getActivity());
                searchAction();
                return true;
            }
            return false;
        });

        // sharedPref is created only when attached, while tools is always created because
        // searchAction needs its network check.
        if (getActivity() != null) sharedPref = new SharedPref(getActivity());
        tools = new Tools(getActivity());

        itemRadios = new ArrayList<>();
        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);
        recyclerView = view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Both retry buttons re-run the search with whatever text is in the field at the time of
        // the click.
        btn_empty_retry.setOnClickListener(v -> searchAction() );
        btn_failed_retry.setOnClickListener(v -> searchAction());

        themeColor();
        showKeyboard(getActivity());
        // The shimmer stays off until a search starts, so the screen opens blank.
        showRefresh(false);

        return view;
    }

    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is trimmed, so input of only spaces, such as "   ", hides the clear button
            // just as empty input does.
            if (s.toString().trim().length() == 0) bt_clear.setVisibility(View.GONE);
            else bt_clear.setVisibility(View.VISIBLE);
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Offline, only the failure layout is shown and no request is made; online with blank input, a
     * toast asks for text; otherwise the search request is scheduled.
     */
    private void searchAction() {
        if (tools.isNetworkAvailable()) {
            String search = et_search.getText().toString().trim();
            if (!search.equals("")) {
                // Handler() binds to the calling thread's looper, the main thread here. Uri.encode
                // percent-encodes the query, so "pink floyd" is sent as "pink%20floyd".
                new Handler().postDelayed(() -> new RadioTask().execute("https://radio.example/services/api.php?search=" + Uri.encode(search) + "&api_key=YOUR_API_KEY"), 250);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_search_input), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The list and the other layouts are left as they were; only the failure layout is
            // made visible.
            lyt_failed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch the views, while
     * doInBackground only performs the HTTP GET.
     */
    private class RadioTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Results are cleared before the request, so a failed or empty search never shows
            // stale stations, nor the layouts of an earlier search.
            itemRadios.clear();
            lyt_empty.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.GONE);
            showRefresh(true);
            recyclerView.setVisibility(View.GONE);
        }
        @Override
        protected String doInBackground(String... params) {
            // The response body is passed as the result to onPostExecute.
            return JSONParser.okHttpGET(params[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has been detached by the time the response arrives, the result is
            // dropped and no view is touched.
            if (getActivity() != null) {
                // Null or empty responses go to setEmpty, which stops the shimmer and shows the
                // empty layout. No adapter is built, so the previous adapter stays attached.
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject mainJson = new JSONObject(result);
                        // The response must be an object with an "MRA" array whose entries each
                        // have all five string keys; a missing key or malformed JSON throws into
                        // the catch below.
                        JSONArray jsonArray =  mainJson.getJSONArray("MRA");
                        JSONObject objJson;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            objJson = jsonArray.getJSONObject(i);
                            ItemRadio objItem = new ItemRadio(
                                    objJson.getString("radio_id"),
                                    objJson.getString("radio_name"),
                                    objJson.getString("radio_image"),
                                    objJson.getString("radio_url"),
                                    objJson.getString("category_name")
                            );
                            // Entries are added one by one, so with three entries where the second
                            // lacks "radio_url", the first is kept, the exception shows the
                            // failure layout, and the adapter below lists that one station.
                            itemRadios.add(objItem);
                        }
                        // setEmpty, called from setAdapterToRecyclerView just after, recomputes
                        // this layout from the list size, so a non-empty result hides it again.
                        lyt_empty.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        lyt_failed.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                    // Reached after both a successful parse and a parse failure, so whatever was
                    // parsed before the failure is displayed.
                    setAdapterToRecyclerView();
                    // Must follow setAdapterToRecyclerView, because it registers its listener on
                    // the adapter that call just created.
                    addFavorite();
                } else {
                    setEmpty();
                }
            }
        }
    }

    /**
     * A new adapter is built for each search, so the click listeners below have to be registered
     * again on every search.
     */
    public void setAdapterToRecyclerView() {
        adapterRadio = new AdapterRadio(getActivity(), itemRadios);
        recyclerView.setAdapter(adapterRadio);
        setEmpty();
        adapterRadio.setOnItemClickListener((view, obj, position) -> {
            // Copying the search results in adapter order means Constant.item_radio holds the same
            // list that the position refers to when clickPlay receives it.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(itemRadios);
            if (getActivity() != null)
                ((MainActivity) getActivity()).clickPlay(position, true);
            // The ad step comes after playback starts, so the counter logic never holds up
            // playback.
            showInterstitialAdNetwork();
        });
    }

    /**
     * Opens a popup on a station's overflow button, sets the favorite item's title from the
     * database state, and handles favorite and share choices.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, obj, position) -> {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            popup.getMenuInflater().inflate( R.menu.menu_popup, popup.getMenu() );
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:

                        // The title was stored in charSequence when the popup opened, so this
                        // picks the action matching the label the user actually saw.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {

                            // A new ItemRadio is built from the clicked item's five fields and
                            // stored as a favorite.
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(),
                                    obj.getRadio_name(), obj.getRadio_image(),
                                    obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(),
                                    getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();

                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {

                            // Removal needs only the id, so an ItemRadio carrying just the id is
                            // passed.
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(),
                                    getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();

                        }
                        return true;

                    case R.id.menu_context_share:
                        // Html.fromHtml strips markup and decodes entities in the station name and
                        // the share text, so plain text is sent.
                        String radio_name = Html.fromHtml(obj.getRadio_name()).toString();
                        String share_content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the station name, a blank line, the share message, a
                        // blank line, then the app's store listing address.
                        intent.putExtra(Intent.EXTRA_TEXT, radio_name + "\n\n" + share_content + "\n\nhttps://play.google.com/store/apps/details?id=net.quatevik.rock_classic_music_radio_psychedelic_progressive");
                        intent.setType("text/plain");
                        startActivity(intent);
                        return true;

                    default:
                        return false;
                }
            });
            popup.show();
            // Created and queried after show(), but still inside this click handler, so
            // charSequence and databaseHandler are set before any menu item can be clicked.
            databaseHandler = new DatabaseHandler(getActivity());

            // An empty result means the station is not a favorite, so the menu offers to set it; a
            // matching id means it offers to unset it.
            List<ItemRadio> row = databaseHandler.getFavRow(obj.getRadio_id());
            if (row.size() == 0) {

                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();

            } else if (row.get(0).getRadio_id().equals(obj.getRadio_id())) {

                // Only this branch and the one above assign charSequence.
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();

            }

        });
    }

    /**
     * Stops the shimmer, then shows the list when itemRadios has entries and the empty layout when
     * it has none.
     */
    public void setEmpty() {
        showRefresh(false);
        if (itemRadios.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_empty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            lyt_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the shimmer and starts its animation; false stops it and hides it.
     */
    private void showRefresh(boolean b) {
        if (b) {
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the toolbar has already been found and installed as the
        // support action bar.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    /**
     * Sets the title first, then installs the toolbar as the host's action bar.
     */
    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.menu_search));
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * Sets the window's soft input mode to hidden, then hides the keyboard through the focused
     * view's window token; any exception, such as a context that is not an Activity, is only
     * printed.
     */
    public static void hideKeyboard(Context context) {
        try {
            ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Without a focused view there is no window token, so only the soft input mode is
            // changed.
            if (((Activity)context).getCurrentFocus() != null && ((Activity)context).getCurrentFocus().getWindowToken() != null)
                ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toggleSoftInput toggles the keyboard state rather than only opening it.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Theme 0 uses light toolbar colors with grey text and icon, theme 1 uses dark colors with
     * white; any other value leaves the layout's own colors.
     */
    public void themeColor() {
        if (themePref.getCurrentTheme() == 0) {

            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            et_search.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
            et_search.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
            bt_clear.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey));

        } else if (themePref.getCurrentTheme() == 1) {

            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            et_search.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            et_search.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            bt_clear.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

        }
    }

    /**
     * Nothing loads unless the ad status is "on"; the ad type picks one network, and an id of "0"
     * turns off AdMob or StartApp loading.
     */
    private void loadAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {

            if (!adsPref.getAdMobInterstitialId().equals("0")) {
                // Loading is asynchronous, so adMobInterstitialAd stays null until onAdLoaded
                // runs.
                InterstitialAd.load(getActivity(),
                        adsPref.getAdMobInterstitialId(),
                        Tools.getAdRequest(getActivity()), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        adMobInterstitialAd = interstitialAd;
                        adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Each dismissal starts loading the next ad, so a later interval
                                // can show a fresh one.
                                loadAdNetwork();
                                view_progress.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("Interstitial", "The ad failed to show.");
                                view_progress.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the reference once shown makes the show path skip until
                                // the reload after dismissal succeeds.
                                adMobInterstitialAd = null;
                                Log.d("Interstitial", "The ad was shown.");
                            }
                        });
                        Log.i("Interstitial", "onAdLoaded");
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("Interstitial", loadAdError.getMessage());
                        adMobInterstitialAd = null;
                        Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
                    }
                });
            }

        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {

            // Unlike the AdMob and StartApp branches, this branch loads even when the unit id is
            // "0".
            fanInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(),
                    adsPref.getFanInterstitialUnitId());
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override public void onInterstitialDisplayed(Ad ad) {}
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reloading after dismissal makes isAdLoaded true again before the next
                    // interval.
                    fanInterstitialAd.loadAd();
                    view_progress.setVisibility(View.GONE);
                }
                @Override public void onError(Ad ad, com.facebook.ads.AdError adError) {}
                @Override public void onAdLoaded(Ad ad) {}
                @Override public void onAdClicked(Ad ad) {}
                @Override public void onLoggingImpression(Ad ad) {}
            };

            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
                    fanInterstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
            fanInterstitialAd.loadAd(loadAdConfig);

        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {

            if (!adsPref.getStartappAppID().equals("0")) {
                // Only the StartAppAd object is created here; the show path calls showAd on it
                // directly.
                startAppAd = new StartAppAd(getActivity());
            }

        }
    }

    /**
     * counter starts at 1 and only moves on clicks that reach a ready network. With an interval of
     * 3, the first two such clicks raise it to 2 and then 3, and the third schedules the ad and
     * resets it to 1 after 2 s, so every third click shows an ad.
     */
    private void showInterstitialAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobInterstitialId().equals("0")) {
                if (adMobInterstitialAd != null) {
                    // Clicks made while no AdMob ad is loaded leave counter unchanged, so the
                    // count resumes once an ad arrives.
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        // The progress overlay appears at 300 ms and the ad at 2000 ms. For AdMob
                        // and Facebook the overlay stays up until the ad's dismiss callback (or
                        // AdMob's failure to show) hides it.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // getActivity() may have changed or gone in the 2 s delay.
                            // onAdShowedFullScreenContent nulls the reference, so one loaded ad is
                            // shown at most once: a second show scheduled by a click during the
                            // delay, or one whose screen is gone, skips.
                            if (adMobInterstitialAd != null && getActivity() != null) adMobInterstitialAd.show(getActivity());
                            counter = 1;
                        }, 2000);
                    } else {
                        counter++;
                    }
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            if (!adsPref.getFanInterstitialUnitId().equals("0")) {
                // As with AdMob, the count advances only while an ad is loaded.
                if (fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()) {
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            fanInterstitialAd.show();
                            counter = 1;
                        }, 2000);
                    } else {
                        counter++;
                    }
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            if (!adsPref.getStartappAppID().equals("0")) {
                // StartApp has no readiness check, so every click advances the count.
                if (counter == adsPref.getInterstitialAdInterval()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // The overlay is hidden before showing, because this path registers no
                        // dismiss callback to hide it later.
                        view_progress.setVisibility(View.GONE);
                        startAppAd.showAd();
                        counter = 1;
                    }, 2000);
                } else {
                    counter++;
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("unity")) {
            if (!adsPref.getUnityInterstitialPlacementId().equals("0")) {
                // The count advances only while the Unity placement reports that it is ready.
                if (UnityAds.isReady(adsPref.getUnityInterstitialPlacementId())) {
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            view_progress.setVisibility(View.GONE);
                            UnityAds.show(getActivity(), adsPref.getUnityInterstitialPlacementId(), new IUnityAdsShowListener() {
                                @Override public void onUnityAdsShowStart(String placementId) {}
                                @Override public void onUnityAdsShowClick(String placementId) {}
                                @Override public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {}
                                @Override public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {}
                            });
                            counter = 1;
                        }, 2000);
                    } else {
                        counter++;
                    }
                }
            }
        }
    }
}
