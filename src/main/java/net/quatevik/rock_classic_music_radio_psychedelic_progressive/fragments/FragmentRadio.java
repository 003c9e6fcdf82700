/*
 * Builds the home radio screen: a vertical list of recent stations, a horizontal strip of featured
 * stations and a horizontal strip of featured categories, each filled by its own background task
 * from a remote API. onCreateView sets up the three lists and adapters, then starts all three
 * tasks when the network is up. Pull-to-refresh and both retry buttons go through refreshData,
 * which clears the lists and restarts the tasks after one second. Each task's onEnd installs a
 * fresh adapter and wires its clicks. A station tap makes the tapped list the shared player queue,
 * starts RadioPlayerService, and steps a tap counter that shows an interstitial from the
 * configured ad network.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters.AdapterFeaturedCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters.AdapterFeaturedRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters.AdapterRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemCategory;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.CategoryTask;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.DatabaseHandler;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.FeaturedTask;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ItemOffsetDecoration;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.RadioTask;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

public class FragmentRadio extends Fragment {

    View view;
    /**
     * Title the favorite menu item was given the last time an overflow popup opened. The popup's
     * click handler compares it with the set and unset strings to choose between adding and
     * removing. Both popups, recent and featured, share this one field.
     */
    private CharSequence charSequence = null;

    View lyt_failed, lyt_empty, view_progress;
    Button btn_failed_retry, btn_empty_retry;
    LinearLayout lyt_featured, lyt_category;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content, lyt_parent;

    private SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerViewFeaturedRadio;
    /**
     * Replaced by a new instance in each successful recent load. Because it is static, any class
     * can reach whichever adapter is current through the class itself.
     */
    public static AdapterRadio adapterRadio;
    public AdapterFeaturedRadio adapterFeaturedRadio;
    /**
     * Backing lists handed to the adapters. They are cleared and refilled in place, so the same
     * list object is shared with whichever adapter is current.
     */
    ArrayList<ItemRadio> arrayList_radio_latest, arrayList_radio_featured;

    RecyclerView recyclerViewFeaturedCategory;
    public AdapterFeaturedCategory adapterFeaturedCategory;
    ArrayList<ItemCategory> arrayList_category;

    RecyclerView recyclerView;
    RadioTask radioTask;
    CategoryTask categoryTask;
    FeaturedTask featuredTask;
    ThemePref themePref;

    // ads
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    private StartAppAd startAppAd;
    private AdsPref adsPref;
    /**
     * Null until the first overflow popup opens, because each popup creates a new handler just
     * before it looks up the favorite row.
     */
    private DatabaseHandler databaseHandler;
    Tools tools;
    /**
     * Counts station taps toward the next interstitial. It starts at 1, is shared by the recent
     * and featured lists, and is reset to 1 after each scheduled show.
     */
    int counter = 1;

    public FragmentRadio() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_radio, container, false);
        lyt_parent = view.findViewById(R.id.lyt_parent);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked, so the search and theme actions would not appear.
        setHasOptionsMenu(true);

        themePref = new ThemePref(getActivity());
        adsPref = new AdsPref(getActivity());
        tools = new Tools(getActivity());
        // Starts loading an interstitial as soon as the view is built, so one can be ready by the
        // time the tap counter reaches the interval. adsPref must already exist here, because
        // loadAdNetwork reads it.
        loadAdNetwork();

        // The lists must exist before the adapters below are built, because each adapter is handed
        // its list.
        arrayList_radio_latest = new ArrayList<>();
        arrayList_radio_featured = new ArrayList<>();
        arrayList_category = new ArrayList<>();

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        view_progress = view.findViewById(R.id.view_progress);
        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        lyt_featured = view.findViewById(R.id.lyt_featured);
        lyt_category = view.findViewById(R.id.lyt_category);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        // latest radio
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // This first adapter wraps the still-empty list so the RecyclerView has an adapter at
        // once. RadioTask's onEnd replaces it after a successful load.
        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
        recyclerView.setAdapter(adapterRadio);

        // featured radio
        recyclerViewFeaturedRadio = view.findViewById(R.id.recyclerViewFeatured);
        // Each horizontal strip gets its own ItemOffsetDecoration instance, sized from the
        // item_space dimension.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_space);
        LinearLayoutManager linearLayoutManagerFea = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFeaturedRadio.setLayoutManager(linearLayoutManagerFea);
        recyclerViewFeaturedRadio.addItemDecoration(itemDecoration);
        adapterFeaturedRadio = new AdapterFeaturedRadio(getActivity(), arrayList_radio_featured);
        recyclerViewFeaturedRadio.setAdapter(adapterFeaturedRadio);

        // featured category
        recyclerViewFeaturedCategory = view.findViewById(R.id.recyclerViewCategory);
        ItemOffsetDecoration itemDecoration1 = new ItemOffsetDecoration(getActivity(), R.dimen.item_space);
        LinearLayoutManager linearLayoutManagerFeaCat = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFeaturedCategory.setLayoutManager(linearLayoutManagerFeaCat);
        recyclerViewFeaturedCategory.addItemDecoration(itemDecoration1);
        adapterFeaturedCategory = new AdapterFeaturedCategory(getActivity(), arrayList_category);
        recyclerViewFeaturedCategory.setAdapter(adapterFeaturedCategory);

        // When offline, none of the tasks start. Only the failure layout is shown, and
        // showRefresh(false) stops the spinner. The retry buttons wired just below still let the
        // user try again.
        if (tools.isNetworkAvailable()) {
            RadioTask();
            FeaturedTask();
            CategoryTask();
        } else {
            lyt_failed.setVisibility(View.VISIBLE);
            showRefresh(false);
        }

        onRetry();
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        return view;
    }

    /**
     * Both the empty-state button and the no-network button run the same full reload as
     * pull-to-refresh.
     */
    private void onRetry() {
        btn_empty_retry.setOnClickListener(v -> refreshData());
        btn_failed_retry.setOnClickListener(v -> refreshData());
    }

    /**
     * The three lists are emptied and their adapters notified first, so stale rows vanish at once.
     * The network check and the task launches then run one second later. The Handler is bound to
     * the calling thread's looper, which is the main thread here.
     */
    private void refreshData() {
        showRefresh(true);
        arrayList_radio_latest.clear();
        arrayList_radio_featured.clear();
        arrayList_category.clear();
        adapterRadio.notifyDataSetChanged();
        adapterFeaturedRadio.notifyDataSetChanged();
        adapterFeaturedCategory.notifyDataSetChanged();

        // If the network is still down after the delay, the failure layout is shown in place of
        // the content and the spinner stops.
        new Handler().postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                RadioTask();
                FeaturedTask();
                CategoryTask();
                adapterRadio.notifyDataSetChanged();
                adapterRadio.notifyItemRangeInserted(0, arrayList_radio_latest.size());
                adapterFeaturedRadio.notifyDataSetChanged();
                adapterFeaturedRadio.notifyItemRangeInserted(0, arrayList_radio_featured.size());
                adapterFeaturedCategory.notifyDataSetChanged();
                adapterFeaturedCategory.notifyItemRangeInserted(0, arrayList_category.size());
            } else {
                lyt_failed.setVisibility(View.VISIBLE);
                showRefresh(false);
            }
        }, 1000);
    }

    /**
     * Starts the recent-stations request. onStart clears the list and shows the shimmer. onEnd
     * appends the results, installs a new adapter, seeds the shared queue if it is empty, wires
     * clicks and the overflow menu, and toggles the empty layout.
     */
    private void RadioTask() {
        radioTask = new RadioTask(new RadioTask.RadioListListener() {
            @Override
            public void onStart() {
                // The listener can fire after the fragment has left its activity. In that case the
                // guard skips all UI work, because getActivity() would be null.
                if (getActivity() != null) {
                    arrayList_radio_latest.clear();
                    showRefresh(true);
                }
            }

            @Override
            public void onEnd(String success, ArrayList<ItemRadio> arrayList) {
                if (getActivity() != null) {
                    arrayList_radio_latest.addAll(arrayList);
                    showRefresh(false);

                    // Only a non-empty result replaces the adapter. An empty one keeps the current
                    // adapter and shows the empty-state layout with its retry button.
                    if (arrayList.size() > 0) {
                        adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_latest);
                        recyclerView.setAdapter(adapterRadio);

                        // The shared queue is seeded only when empty, so the first load fills the
                        // player with the recent stations and MainActivity shows the first one.
                        // Later refreshes leave a queue the user has already picked untouched.
                        if (Constant.item_radio.size() == 0) {
                            Constant.item_radio.addAll(arrayList_radio_latest);
                            ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                        }

                        // A tap replaces the shared queue with this load's result list and records
                        // the tapped index. It then initializes the service instance with that
                        // station and starts the service with the PLAY action. The tap also counts
                        // toward the next interstitial.
                        adapterRadio.setOnItemClickListener((view1, obj, position) -> {
                            Constant.item_radio.clear();
                            Constant.item_radio.addAll(arrayList);
                            Constant.position = position;
                            Intent mIntent = new Intent(getActivity(), RadioPlayerService.class);
                            RadioPlayerService.createInstance().initialize(getActivity(), Constant.item_radio.get(position));
                            mIntent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PLAY");
                            getActivity().startService(mIntent);
                            showInterstitialAdNetwork();
                        });

                        // Must run after the new adapter is assigned, because addFavorite
                        // registers its overflow listener on whatever adapterRadio holds at that
                        // moment.
                        addFavorite();
                        lyt_empty.setVisibility(View.GONE);
                    } else {
                        lyt_empty.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        radioTask.execute("http://api.example/1/classic_rock/services/api.php?get_recent_radio&api_key=YOUR_API_KEY");

        // The failure layout is hidden as soon as the request is launched, so a previous
        // no-network screen does not linger over the shimmer.
        lyt_failed.setVisibility(View.GONE);
    }

    /**
     * Same flow as RadioTask, but for the featured strip. An empty result hides the whole featured
     * section rather than showing the empty-state layout. A tap also replaces the shared queue and
     * starts playback.
     */
    private void FeaturedTask() {

        featuredTask = new FeaturedTask(new FeaturedTask.RadioListListener() {
            @Override
            public void onStart() {
                if (getActivity() != null) {
                    arrayList_radio_featured.clear();
                    showRefresh(true);
                }
            }

            @Override
            public void onEnd(String success, ArrayList<ItemRadio> arrayList) {
                if (getActivity() != null) {
                    arrayList_radio_featured.addAll(arrayList);
                    showRefresh(false);

                    if (arrayList.size() > 0) {
                        adapterFeaturedRadio = new AdapterFeaturedRadio(getActivity(), arrayList_radio_featured);
                        recyclerViewFeaturedRadio.setAdapter(adapterFeaturedRadio);

                        adapterFeaturedRadio.setOnItemClickListener((view1, obj, position) -> {
                            Constant.item_radio.clear();
                            Constant.item_radio.addAll(arrayList);
                            Constant.position = position;
                            Intent mIntent = new Intent(getActivity(), RadioPlayerService.class);
                            RadioPlayerService.createInstance().initialize(getActivity(), Constant.item_radio.get(position));
                            mIntent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PLAY");
                            getActivity().startService(mIntent);
                            showInterstitialAdNetwork();
                        });

                        addFavoriteFeatured();
                        lyt_featured.setVisibility(View.VISIBLE);
                    } else {
                        lyt_featured.setVisibility(View.GONE);
                    }
                }
            }
        });
        featuredTask.execute("http://api.example/1/classic_rock/services/api.php?get_featured_radio&api_key=YOUR_API_KEY");
    }

    /**
     * Loads the featured categories. A category tap opens a detail screen, and the see-all control
     * switches the tab layout to the categories tab. An empty result hides the category section.
     */
    private void CategoryTask() {
        categoryTask = new CategoryTask(new CategoryTask.CategoryListListener() {
            @Override
            public void onStart() {
                if (getActivity() != null) {
                    arrayList_category.clear();
                    showRefresh(true);
                }
            }

            @Override
            public void onEnd(String success, ArrayList<ItemCategory> arrayList) {
                if (getActivity() != null) {
                    arrayList_category.addAll(arrayList);
                    showRefresh(false);

                    if (arrayList.size() > 0) {
                        adapterFeaturedCategory = new AdapterFeaturedCategory(getActivity(), arrayList_category);
                        recyclerViewFeaturedCategory.setAdapter(adapterFeaturedCategory);

                        adapterFeaturedCategory.setOnItemClickListener((view, obj, position) -> {
                            // Navigation runs 250 ms after the tap on a Handler for the current
                            // looper.
                            new Handler().postDelayed(() -> {
                                FragmentManager fragmentManager = null;
                                // This fragment sits inside a parent fragment. The detail screen
                                // is therefore added through the parent's fragment manager into
                                // fragment_container, and the parent is hidden rather than
                                // removed, so back-navigation restores it.
                                if (getParentFragment() != null) {
                                    fragmentManager = getParentFragment().getFragmentManager();
                                }
                                Fragment fragment = new FragmentCategoryDetail();
                                Bundle bundle = new Bundle();
                                // The category's id, name, image and radio count are passed as
                                // string arguments.
                                bundle.putString("category_id", obj.getCid());
                                bundle.putString("category_name", obj.getCategory_name());
                                bundle.putString("category_image", obj.getCategory_image());
                                bundle.putString("radio_count", obj.getRadio_count());
                                fragment.setArguments(bundle);

                                assert fragmentManager != null;
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                ft.hide(getParentFragment());
                                ft.add(R.id.fragment_container, fragment, obj.getCategory_name());
                                // The back-stack entry and the fragment tag are both the category
                                // name, so pressing back pops this transaction and shows the
                                // hidden parent again.
                                ft.addToBackStack(obj.getCategory_name());
                                ft.commit();
                            }, 250);
                        });

                        // This uses the fragment's root view field, not the click parameter of the
                        // same name above. The see-all listener is re-registered on every
                        // successful load and calls the static FragmentTabLayout.selectCategory
                        // after 10 ms.
                        view.findViewById(R.id.ripple_see_all).setOnClickListener(v -> new Handler().postDelayed(FragmentTabLayout::selectCategory, 10));

                        lyt_category.setVisibility(View.VISIBLE);

                    } else {
                        lyt_category.setVisibility(View.GONE);
                    }
                }
            }
        });
        categoryTask.execute("http://api.example/1/classic_rock/services/api.php?get_featured_category&api_key=YOUR_API_KEY");
    }

    /**
     * Attaches an overflow popup to each recent-station row with two actions: toggle favorite and
     * share. The favorite item's title is chosen when the popup opens, from a database lookup by
     * radio id.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, obj, position) -> {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:
                        // The decision follows the title chosen when this popup opened. With no
                        // stored row, the title is the set text, so a tap adds the station. With a
                        // matching row, the title is the unset text, so a tap removes it.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                            // Asks MainActivity to refresh its favorite indicator after the
                            // database change.
                            updateFav();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            updateFav();
                        }
                        return true;
                    case R.id.menu_context_share:
                        // Html.fromHtml strips markup and entities from the station name before it
                        // goes into plain share text.
                        String text = Html.fromHtml(obj.getRadio_name()).toString();
                        String shareBody = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the station name, the share_content string and the
                        // app's store page, separated by blank lines, and is sent through an
                        // ACTION_SEND chooser as text/plain.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + shareBody + "\n\nhttps://play.google.com/store/apps/details?id=net.quatevik.rock_classic_music_radio_psychedelic_progressive");
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                        return true;
                    default:
                        return false;
                }
            });
            popup.show();
            // The database lookup that sets the favorite title runs after show(), so the title is
            // changed on a popup that is already visible.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> data = databaseHandler.getFavRow(obj.getRadio_id());

            // With no favorite row for this id, the item offers to add it. With a row whose id
            // matches, it offers to remove it.
            if (data.size() == 0) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else {
                if (data.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    /**
     * Same popup as addFavorite, but attached to the featured adapter. It shares the charSequence
     * and databaseHandler fields with the recent list.
     */
    public void addFavoriteFeatured() {
        adapterFeaturedRadio.setOnItemOverflowClickListener((v, obj, position) -> {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                            updateFav();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            updateFav();
                        }
                        return true;
                    case R.id.menu_context_share:
                        String radioName = Html.fromHtml(obj.getRadio_name()).toString();
                        String shareBody = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, radioName + "\n\n" + shareBody + "\n\nhttps://play.google.com/store/apps/details?id=net.quatevik.rock_classic_music_radio_psychedelic_progressive");
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                        return true;
                    default:
                        return false;
                }
            });
            popup.show();
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> data = databaseHandler.getFavRow(obj.getRadio_id());

            if (data.size() == 0) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else {
                if (data.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only this fragment's search menu shows. Theme 0 selects the
        // light-icon variant, and any other value selects the dark one.
        menu.clear();
        if (themePref.getCurrentTheme() == 0) {
            inflater.inflate(R.menu.menu_search_light, menu);
        } else {
            inflater.inflate(R.menu.menu_search_dark, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens the same way as category detail. FragmentSearch is added to
        // fragment_container through the parent's manager, the parent is hidden, and the
        // transaction is pushed under the search string.
        if (item.getItemId() == R.id.search) {
            FragmentManager fragmentManager = null;
            if (this.getParentFragment() != null) {
                fragmentManager = this.getParentFragment().getFragmentManager();
            }
            Fragment fragment = new FragmentSearch();
            assert fragmentManager != null;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.hide(this.getParentFragment());
            ft.add(R.id.fragment_container, fragment, this.getString(R.string.menu_search));
            ft.addToBackStack(this.getString(R.string.menu_search));
            ft.commit();
            return true;
        } else if (item.getItemId() == R.id.theme) {
            // The theme action hands off to MainActivity's dialog and then falls through to return
            // false.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).openThemeDialog();
            }
        }
        return false;
    }

    /**
     * With show true, the content, failure and empty layouts are hidden and the shimmer runs. With
     * show false, only the content is revealed and the shimmer stops, leaving the failure and
     * empty layouts as the caller set them. All three tasks toggle this, so the first task to
     * finish reveals the content while the others may still be loading.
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
     * Prepares one interstitial for the network named by the ad preferences, and only when ads are
     * on. An id of "0" disables the admob and startapp branches. Admob loads asynchronously into
     * the field, fan loads with a listener that reloads after dismissal, and startapp only creates
     * its ad object. There is no unity branch here, because showInterstitialAdNetwork checks
     * readiness on its own.
     */
    private void loadAdNetwork() {
        if (adsPref.getAdStatus().equals("on")) {
            if (adsPref.getAdType().equals("admob")) {
                if (!adsPref.getAdMobInterstitialId().equals("0")) {
                    InterstitialAd.load(getActivity(),
                            adsPref.getAdMobInterstitialId(),
                            Tools.getAdRequest(getActivity()),
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    // adMobInterstitialAd stays null until
                                    // an ad is loaded.
                                    adMobInterstitialAd = interstitialAd;
                                    adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            loadAdNetwork();
                                            // The overlay shown before the ad is hidden when the
                                            // ad is dismissed (or fails to show), and a new ad is
                                            // requested at the same moment so one is ready for
                                            // the next interval.
                                            view_progress.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            Log.d("Interstitial", "The ad failed to show.");
                                            view_progress.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Clearing the field once the ad is on screen means a
                                            // later tap finds it null, so the same ad is not shown
                                            // twice and taps stop counting until the next load
                                            // finishes.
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
                                    // After a failed load the field stays null. The admob branch
                                    // of showInterstitialAdNetwork then neither shows an ad nor
                                    // advances the counter.
                                    adMobInterstitialAd = null;
                                    Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
                                }
                            });
                }
            } else if (adsPref.getAdType().equals("fan")) {
                fanInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(), adsPref.getFanInterstitialUnitId());
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // After dismissal, the same fan ad object is loaded again so it can be
                        // shown at the next interval. The progress overlay is hidden here, because
                        // the fan show path does not hide it itself.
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
                com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fanInterstitialAd
                        .buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build();
                fanInterstitialAd.loadAd(loadAdConfig);
            } else if (adsPref.getAdType().equals("startapp")) {
                if (!adsPref.getStartappAppID().equals("0")) {
                    startAppAd = new StartAppAd(getActivity());
                }
            }
        }
    }

    /**
     * Runs on every station tap. Example with an interval of 3 and an ad ready: tap one moves
     * counter 1 to 2, tap two moves it to 3, and tap three matches, schedules the show and sets
     * counter back to 1. For admob, fan and unity, the counter moves only while an ad is ready.
     */
    private void showInterstitialAdNetwork() {
        if (adsPref.getAdStatus().equals("on")) {
            if (adsPref.getAdType().equals("admob")) {
                if (!adsPref.getAdMobInterstitialId().equals("0") && adMobInterstitialAd != null) {
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        // The progress overlay appears after 300 ms and the ad is shown after 2000
                        // ms, so the overlay covers the gap before the full-screen ad opens. A click
                        // during that wait schedules a second show, which finds the ad already
                        // shown and cleared, or the screen gone, and skips.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (adMobInterstitialAd != null && getActivity() != null) adMobInterstitialAd.show(getActivity());
                            counter = 1;
                        }, 2000);
                    } else {
                        counter++;
                    }
                }
            } else if (adsPref.getAdType().equals("fan")) {
                // The fan branch advances only when the ad object exists and reports a loaded ad.
                if (!adsPref.getFanInterstitialUnitId().equals("0") && (fanInterstitialAd != null && fanInterstitialAd.isAdLoaded())) {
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
            } else if (adsPref.getAdType().equals("startapp")) {
                // The startapp branch checks only the app id, not whether an ad has loaded. It
                // hides the overlay itself just before showAd, because it has no dismiss callback
                // here.
                if (!adsPref.getStartappAppID().equals("0")) {
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            view_progress.setVisibility(View.GONE);
                            startAppAd.showAd();
                            counter = 1;
                        }, 2000);
                    } else {
                        counter++;
                    }
                }
            } else if (adsPref.getAdType().equals("unity")) {
                // The unity branch requires UnityAds to report the placement ready. Like startapp,
                // it hides the overlay itself before calling show, and its show listener methods
                // are all empty.
                if (!adsPref.getUnityInterstitialPlacementId().equals("0") && UnityAds.isReady(adsPref.getUnityInterstitialPlacementId())) {
                    if (counter == adsPref.getInterstitialAdInterval()) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> view_progress.setVisibility(View.VISIBLE), 300);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            view_progress.setVisibility(View.GONE);
                            UnityAds.show(getActivity(), adsPref.getUnityInterstitialPlacementId(), new IUnityAdsShowListener() {
                                @Override
                                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

                                }

                                @Override
                                public void onUnityAdsShowStart(String placementId) {

                                }

                                @Override
                                public void onUnityAdsShowClick(String placementId) {

                                }

                                @Override
                                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {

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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The shimmer animation is stopped and the refresh spinner cleared before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Tells MainActivity to refresh its favorite state for the first station in the shared queue,
     * Constant.item_radio. The call is skipped when the fragment has no activity.
     */
    private void updateFav() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(0));
        }
    }
}
