/*
 * Gives every RecyclerView item the same spacing on all four sides, read once from a dimension
 * resource and rounded to whole pixels.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same offset on all four sides of every item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets of neighbours add up, so two adjacent items end up 2 × offset apart, while the
        // list's outer edges get a single offset.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }

}
