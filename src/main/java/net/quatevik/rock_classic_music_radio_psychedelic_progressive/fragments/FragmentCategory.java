/*
 * Shows radio categories in a two-column grid, loaded as a JSON array from a remote endpoint, and
 * switches between a shimmer placeholder, the content, an empty layout and a failed layout.
 * onCreateView wires the views, preloads an interstitial ad for the configured network and starts
 * the first fetchData. Swipe-to-refresh and both retry buttons go through refreshData, which
 * clears the list, shows the shimmer and, after a one-second delay, either fetches again or shows
 * the failed layout. After a non-empty response, onClick installs an item listener that opens a
 * category detail fragment and counts clicks toward an interstitial ad. The options menu opens
 * search or the theme dialog.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MyApplication;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters.AdapterCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ItemOffsetDecoration;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

public class FragmentCategory extends Fragment {

    RecyclerView recyclerView;
    private AdapterCategory mAdapter;
    /**
     * Backing list that the adapter was built with; it is filled in place with clear and addAll
     * rather than replaced, so the adapter keeps seeing it and notifyDataSetChanged is enough to
     * redraw.
     */
    private List<ItemCategory> categoryList;
    View lyt_failed, lyt_empty;
    Button btn_empty_retry, btn_failed_retry;

    RelativeLayout lyt_parent;

    Tools tools;
    SwipeRefreshLayout swipeRefreshLayout = null;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content;
    private AdsPref adsPref;
    ThemePref themePref;

    /**
     * Click counter shared by all ad networks; starting at 1, an ad shows when it equals the
     * configured interval and then resets to 1, so with an interval of 3 the third counted click
     * shows an ad.
     */
    int counter = 1;
    /**
     * At most one ad object is set up per network, chosen by the ad type stored in AdsPref during
     * loadAdNetwork.
     */
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    private StartAppAd startAppAd;

    public FragmentCategory() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        lyt_parent = rootView.findViewById(R.id.lyt_parent);

        // Required so that onCreateOptionsMenu and onOptionsItemSelected below are called for this
        // fragment.
        setHasOptionsMenu(true);

        tools = new Tools(getActivity());

        lyt_shimmer = rootView.findViewById(R.id.shimmer_view_container);
        lyt_content = rootView.findViewById(R.id.lyt_content);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        themePref = new ThemePref(getActivity());
        adsPref = new AdsPref(getActivity());

        // Ads are preloaded here so that one may already be ready when the first category is
        // tapped.
        loadAdNetwork();

        lyt_empty = rootView.findViewById(R.id.lyt_empty);
        lyt_failed = rootView.findViewById(R.id.lyt_no_network);
        btn_empty_retry = rootView.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = rootView.findViewById(R.id.btn_failed_retry);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        categoryList = new ArrayList<>();
        mAdapter = new AdapterCategory(getActivity(), categoryList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // The item offset decoration is added only when an activity exists, because its
        // constructor is given the activity.
        recyclerView.setHasFixedSize(true);
        if (getActivity() != null) {
            ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset_small);
            recyclerView.addItemDecoration(itemOffsetDecoration);
        }
        recyclerView.setAdapter(mAdapter);

        // The first load skips refreshData, so it has no one-second delay and no network check;
        // the listeners are attached afterwards.
        fetchData();
        onRetry();
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        return rootView;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(view -> {
            refreshData();
        });
        btn_failed_retry.setOnClickListener(view -> {
            refreshData();
        });
    }

    /**
     * Clearing and notifying first makes the grid empty while the shimmer shows, so stale
     * categories are never visible during a reload.
     */
    private void refreshData() {
        categoryList.clear();
        mAdapter.notifyDataSetChanged();
        showRefresh(true);
        // The one-second delay keeps the refresh spinner and shimmer on screen before the request
        // or the failed layout replaces them.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                fetchData();
            } else {
                showRefresh(false);
                lyt_failed.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Sends the request through the application-wide Volley queue; both callbacks run later, so
     * the loading state set by the caller stays until one of them ends it.
     */
    private void fetchData() {
        String url = "http://radio.example/1/classic_rock/services/api.php?get_category_index&api_key=YOUR_API_KEY";
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url, response -> {
            if (response == null) {
                lyt_failed.setVisibility(View.VISIBLE);
                return;
            }
            // Gson needs the TypeToken to keep the generic element type, otherwise the list would
            // hold maps instead of ItemCategory objects.
            List<ItemCategory> list = new Gson().fromJson(response.toString(), new TypeToken<List<ItemCategory>>() {
            }.getType());
            // An empty array keeps the previous list and only shows the empty layout; the failed
            // layout is still hidden and the shimmer stopped below.
            if (list.size() == 0) {
                lyt_empty.setVisibility(View.VISIBLE);
            } else {
                categoryList.clear();
                categoryList.addAll(list);
                mAdapter.notifyDataSetChanged();
                lyt_empty.setVisibility(View.GONE);
                // The item listener is installed only after data arrives, so on an empty response
                // taps have no handler installed here.
                onClick();
            }
            lyt_failed.setVisibility(View.GONE);
            showRefresh(false);
        }, error -> {
            lyt_failed.setVisibility(View.VISIBLE);
            showRefresh(false);
        });
        MyApplication.getInstance().addToRequestQueue(jsArrayRequest);
    }

    /**
     * Installs the grid tap handler: the ad check runs at once, while the detail fragment is
     * opened 250 ms later, so a shown interstitial appears before the new screen.
     */
    public void onClick() {
        mAdapter.setOnItemClickListener((view, objModel, position) -> {
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                FragmentManager fm = null;
                // Navigation uses the parent fragment's manager, because the new fragment is added
                // to the shared fragment_container and the parent, not this fragment, is hidden.
                if (getParentFragment() != null) {
                    fm = getParentFragment().getFragmentManager();
                }
                Fragment fragment = new FragmentCategoryDetail();
                // The detail fragment reads the category id, name, image and radio count from
                // these argument keys.
                Bundle bundle = new Bundle();
                bundle.putString("category_id", objModel.getCid());
                bundle.putString("category_name", objModel.getCategory_name());
                bundle.putString("category_image", objModel.getCategory_image());
                bundle.putString("radio_count", objModel.getRadio_count());
                fragment.setArguments(bundle);
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hiding the parent instead of replacing it keeps its state, and the back stack
                // entry named after the category restores it when the user goes back.
                ft.hide(getParentFragment());
                ft.add(R.id.fragment_container, fragment, objModel.getCategory_name());
                ft.addToBackStack(objModel.getCategory_name());
                ft.commit();
            }, 250);
            showInterstitialAdNetwork();
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Theme 0 uses the light search menu; every other theme value uses the dark one.
        if (themePref.getCurrentTheme() == 0) {
            inflater.inflate(R.menu.menu_search_light, menu);
        } else {
            inflater.inflate(R.menu.menu_search_dark, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Opens search the same way as a category, by hiding the parent fragment and adding
            // the search fragment to the back stack under the search menu label.
            FragmentManager fm = getParentFragment().getFragmentManager();
            Fragment fragment = new FragmentSearch();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.hide(getParentFragment());
            ft.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            ft.addToBackStack(getString(R.string.menu_search));
            ft.commit();
            // Returning true marks the search item as handled; the theme item and any other item
            // fall through to return false.
            return true;
        } else if (item.getItemId() == R.id.theme) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).openThemeDialog();
            }
        }
        return false;
    }

    /**
     * Loads an interstitial for whichever network AdsPref names, and only when ads are on; an
     * AdMob or StartApp id equal to "0" skips loading for that network.
     */
    private void loadAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobInterstitialId().equals("0")) {
                InterstitialAd.load(getActivity(), adsPref.getAdMobInterstitialId(), Tools.getAdRequest(getActivity()),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                adMobInterstitialAd = interstitialAd;
                                // The callback keeps AdMob ads one-shot: showing clears the field
                                // so it cannot be shown twice, and dismissing calls this method
                                // again to load the next ad.
                                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        loadAdNetwork();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d("Interstitial", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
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
            fanInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(), adsPref.getFanInterstitialUnitId());
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {}

                @Override
                public void onAdLoaded(Ad ad) {}

                @Override
                public void onAdClicked(Ad ad) {}

                @Override
                public void onLoggingImpression(Ad ad) {}

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // After a Facebook interstitial is closed the same object loads a new ad with
                    // the listener already set, ready for the next time the interval is reached.
                    fanInterstitialAd.loadAd();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {}
            };
            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fanInterstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener).build();
            fanInterstitialAd.loadAd(loadAdConfig);
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            // StartApp only needs an ad object here; the ad is fetched by showAd when it is shown.
            if (!adsPref.getStartappAppID().equals("0")) {
                startAppAd = new StartAppAd(getActivity());
            }
        }
    }

    /**
     * Called on every category tap; for each network the counter only moves when that network's
     * checks pass, so taps made while no AdMob, Facebook or Unity ad is ready do not count toward
     * the interval.
     */
    private void showInterstitialAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobInterstitialId().equals("0") && adMobInterstitialAd != null) {
                // With an interval of 2 the first tap raises the counter from 1 to 2 and the
                // second tap shows the ad and resets it to 1.
                if (counter == adsPref.getInterstitialAdInterval()) {
                    adMobInterstitialAd.show(getActivity());
                    counter = 1;
                } else {
                    counter++;
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            if (!adsPref.getFanInterstitialUnitId().equals("0")) {
                // isAdLoaded guards against showing before the load started in loadAdNetwork has
                // finished or after a show used up the ad.
                if (fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()) {
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        fanInterstitialAd.show();
                        counter = 1;
                    } else {
                        counter++;
                    }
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
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("unity")) {
            // Unity has no ad object in this fragment; readiness is checked by placement id
            // through the UnityAds static API.
            if (!adsPref.getUnityInterstitialPlacementId().equals("0") && UnityAds.isReady(adsPref.getUnityInterstitialPlacementId())) {
                if (counter == adsPref.getInterstitialAdInterval()) {
                    UnityAds.show(getActivity(), adsPref.getUnityInterstitialPlacementId(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {}

                        @Override
                        public void onUnityAdsShowStart(String placementId) {}

                        @Override
                        public void onUnityAdsShowClick(String placementId) {}

                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {}
                    });
                    counter = 1;
                } else {
                    counter++;
                }
            }
        }
    }

    /**
     * Switches between the loading state and the content state; hiding the empty and failed
     * layouts happens only when loading starts, so callers set those layouts again after the
     * result.
     */
    private void showRefresh(boolean show) {
        if (show) {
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

    /**
     * Ends any running refresh animation and shimmer before the fragment is destroyed; the second
     * stopShimmer repeats the one inside showRefresh(false).
     */
    @Override
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }
}
