/*
 * A spacer whose height is the system status bar's, so content laid out below it starts under the
 * bar; its width follows the parent's measure spec as usual.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view as tall as the system status bar, for layouts drawn behind it.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getStatusBarHeight());
    }

    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the view then
        // measures zero pixels tall.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

}
