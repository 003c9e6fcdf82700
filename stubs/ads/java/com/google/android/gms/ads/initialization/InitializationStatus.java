// Stand-in for the AdMob SDK's InitializationStatus (the SDK isn't served): carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
