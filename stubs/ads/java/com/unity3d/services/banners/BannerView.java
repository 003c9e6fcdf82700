// Stand-in for the Unity Ads SDK's BannerView (the SDK isn't served): no ad service; loads a blank test ad at once.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
    private IListener listener;

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, no ad is requested: a grey text view is added and loading never fails.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView ad = new TextView(getContext());
            ad.setText("Test ad");
            ad.setBackgroundColor(Color.LTGRAY);
            addView(ad);
            if (listener != null) listener.onBannerLoaded(this);
        });
    }
}
