// Small replacement for the indicator-seek-bar library's IndicatorSeekBar, written from this app's calls (the library isn't served).
// A plain SeekBar running from min to max; every progress change, by touch or by setProgress, is
// reported to the OnSeekChangeListener. No indicator bubble is drawn.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.SeekBar;

/**
 * Unlike the library's IndicatorSeekBar, which extends View and draws its own track and thumb,
 * this one is a framework SeekBar, so its drawing, touch handling and tinting all come from the
 * platform.
 */
public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SeekParams params = new SeekParams();
                params.progress = progress;
                params.fromUser = fromUser;
                listener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private int min, max = 100, progress;
        private Integer thumbColor, trackProgressColor;

        Builder(Context context) {
            this.context = context;
        }

        public Builder min(int min) { this.min = min; return this; }

        public Builder max(int max) { this.max = max; return this; }

        public Builder progress(int progress) { this.progress = progress; return this; }

        public Builder thumbColor(int color) { thumbColor = color; return this; }

        public Builder indicatorColor(int color) { return this; } // no indicator is drawn

        public Builder trackProgressColor(int color) { trackProgressColor = color; return this; }

        public IndicatorSeekBar build() {
            IndicatorSeekBar bar = new IndicatorSeekBar(context);
            bar.setMax(max);
            bar.setMin(min);
            bar.setProgress(progress);
            if (thumbColor != null) bar.setThumbTintList(ColorStateList.valueOf(thumbColor));
            if (trackProgressColor != null) bar.setProgressTintList(ColorStateList.valueOf(trackProgressColor));
            return bar;
        }
    }
}
