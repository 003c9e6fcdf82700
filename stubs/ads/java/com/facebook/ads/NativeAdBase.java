// Stand-in for the Audience Network SDK's NativeAdBase (the SDK isn't served): no ad service; loads a blank test ad with fixed texts at once.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.listener != null) config.listener.onAdLoaded(this);
        });
    }

    public void unregisterView() {
    }

    /**
     * Fixed texts, unlike Audience Network, which returns the loaded ad's.
     */
    public String getAdvertiserName() {
        return "Test ad";
    }

    public String getAdBodyText() {
        return "Test ad body";
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    // The load config, which is also its own builder.
    public static class NativeLoadAdConfig {
        private NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
