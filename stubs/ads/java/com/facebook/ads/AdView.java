// Stand-in for the Audience Network SDK's AdView (the SDK isn't served): no ad service; loads a blank test ad at once.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        // Unlike Audience Network, onError is never reported.
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView ad = new TextView(getContext());
            ad.setText("Test ad");
            ad.setBackgroundColor(Color.LTGRAY);
            addView(ad);
            if (config.listener != null) config.listener.onAdLoaded(this);
        });
    }

    public void destroy() {
    }

    // The load config, which is also its own builder.
    public static class AdViewLoadConfig {
        private AdListener listener;

        public AdViewLoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
