/*
 * Offers two choices before a wallpaper is applied and reports the outcome through
 * OnResultListener as 1, 0 or 2. The watch button posts a RewardClickEvent, dismisses the dialog,
 * then tries ad sources in turn. The mute button dismisses and reports 2. setOnResultListener must
 * be called before either button is tapped, since both call the listener directly.
 */
package com.lorrilio.background.wallpaper.board.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.lorrilio.background.R;

import org.greenrobot.eventbus.EventBus;

import app.wallpaper.EventLogger;
import events.RewardClickEvent;

/**
 * The gate before applying: watch an ad (result 1 when one was shown, 0 when none could be), or
 * apply at once without sound (result 2).
 */
public class RewardDialog extends Dialog {

    public interface OnResultListener {
        void onResult(int result);
    }

    private OnResultListener listener;

    public RewardDialog(Activity activity) {
        super(activity, R.style.base_dialog_theme);
        setContentView(R.layout.dialog_reward);
        findViewById(R.id.reward_watch_btn).setOnClickListener(v -> {
            EventBus.getDefault().post(new RewardClickEvent());
            dismiss();
            // The result is reported as soon as an ad is asked to show, not when it ends: 1 means
            // some source was started, and 0 means none was.
            listener.onResult(showAd(activity) ? 1 : 0);
        });
        findViewById(R.id.reward_mute_btn).setOnClickListener(v -> {
            dismiss();
            listener.onResult(2);
        });
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    /** The preview's order: rewarded video, interstitial, then the app's own promotion. */
    private static boolean showAd(Activity activity) {
        // Placement names come from Remote Config. An unavailable or capped rewarded video falls
        // through to the interstitial, and that falls through to SelfPromoteActivity only when
        // show_self_promote_ad is true.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        if (IronSource.isRewardedVideoAvailable() && !IronSource.isRewardedVideoPlacementCapped(config.getString("reward_ad_name"))) {
            IronSource.showRewardedVideo(config.getString("reward_ad_name"));
        } else if (IronSource.isInterstitialReady() && !IronSource.isInterstitialPlacementCapped(config.getString("pre_back_ad_name"))) {
            EventLogger.logIntAsRew();
            IronSource.showInterstitial(config.getString("pre_back_ad_name"));
        } else if (config.getBoolean("show_self_promote_ad")) {
            activity.startActivity(new Intent(activity, SelfPromoteActivity.class));
        } else {
            return false;
        }
        return true;
    }
}
