/*
 * Hosts the main screen's three tabs in a ViewPager under a toolbar that it makes the activity's
 * action bar, and hands that toolbar to MainActivity's navigation drawer. The pager is kept in a
 * static field, so selectCategory can switch tabs from elsewhere. When the fragment is shown again
 * after being hidden, it reclaims the action bar. Colours come from the saved theme, read once
 * when the view is created.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AppBarLayoutBehavior;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;

/**
 * Tab host of the main screen: Recent, Category and Favorite as child fragments under one toolbar.
 * The children reach it as their parent fragment and hide it when they open search or a category.
 */
public class FragmentTabLayout extends Fragment {

    /**
     * The order of these titles must match the positions in getItem: 0 Recent, 1 Category, 2
     * Favorite. getCount takes the tab count from this array's length.
     */
    private static final int[] TAB_TITLES = {R.string.tab_recent, R.string.tab_category, R.string.tab_favorite};
    // The pager of the tab host last created, for selectCategory()
    private static ViewPager viewPager;
    private MainActivity mainActivity;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    public FragmentTabLayout() {
        // Requires empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casting the context means this fragment can be attached only to a MainActivity; any
        // other host throws ClassCastException.
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_layout, container, false);

        appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Installs the behavior that stops the app bar from collapsing or being dragged, so the
        // toolbar and tabs stay in place.
        params.setBehavior(new AppBarLayoutBehavior());

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        // Makes this fragment's toolbar the action bar, so the options menus of the child tabs
        // appear on it.
        mainActivity.setSupportActionBar(toolbar);

        // Overwrites the static pager each time a view is created, so selectCategory acts on the
        // most recent one.
        viewPager = view.findViewById(R.id.view_pager);
        // Keeps all three tabs loaded; only the shown one is resumed (and shows its menu)
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 are checked explicitly; every other position, which with three
                // tabs means only 2, gives the Favorite tab.
                if (position == 0) return new FragmentRadio();
                if (position == 1) return new FragmentCategory();
                return new FragmentFavorite();
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // getString needs the fragment to be attached; the pager asks for titles only
                // while the view exists.
                return getString(TAB_TITLES[position]);
            }
        });
        tabLayout = view.findViewById(R.id.tab_layout);
        // Builds one tab per page, labelled by getPageTitle, and keeps the tab selection and the
        // page in step both ways.
        tabLayout.setupWithViewPager(viewPager);

        // Runs after all three views are assigned above, because themeColor paints each of them.
        themeColor();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after the activity exists, and passes the same toolbar that was set as the action
        // bar.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Back from search or a category, whose toolbar was the action bar: take it back
        if (!hidden) {
            mainActivity.setSupportActionBar(toolbar);
        }
    }

    // Selects the Category tab (the "see all" of the Recent tab)
    public static void selectCategory() {
        if (viewPager != null) {
            // Index 1 is the second entry of TAB_TITLES, the Category tab. Before any tab host has
            // created its view, the pager is null and nothing happens.
            viewPager.setCurrentItem(1);
        }
    }

    private void themeColor() {
        int theme = new ThemePref(mainActivity).getCurrentTheme();
        // Theme 0 gives the light colours and 1 the dark ones; any other value leaves the colours
        // from the layout.
        if (theme == 0) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorLight));
            toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorLight));
            tabLayout.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorLight));
            toolbar.setTitleTextColor(ContextCompat.getColor(mainActivity, R.color.grey));
        } else if (theme == 1) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorToolbarDark));
            tabLayout.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorToolbarDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(mainActivity, R.color.white));
        }
    }
}
