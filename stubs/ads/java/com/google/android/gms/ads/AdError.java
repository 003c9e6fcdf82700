// Stand-in for the AdMob SDK's AdError (the SDK isn't served): the stand-in never fails, so none is made.
package com.google.android.gms.ads;

public class AdError {
    public String getMessage() {
        return "No ad service";
    }
}
