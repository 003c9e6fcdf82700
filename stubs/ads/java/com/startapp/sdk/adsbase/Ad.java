// Stand-in for the StartApp SDK's Ad (the SDK isn't served): base of the stand-in's ads.
package com.startapp.sdk.adsbase;

public abstract class Ad {
}
