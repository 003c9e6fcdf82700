// Stand-in for the StartApp SDK's Banner (the SDK isn't served): no ad service; shows a blank test ad at once.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Banner extends FrameLayout {
    public Banner(Context context, BannerListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView ad = new TextView(context);
            ad.setText("Test ad");
            ad.setBackgroundColor(Color.LTGRAY);
            addView(ad);
            listener.onReceiveAd(this);
        });
    }
}
