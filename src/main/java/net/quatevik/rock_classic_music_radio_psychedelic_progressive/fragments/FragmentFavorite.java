/*
 * Lists the radio stations saved in the local favorites database, starts playback through
 * RadioPlayerService when a row is tapped, and gives each row a popup to add or remove the
 * favorite or to share it. onCreateView builds the views and loads the first interstitial ad.
 * onResume re-reads the database, builds a new adapter and attaches both click listeners to it.
 * Each tap also calls showInterstitialAdNetwork, where a shared counter decides when to show an ad
 * from the network chosen in AdsPref. The field charSequence carries the favorite item's title
 * from popup setup to the popup's click handler.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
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
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.DatabaseHandler;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

public class FragmentFavorite extends Fragment {

    AdapterRadio mAdapterFavorite;
    /**
     * Filled from DatabaseHandler.getAllData and cast to ArrayList for AdapterRadio; it is
     * replaced on every resume, and a tap copies it into the shared play queue.
     */
    private List<ItemRadio> data = new ArrayList<>();
    LinearLayout linearLayout;
    View root_view, view_progress;
    /**
     * Title given to the favorite menu item when a popup is built; the click handler compares it
     * with the set and unset strings to choose between adding and removing. It stays null until a
     * popup has been opened.
     */
    private CharSequence charSequence = null;
    ThemePref themePref;
    DatabaseHandler databaseHandler;
    RecyclerView recyclerView;
    private InterstitialAd adMobInterstitialAd;
    private AdsPref adsPref;
    /**
     * Counts eligible taps since the last ad and starts at 1. With an interval of 3: the first tap
     * moves it to 2, the second to 3, and the third matches and schedules the ad, then resets it
     * to 1. Taps made while the chosen network has no ad ready leave it unchanged.
     */
    int counter = 1;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    private StartAppAd startAppAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Without this the fragment never receives onCreateOptionsMenu, so the search and theme
        // items would not appear.
        setHasOptionsMenu(true);
        linearLayout = root_view.findViewById(R.id.lyt_no_favorite);
        view_progress = root_view.findViewById(R.id.view_progress);
        recyclerView = root_view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        themePref = new ThemePref(getActivity());
        databaseHandler = new DatabaseHandler(getActivity());
        adsPref = new AdsPref(getActivity());
        // Started here so an ad can finish loading before the first tap needs it.
        loadAdNetwork();

        // This adapter only serves the first draw; onResume replaces it before any listener is
        // attached.
        data = databaseHandler.getAllData();
        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data);
        recyclerView.setAdapter(mAdapterFavorite);
        // The empty-state layout shows when there are no rows; INVISIBLE hides it but keeps its
        // space in the layout.
        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }

        return root_view;
    }

    @Override
    public void onResume() {
        // Re-reading on every resume picks up favorites added or removed on other screens while
        // this one was paused.
        data = databaseHandler.getAllData();
        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data);
        recyclerView.setAdapter(mAdapterFavorite);
        // The listeners must be set again here because each resume creates a new adapter, and the
        // old listeners belong to the old one.
        mAdapterFavorite.setOnItemClickListener((view, obj, position) -> {

            // The whole favorites list becomes the player's queue, so position indexes the queue
            // and data alike, because both hold the same items in the same order.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(data);
            Constant.position = position;

            Intent i = new Intent(getActivity(), RadioPlayerService.class);
            // The service instance receives the chosen station before the PLAY intent is sent, so
            // the action has something to play.
            RadioPlayerService.createInstance().initialize(getActivity(), Constant.item_radio.get(position));
            i.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PLAY");
            getActivity().startService(i);

            // Called after the service is started, so a scheduled ad does not hold up playback.
            showInterstitialAdNetwork();

        });

        // Attaches the overflow popup to the adapter that was just created.
        addFavorite();

        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    /**
     * For the tapped row, builds the popup from menu_popup, sets its click handler and shows it,
     * then looks the station up in the database to title the favorite item. The lookup runs
     * synchronously before any click can be handled, so charSequence is set before the handler
     * reads it.
     */
    public void addFavorite() {

        mAdapterFavorite.setOnItemOverflowClickListener((v, obj, position) -> {

            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:

                        // Compares against the string resource because the title chosen at popup
                        // setup is the only record of whether the station was already saved.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {

                            databaseHandler.AddtoFavorite(new ItemRadio(
                                    obj.getRadio_id(),
                                    obj.getRadio_name(),
                                    obj.getRadio_image(),
                                    obj.getRadio_url(),
                                    obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();

                            // Sends the first queue entry to MainActivity.changeFav so the
                            // activity can update its favorite state.
                            updateFav();

                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {

                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            // Detaching and reattaching this fragment runs onCreateView and
                            // onResume again, so the list is reloaded without the removed station.
                            refreshFragment();

                            updateFav();

                        }

                        return true;

                    case R.id.menu_context_share:

                        // Html.fromHtml turns the name and the share text into plain text, so no
                        // markup ends up in the message.
                        String radioName = Html.fromHtml(obj.getRadio_name()).toString();
                        String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();

                        String shareText = radioName + "\n\n" + shareContent
                                + "\n\nhttps://play.google.com/store/apps/details?id=net.quatevik.rock_classic_music_radio_psychedelic_progressive";

                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                        i.setType("text/plain");
                        // Sends the ACTION_SEND intent straight to startActivity, without a
                        // chooser.
                        startActivity(i);

                        return true;

                    default:
                        return false;
                }
            });
            popup.show();

            // getFavRow returns the saved rows for this station id; an empty list means it is not
            // a favorite.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> row = databaseHandler.getFavRow(obj.getRadio_id());

            if (row.size() == 0) {

                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();

            } else {
                // The title switches to unset only when the first row's id matches the tapped
                // station.
                if (row.get(0).getRadio_id().equals(obj.getRadio_id())) {

                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();

                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Theme value 0 selects the light search menu, and any other value selects the dark one.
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
            // Search works on the parent fragment's manager. It hides the parent, adds
            // FragmentSearch into fragment_container and puts the transaction on the back stack,
            // so Back removes the search and shows the parent again.
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            FragmentSearch fragmentSearch = new FragmentSearch();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getParentFragment());
            fragmentTransaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
            fragmentTransaction.addToBackStack(getString(R.string.menu_search));
            fragmentTransaction.commit();
            return true;
        } else if (item.getItemId() == R.id.theme) {
            // The cast to MainActivity needs an attached activity. The method returns false even
            // after the dialog opens.
            if (getActivity() == null) {
                return false;
            }
            ((MainActivity) getActivity()).openThemeDialog();
        }
        return false;
    }

    /**
     * Detaching and attaching within one transaction recreates the view hierarchy, which re-reads
     * the favorites through onCreateView and onResume.
     */
    public void refreshFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this).attach(this).commit();
    }

    private void updateFav() {
        // Returns early when the fragment is detached, since it needs the activity to call
        // changeFav.
        if (getActivity() == null) {
            return;
        }
        ItemRadio radio = Constant.item_radio.get(0);
        ((MainActivity) getActivity()).changeFav(radio);
    }

    /**
     * Prepares one interstitial for the network named by AdsPref's ad type, and only when the ad
     * status is "on". An id of "0" skips the AdMob and StartApp setup. AdMob and FAN start loading
     * here, while StartApp only creates its object, which is shown later.
     */
    private void loadAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobInterstitialId().equals("0")) {
                InterstitialAd.load(getActivity(), adsPref.getAdMobInterstitialId(), Tools.getAdRequest(getActivity()), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Keeps the loaded ad in the field, where showInterstitialAdNetwork checks
                        // it for null before it counts a tap.
                        adMobInterstitialAd = interstitialAd;
                        adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Loading again after each dismissal gives the next interval a
                                // fresh ad, because a shown AdMob interstitial is cleared in
                                // onAdShowedFullScreenContent.
                                loadAdNetwork();
                                view_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("Interstitial", "The ad failed to show.");
                                // Hides the progress view shown before the ad, so the screen does
                                // not stay in its loading state when the ad cannot be displayed.
                                view_progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the reference once the ad is shown keeps it from being
                                // shown twice, and the next show waits for the load that starts on
                                // dismissal.
                                adMobInterstitialAd = null;
                                Log.d("Interstitial", "The ad was shown.");
                            }
                        });

                        Log.i("Interstitial", "onAdLoaded");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("Interstitial", loadAdError.getMessage());
                        // With the reference null, taps are not counted until a later load
                        // succeeds.
                        adMobInterstitialAd = null;
                        Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
                    }
                });
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            // A new FAN object is created on each call. Its listener reloads the same object and
            // hides the progress view after a dismissal.
            fanInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(), adsPref.getFanInterstitialUnitId());
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    fanInterstitialAd.loadAd();
                    view_progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fanInterstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
            // Loading starts now; showInterstitialAdNetwork later checks isAdLoaded before
            // counting a tap.
            fanInterstitialAd.loadAd(loadAdConfig);
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            if (!adsPref.getStartappAppID().equals("0")) {
                // Created only when the app id is not "0", which is the same condition the show
                // path checks before it calls showAd.
                startAppAd = new StartAppAd(getActivity());
            }
        }
    }

    /**
     * Each branch first checks that its network has an ad ready. When the counter equals the
     * configured interval, it shows the progress view after 300 ms, shows the ad after 2000 ms and
     * resets the counter. Otherwise it increments the counter.
     */
    private void showInterstitialAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobInterstitialId().equals("0") && adMobInterstitialAd != null) {
                // The counter must equal the interval exactly; it resets to 1 only inside the
                // delayed task, after the ad call.
                if (counter == adsPref.getInterstitialAdInterval()) {

                    // The progress view appears after 300 ms and the ad opens after 2000 ms, so
                    // the user sees a loading state before the full-screen ad. A click during that
                    // wait schedules a second show, which finds the ad already shown and cleared,
                    // or the screen gone, and skips.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (adMobInterstitialAd != null && getActivity() != null) adMobInterstitialAd.show(getActivity());
                        counter = 1;
                    }, 2000);

                } else {
                    counter++;
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            if (!adsPref.getFanInterstitialUnitId().equals("0") && fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()) {
                if (counter == adsPref.getInterstitialAdInterval()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // The progress view is hidden by onInterstitialDismissed in the listener
                        // set in loadAdNetwork, not here.
                        fanInterstitialAd.show();
                        counter = 1;
                    }, 2000);

                } else {
                    counter++;
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            if (!adsPref.getStartappAppID().equals("0")) {
                if (counter == adsPref.getInterstitialAdInterval()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // StartApp and Unity hide the progress view themselves before showing,
                        // because no dismissal callback in this class does it for them.
                        view_progress.setVisibility(View.GONE);
                        startAppAd.showAd();
                        counter = 1;
                    }, 2000);
                } else {
                    counter++;
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("unity")) {

            // UnityAds.isReady checks the configured placement. If it is not ready, the tap is not
            // counted.
            if (!adsPref.getUnityInterstitialPlacementId().equals("0") && UnityAds.isReady(adsPref.getUnityInterstitialPlacementId())) {
                if (counter == adsPref.getInterstitialAdInterval()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        view_progress.setVisibility(View.GONE);

                        // All the show callbacks are empty, so the counter resets as soon as show
                        // is called, whatever the ad's result.
                        UnityAds.show(getActivity(), adsPref.getUnityInterstitialPlacementId(), new IUnityAdsShowListener() {

                            @Override
                            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {

                            }

                            @Override
                            public void onUnityAdsShowStart(String s) {

                            }

                            @Override
                            public void onUnityAdsShowClick(String s) {

                            }

                            @Override
                            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {

                            }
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
