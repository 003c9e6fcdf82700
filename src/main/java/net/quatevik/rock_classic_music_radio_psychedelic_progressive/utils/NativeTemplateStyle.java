/*
 * Holds the background that TemplateView.setStyles applies, set through Builder; if it is left
 * unset it stays null and setStyles keeps the layout's own.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.graphics.drawable.ColorDrawable;

/**
 * The look of a TemplateView: its main background.
 */
public class NativeTemplateStyle {

    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {

        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        /**
         * Returns the builder's single instance, so a later withMainBackgroundColor call still
         * changes a style that was already built.
         */
        public NativeTemplateStyle build() {
            return styles;
        }

    }

}
