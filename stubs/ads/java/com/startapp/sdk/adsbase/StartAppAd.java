// Stand-in for the StartApp SDK's StartAppAd (the SDK isn't served): no ad service; showAd reports shown at once.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public boolean showAd() {
        return true;
    }
}
