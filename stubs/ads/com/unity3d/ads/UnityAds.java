// Stand-in for the Unity Ads SDK, which is not served here; an ad service is not rebuilt. It has only
// the members that the app calls. There is no ad network: nothing is loaded, and no ad is ever ready.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class UnityAds {
    public enum FinishState {}

    public enum UnityAdsError {}

    private UnityAds() {
    }

    /**
     * Drops the listener, so none of its callbacks ever fires, unlike the real SDK.
     */
    public static void addListener(IUnityAdsListener listener) {
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        Log.d("UnityAds", "initialize(" + gameId + "): no ad network to load from");
    }

    public static boolean isReady(String placementId) {
        Log.d("UnityAds", "isReady(" + placementId + "): no ad network, never ready");
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
