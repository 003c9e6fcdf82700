// Stand-in for the AdMob SDK's LoadAdError (the SDK isn't served): the stand-in never fails a load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
