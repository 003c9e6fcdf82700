/*
 * Shows a list of social links that it downloads as a JSON array and parses with Gson into
 * ItemSocial objects. The list instance is shared with AdapterSocial, and tapping an item opens
 * ActivityWebView with that item's name and URL. showRefresh switches between the shimmer
 * placeholder and the content, while the empty and failure views report the outcome of each fetch.
 * Pull-to-refresh and both retry buttons clear the list and refetch after a short delay if the
 * network is up. An interstitial ad from the network chosen in AdsPref is preloaded and shown on
 * every Nth item tap, counted by counter.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.ArrayList;
import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.ActivityWebView;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MyApplication;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters.AdapterSocial;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemSocial;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AppBarLayoutBehavior;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

public class FragmentSocial extends Fragment {

    /**
     * Set in onAttach by cast, so the host must be MainActivity; setupToolbar and
     * onActivityCreated depend on it.
     */
    private MainActivity mainActivity;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    RelativeLayout lyt_content, lyt_parent;
    ShimmerFrameLayout lyt_shimmer;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    RecyclerView recyclerView;
    /**
     * Built over socialList, so the list must be changed in place and followed by
     * notifyDataSetChanged rather than being reassigned.
     */
    private AdapterSocial mAdapter;
    Tools tools;
    private AdsPref adsPref;
    /**
     * Holds a loaded AdMob ad and is null again once it has been shown or has failed to load,
     * which is why showing checks for null.
     */
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    private StartAppAd startAppAd;
    private List<ItemSocial> socialList;
    SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Counts taps toward the ad interval: an ad shows when counter equals the interval, and
     * counter then resets to 1. With interval 3, taps one and two raise it to 2 and 3, and tap
     * three shows the ad. Taps made while no ad is ready are not counted.
     */
    int counter = 1;
    ThemePref themePref;

    public FragmentSocial() {
        // Requires empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);

        lyt_parent = view.findViewById(R.id.lyt_parent);

        themePref = new ThemePref(getActivity());

        appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());//set scroll behavior allowed
        // Enables the options menu so onCreateOptionsMenu below inflates the shared menu.
        setHasOptionsMenu(true);

        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();

        // Create a new Tools
        tools = new Tools(getActivity());

        // Change Views
        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        adsPref = new AdsPref(getActivity());//adsPref contains ad network information

        // Load ad networks
        loadAdNetwork();

        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);
        recyclerView = view.findViewById(R.id.recyclerView);

        socialList = new ArrayList<>();
        mAdapter = new AdapterSocial(getActivity(), socialList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item updates do not resize the RecyclerView, which skips relayout of its parent on each
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        // This loads data from the API and updates UI
        fetchData();
        // Points both retry buttons at the same refresh path as the swipe gesture.
        onRetry();
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        // Set theme color
        themeColor();

        return view;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(view -> refreshData());
        btn_failed_retry.setOnClickListener(view -> refreshData());
    }

    private void refreshData() {
        // The old items are cleared before the delay so stale rows disappear while the shimmer
        // runs.
        socialList.clear();
        mAdapter.notifyDataSetChanged();
        showRefresh(true);
        // After 1500 ms the network is checked: if it is available the fetch runs, otherwise the
        // indicator stops and the failure view appears.
        new Handler().postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                fetchData();
            } else {
                showRefresh(false);
                lyt_failed.setVisibility(View.VISIBLE);
            }
        }, 1500);
    }

    private void fetchData() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://radio.example/1/classic_rock/services/api.php?get_social",
                response -> {
                    // A null response is treated like a network failure.
                    if (response == null) {
                        lyt_failed.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Gson maps each JSON object to ItemSocial by field names; the TypeToken keeps
                    // the List<ItemSocial> element type at runtime.
                    List<ItemSocial> items = new Gson().fromJson(response.toString(), new TypeToken<List<ItemSocial>>() {
                    }.getType());

                    // Check if socialList are available
                    if (items.size() == 0) {
                        lyt_empty.setVisibility(View.VISIBLE);
                    } else {
                        socialList.clear();
                        // Adding socialList data to social array
                        socialList.addAll(items);
                        // Refreshing recycler view
                        mAdapter.notifyDataSetChanged();
                        lyt_empty.setVisibility(View.GONE);
                        // Item taps are wired only after a non-empty load.
                        onClick();
                    }

                    // Reached after both the empty and the filled case: hides the failure view and
                    // stops the loading indicator.
                    lyt_failed.setVisibility(View.GONE);
                    showRefresh(false);
                }, error -> {
            // Volley errors, such as no connection, a timeout or a body that is not a JSON array,
            // show the failure view.
            lyt_failed.setVisibility(View.VISIBLE);
            showRefresh(false);
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    public void onClick() {
        mAdapter.setOnItemClickListener((view, obj, position) -> {
            // Starts CARD WEBVIEW
            Intent intent = new Intent(getActivity(), ActivityWebView.class);
            // The item's name and URL are passed under the keys title and url.
            intent.putExtra("title", obj.getName());
            intent.putExtra("url", obj.getUrl());
            startActivity(intent);
            // Show Ad Network
            showInterstitialAdNetwork();
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadAdNetwork() {
        // An ad loads only when the status is "on"; the type picks AdMob, Audience Network or
        // StartApp, and an ID of "0" means that network is not set up.
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobInterstitialId().equals("0")) {
                InterstitialAd.load(getActivity(), adsPref.getAdMobInterstitialId(), Tools.getAdRequest(getActivity()),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // The adMobInterstitialAd reference will be null until
                                // an ad is loaded.

                                adMobInterstitialAd = interstitialAd;
                                // Dismissing the ad calls loadAdNetwork again, so the next one is
                                // preloaded for a later tap.
                                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen callback is dismissed.
                                        loadAdNetwork();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen callback failed to show.
                                        Log.d("Interstitial", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen callback is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        adMobInterstitialAd = null;
                                        Log.d("Interstitial", "The ad was shown.");
                                    }
                                });

                                Log.i("Interstitial", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                Log.i("Interstitial", loadAdError.getMessage());
                                // Cleared so showInterstitialAdNetwork skips the AdMob branch
                                // until a later load succeeds.
                                adMobInterstitialAd = null;

                                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
                            }
                        });
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            // Unlike the AdMob branch, this one does not check for an ID of "0" before creating
            // the ad.
            fanInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(),
                    adsPref.getFanInterstitialUnitId());

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    fanInterstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };

            // The listener is attached through the load config that is passed to loadAd.
            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fanInterstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();

            // Load a new interstitial ad
            fanInterstitialAd.loadAd(loadAdConfig);

        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp") && !adsPref.getStartappAppID().equals("0")) {
            // Only creates the StartApp ad object here; showAd is called later when the interval
            // is reached.
            startAppAd = new StartAppAd(getActivity());
        }
    }

    private void showInterstitialAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            // The counter moves only while an ad is ready, so the interval counts taps made with a
            // loaded ad.
            if (!adsPref.getAdMobInterstitialId().equals("0") && adMobInterstitialAd != null) {
                if (counter == adsPref.getInterstitialAdInterval()) {
                    adMobInterstitialAd.show(getActivity());
                    counter = 1;
                } else {
                    counter++;
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            if (!adsPref.getFanInterstitialUnitId().equals("0") && fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()) {
                if (counter == adsPref.getInterstitialAdInterval()) {
                    // Show the ad
                    fanInterstitialAd.show();
                    counter = 1;
                } else {
                    counter++;
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            if (!adsPref.getStartappAppID().equals("0")) {
                if (counter == adsPref.getInterstitialAdInterval()) {
                    startAppAd.showAd();
                    counter = 1;
                } else {
                    counter++;
                }
            }
        }
    }

    /**
     * true hides the content, failure and empty views and starts the shimmer; false shows the
     * content and stops the shimmer, leaving the empty and failure views as the caller set them.
     */
    private void showRefresh(boolean refresh) {
        if (refresh) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.GONE);
            lyt_empty.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the spinner and the shimmer animation before the fragment is destroyed.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer is hooked here, after the toolbar has been made the activity's action bar in
        // onCreateView.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.toolbar_title_social);
        mainActivity.setSupportActionBar(toolbar);
    }

    private void themeColor() {
        // Theme 0 gives a light bar with a grey title and theme 1 a dark bar with a white title;
        // other codes keep the layout's colors.
        if (themePref.getCurrentTheme() == 0) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
        } else if (themePref.getCurrentTheme() == 1) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }
}
