// Stand-in for the UMP SDK's ConsentForm (the SDK isn't served): no consent service; a show reports dismissed at once.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    /** Counts shows, for the host's checks; consent counts as obtained once this is above 0. */
    public static int shownCount;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        shownCount++;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
