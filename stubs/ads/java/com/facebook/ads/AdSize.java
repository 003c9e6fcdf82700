// Stand-in for the Audience Network SDK's AdSize (the SDK isn't served): a size token; the test banner sizes itself.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
