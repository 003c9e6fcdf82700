/*
 * Fills a native ad layout: the constructors inflate it and look up its four views once, setStyles
 * recolours its background, and setNativeAd copies the ad's headline, body and call-to-action text
 * into those views.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;

/**
 * Shows an AdMob native ad: its headline, body and call to action.
 */
public class TemplateView extends FrameLayout {

    private View background;
    private TextView primaryView;
    private TextView bodyView;
    private Button callToActionView;

    public TemplateView(Context context) {
        super(context);
        init(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates into this FrameLayout itself; the layout must hold the background, primary, body
     * and cta ids, or those fields stay null and the setters below throw.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.native_template_view, this, true);
        background = findViewById(R.id.background);
        primaryView = findViewById(R.id.primary);
        bodyView = findViewById(R.id.body);
        callToActionView = findViewById(R.id.cta);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A style without a background colour leaves the inflated background in place.
        if (styles.getMainBackgroundColor() != null) {
            background.setBackground(styles.getMainBackgroundColor());
        }
    }

    /**
     * Sets text only; the ad's images and click registration are not handled in this method.
     */
    public void setNativeAd(NativeAd nativeAd) {
        primaryView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
    }

}
