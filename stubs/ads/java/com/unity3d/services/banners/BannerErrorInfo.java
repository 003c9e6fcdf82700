// Stand-in for the Unity Ads SDK's BannerErrorInfo (the SDK isn't served): the stand-in never fails, so none is made.
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
