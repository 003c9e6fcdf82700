// Stand-in for the Unity Ads SDK's UnityBannerSize (the SDK isn't served): a size token; the test banner sizes itself.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
