// Stand-in for the AdMob SDK's OnInitializationCompleteListener (the SDK isn't served).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
