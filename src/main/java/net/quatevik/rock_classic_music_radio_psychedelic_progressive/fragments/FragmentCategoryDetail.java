/*
 * Shows the radio stations of one category: it reads the category id, name, image and count from
 * the fragment arguments, draws a header, then loads the stations as a JSON array through the
 * app-wide Volley queue. The response is parsed with Gson into the radioList that the adapter
 * displays. Swipe-to-refresh and both retry buttons go through refreshData, which clears the list,
 * shows the shimmer and fetches again after a one-second delay. A per-row overflow popup adds or
 * removes a favorite through DatabaseHandler, or shares the station. showRefresh switches between
 * the shimmer placeholder and the content.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MyApplication;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters.AdapterCategoryDetail;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AppBarLayoutBehavior;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.DatabaseHandler;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

@SuppressWarnings("ConstantConditions")
public class FragmentCategoryDetail extends Fragment {

    View view;
    /**
     * Count as given in the arguments, shown as is followed by the localized radios label.
     */
    String radio_count;
    String category_name;
    String category_image;
    String cid;
    ImageView img_category_image;
    TextView txt_category_name, txt_radio_count;
    RecyclerView recyclerView;
    View lyt_empty, lyt_failed;
    SwipeRefreshLayout swipeRefreshLayout = null;
    private DatabaseHandler databaseHandler;
    private MainActivity mainActivity;
    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled,
     * never reassigned; reassigning would leave the adapter showing the old list.
     */
    private List<ItemRadio> radioList;
    /**
     * Title the favorite item got when the popup was last opened; the click handler compares it
     * with the set and unset strings to decide between adding and removing.
     */
    private CharSequence charSequence = null;
    private AdapterCategoryDetail adapterCategoryDetail;
    private Toolbar toolbar;
    Button btn_empty_retry, btn_failed_retry;
    /**
     * Static so that the static showProgress can reach it; it points at the progress view of the
     * most recently created view of this fragment.
     */
    static View view_progress;
    RelativeLayout lyt_content;
    ShimmerFrameLayout lyt_shimmer;
    private AppBarLayout appBarLayout;
    Tools tools;
    ThemePref themePref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes the fragment usable only inside MainActivity; mainActivity is needed
        // later by setupToolbar and onActivityCreated.
        mainActivity = (MainActivity) context;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_category_detail, container, false);

        appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams appbarLayoutParam = (CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
        // Attaches the app's AppBarLayoutBehavior to the app bar through its coordinator layout
        // params.
        appbarLayoutParam.setBehavior(new AppBarLayoutBehavior());

        themePref = new ThemePref(getActivity());

        // Arguments are read before setupToolbar and getCategoryInfo, which both use
        // category_name.
        if (getArguments() != null) {
            cid = getArguments().getString("category_id");
            category_name = getArguments().getString("category_name");
            category_image = getArguments().getString("category_image");
            radio_count = getArguments().getString("radio_count");
        }

        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();

        tools = new Tools(getActivity());
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Runs only after swipeRefreshLayout, lyt_content and lyt_shimmer are looked up, since
        // showRefresh uses all three; the shimmer stays until fetchData's response or error hides
        // it.
        showRefresh(true);
        view_progress = view.findViewById(R.id.view_progress);

        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);
        recyclerView = view.findViewById(R.id.recyclerView);
        radioList = new ArrayList<>();
        adapterCategoryDetail = new AdapterCategoryDetail(getActivity(), radioList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Declares that the RecyclerView's own size does not depend on the adapter's contents, so
        // item changes don't trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterCategoryDetail);
        // The first load skips the network check that refreshData makes; a failure here shows
        // lyt_failed through the error callback.
        fetchData();

        onRetry();

        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        themeColor();
        getCategoryInfo();

        return view;
    }

    private void getCategoryInfo() {
        txt_category_name = view.findViewById(R.id.category_name);
        txt_radio_count = view.findViewById(R.id.radio_count);
        img_category_image = view.findViewById(R.id.category_image);
        txt_category_name.setText(category_name);
        txt_radio_count.setText(radio_count + " " + getString(R.string.txt_radios));

        // Spaces in the image file name are replaced with %20 so the URL stays valid, e.g. "rock
        // 70s.jpg" becomes "rock%2070s.jpg"; ic_thumbnail shows until the image arrives.
        Picasso.get()
                .load("http://radio.example/1/classic_rock/upload/category/" + category_image.replace(" ", "%20"))
                .placeholder(R.drawable.ic_thumbnail)
                .into(img_category_image);
    }

    /**
     * Both the empty and the failed layout retry through the same refresh path as
     * swipe-to-refresh.
     */
    private void onRetry() {
        btn_empty_retry.setOnClickListener(view -> refreshData());
        btn_failed_retry.setOnClickListener(view -> refreshData());
    }

    private void refreshData (){
        // The list is cleared before the reload, so the old rows are gone from the data and the
        // adapter until new ones arrive.
        radioList.clear();
        adapterCategoryDetail.notifyDataSetChanged();
        showRefresh(true);
        // A Handler created here is tied to the current (main) thread's looper, so the delayed
        // block runs on the UI thread 1000 ms later; with no network it skips the request and
        // shows the failed layout instead.
        new Handler().postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                fetchData();
            } else {
                showRefresh(false);
                lyt_failed.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    private void fetchData() {

        // The category id is appended to the query string unencoded.
        String url = "http://radio.example/1/classic_rock/services/api.php?category_id=" + cid;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                response -> {
                    // A null response shows the failed layout and returns before any parsing.
                    if (response == null) {
                        lyt_failed.setVisibility(View.VISIBLE);
                        return;
                    }
                    Gson gson = new Gson();
                    List<ItemRadio> items = gson.fromJson(response.toString(), new TypeToken<List<ItemRadio>>() {
                    }.getType());
                    // An empty array keeps the list as it is (already empty after refreshData or
                    // on the first load) and shows the empty layout.
                    if(items.size()==0){
                        lyt_empty.setVisibility(View.VISIBLE);
                    }else {
                        // Clear and addAll replace the contents of the adapter's list in place
                        // before the adapter is notified.
                        radioList.clear();
                        radioList.addAll(items);
                        adapterCategoryDetail.notifyDataSetChanged();
                        // The overflow listener is registered after each non-empty load; each call
                        // replaces the previous listener.
                        addFavorite();
                        lyt_empty.setVisibility(View.GONE);
                    }
                    // Both outcomes of a parsed response hide the failed layout and stop the
                    // refresh shimmer.
                    lyt_failed.setVisibility(View.GONE);
                    showRefresh(false);
                }, error -> {
                    lyt_failed.setVisibility(View.VISIBLE);
                    showRefresh(false);
                });
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    @SuppressLint("ResourceType")
    public void addFavorite() {
        // The listener gets the tapped view, the row's ItemRadio and its position; the popup
        // anchors to the tapped view.
        adapterCategoryDetail.setOnItemOverflowClickListener((v, obj, position) -> {
            PopupMenu popupmenu = new PopupMenu(getActivity(), v);
            MenuInflater menuInflate = popupmenu.getMenuInflater();
            menuInflate.inflate(R.menu.menu_popup, popupmenu.getMenu());
            popupmenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.menu_context_favorite:
                        // charSequence and databaseHandler are assigned further down in this
                        // listener, after show() but before the user can tap a popup item.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url() , obj.getCategory_name()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            // Removal needs only the radio id, so a minimal ItemRadio is built
                            // from it.
                            databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                            Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case R.id.menu_context_share:
                        // Html.fromHtml turns HTML entities and tags in the name and share text
                        // into plain text for the shared message.
                        String radioName = Html.fromHtml(obj.getRadio_name()).toString();
                        String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, radioName + "\n" + "\n" + shareContent + "\n" + "\n" + "https://play.google.com/store/apps/details?id=net.quatevik.rock_classic_music_radio_psychedelic_progressive");
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);
                        return true;
                    default:
                        break;
                }
                return false;
            });
            popupmenu.show();

            // The favorites table is looked up per tap: no row means the item offers to set the
            // favorite, a row with the same id offers to unset it. If a row comes back whose id
            // doesn't match, the title and charSequence stay as they were.
            databaseHandler = new DatabaseHandler(getActivity());
            List<ItemRadio> list = databaseHandler.getFavRow(obj.getRadio_id());
            if (list.size() == 0) {
                popupmenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupmenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else {
                if (list.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popupmenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popupmenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Theme 0 uses the light search menu; every other theme value uses the dark one.
        if(themePref.getCurrentTheme() == 0) {
            inflater.inflate(R.menu.menu_search_light, menu);
        } else {
            inflater.inflate(R.menu.menu_search_dark, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            FragmentActivity context = getActivity();
            // Search is delegated to MainActivity, and only when the host really is one.
            if (context instanceof MainActivity) ((MainActivity) context).searchAction();
            return true;
        }
        if (item.getItemId() == R.id.theme) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).openThemeDialog();
            // The theme item opens MainActivity's theme dialog but still returns false, reporting
            // the event as not consumed.
            return false;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has made the toolbar the support action bar, so the navigation
        // drawer is wired to that toolbar.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(category_name);
        // Makes this fragment's toolbar the activity's action bar, which also hosts the options
        // menu inflated in onCreateOptionsMenu.
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * true shows the spinner and shimmer and hides the content; false reverses all three and stops
     * the shimmer animation.
     */
    private void showRefresh(boolean b) {
        if(b) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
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
        // Stops the shimmer animation and resets the refresh state before the fragment is
        // destroyed.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    private void themeColor(){
        // Theme 0 gets the light colors and theme 1 the dark ones; any other value leaves the
        // layout's default colors.
        if (themePref.getCurrentTheme() == 0){
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
        } else if (themePref.getCurrentTheme() == 1){
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Toggles the progress view from outside without a fragment instance; it needs onCreateView to
     * have run at least once, since view_progress is assigned there.
     */
    public static void showProgress(boolean flag) {
        if (flag) {
            view_progress.setVisibility(View.VISIBLE);
        } else {
            view_progress.setVisibility(View.GONE);
        }
    }
}
