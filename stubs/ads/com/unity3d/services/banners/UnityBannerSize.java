// Stand-in for the Unity Ads SDK's banner size (see UnityAds).
package com.unity3d.services.banners;

public class UnityBannerSize {
    /**
     * Width and height are not kept, unlike the real size class.
     */
    public UnityBannerSize(int width, int height) {
    }
}
