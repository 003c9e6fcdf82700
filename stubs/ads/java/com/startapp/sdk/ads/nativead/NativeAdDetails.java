// Stand-in for the StartApp SDK's NativeAdDetails (the SDK isn't served): the stand-in's own blank test ad, fixed texts and solid images.
package com.startapp.sdk.ads.nativead;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

public class NativeAdDetails {
    public Bitmap getImageBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }

    public Bitmap getSecondaryImageBitmap() {
        return getImageBitmap();
    }

    public String getTitle() {
        return "Test ad";
    }

    public String getDescription() {
        return "Test ad body";
    }

    public boolean isApp() {
        return false;
    }

    public void registerViewForInteraction(View view) {
    }
}
