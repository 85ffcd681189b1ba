/*
 * Stand-in for the IronSource mediation SDK (an ad network that cannot be reached here). It never
 * has an ad: loads answer "load failed" to the listener, shows answer "show failed", and no
 * placement is capped.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static final IronSourceError NO_FILL = new IronSourceError(509, "No ads to show");
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;

    /**
     * Empty: the app key and ad units are ignored, whereas the real SDK starts initializing here.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static boolean isInterstitialPlacementCapped(String placementName) {
        return false;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    /**
     * Reports no fill at once, inside this call, whereas the real SDK loads in the background and
     * calls the listener later.
     */
    public static void loadInterstitial() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdLoadFailed(NO_FILL);
        }
    }

    public static void loadRewardedVideo() {
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
        }
    }

    public static void showInterstitial(String placementName) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdShowFailed(NO_FILL);
        }
    }

    public static void showRewardedVideo(String placementName) {
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(NO_FILL);
        }
    }
}
