/*
 * Replaces an AppBarLayout's default behavior with one that refuses both ways the bar could move.
 * canDrag always returns false, and onStartNestedScroll returns false, so scrolling content never
 * shifts it. FragmentTabLayout installs it on its app bar through the layout params.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Keeps an AppBarLayout from collapsing: it takes no nested scroll and can't be dragged.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AppBarLayoutBehavior() {
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // Drags that begin on the bar itself are refused.
                return false;
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Returning false declines the nested scroll, so no later scroll callbacks reach the bar
        // for that gesture.
        return false;
    }

}
