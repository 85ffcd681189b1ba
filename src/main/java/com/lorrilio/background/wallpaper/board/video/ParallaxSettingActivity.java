/*
 * Settings screen that wires its buttons to a video picker, a lock-screen toggle, rating, sharing,
 * more apps, terms, privacy, feedback and disk-cache cleaning. Remote config flags choose which
 * buttons appear and how rating and lock removal behave. Counters kept by ParallaxSpManager gate
 * the locker row, the rate button and the banner call. The lock-screen state lives in
 * ChargingManager: it is mirrored into lockerEnabled, written back on every toggle and re-read in
 * onResume. A video picked from the gallery comes back through onActivityResult, which forwards it
 * to PPreviewActivity.
 */
package com.lorrilio.background.wallpaper.board.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import charging.ChargingManager;
import charging.StatsTracker;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.lockscreen.ConfirmDialog;
import com.lorrilio.background.wallpaper.board.utils.AppUtils;
import com.lorrilio.background.wallpaper.board.utils.StoreUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import app.wallpaper.EventLogger;
import app.wallpaper.ParallaxSpManager;
import app.wallpaper.RateDialog;

public class ParallaxSettingActivity extends AppCompatActivity {
    public static final String TAG = ParallaxSettingActivity.class.getSimpleName();

    private RelativeLayout selectVideoLayout;
    private View rateButton;
    private ImageView lockerButton;
    private View lockerItem;
    private View feedbackButton;
    private View shareButton;
    private View moreButton;
    private TextView cacheSizeText;


    /**
     * Local copy of ChargingManager's locker flag. It is read in onCreate and onResume, and each
     * toggle writes it through to the manager before redrawing the switch image.
     */
    private boolean lockerEnabled;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * One timestamp is shared by every debounced button, so a tap on one button blocks taps on all
     * the others for 500 ms.
     */
    private long lastClickTime = 0;

    /**
     * Debounces taps. With the last accepted tap at 1000 ms, a tap at 1300 gives an interval of
     * 300 and is refused without moving the stamp. A tap at 1600 gives 600, which is over 500, so
     * it is accepted and stamped. Math.abs compares distance even if the clock moved backward, and
     * the initial 0 lets the first tap through.
     */
    private boolean allowClick() {
        long curClickTime = System.currentTimeMillis();
        long interval = Math.abs(curClickTime - lastClickTime);
        if (interval > 500) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_parallax_setting);

        ParallaxSpManager.getInstance().getPrefs();

        //init firebase remote config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        lockerEnabled = ChargingManager.getInstance().isLockerEnabled();
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.setting_bottom_ad_div);

        findViewById(R.id.set_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectVideoLayout = (RelativeLayout) findViewById(R.id.setting_select_sd_video);
        selectVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowClick()) {
                    // Opens the gallery picker limited to MP4. The result returns through
                    // onActivityResult under VideoPicker.VIDEO_PICKER_REQUEST_CODE.
                    new VideoPicker.Builder(ParallaxSettingActivity.this)
                            .mode(VideoPicker.Mode.GALLERY)
                            .extension(VideoPicker.Extension.MP4).enableDebuggingMode(false).build();

                }

            }
        });

        lockerButton = (ImageView) findViewById(R.id.setting_set_locker_btn);
        lockerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowClick()) {
                    // Turning the locker on is immediate and logs "1". Turning it off is immediate
                    // when the direct_close_lock flag is true; otherwise it happens only after the
                    // ConfirmDialog is confirmed. Both paths log "0".
                    if (!lockerEnabled) {
                        lockerEnabled = true;
                        ChargingManager.getInstance().setLockerEnabled(lockerEnabled);
                        updateLockerImage();
                        EventLogger.logSetAsLock("1");
                    } else {
                        //remove lockerscreen

                        if (remoteConfig.getBoolean("direct_close_lock")) {
                            lockerEnabled = false;
                            ChargingManager.getInstance().setLockerEnabled(lockerEnabled);
                            updateLockerImage();
                            EventLogger.logSetAsLock("0");
                        } else {

                            // If the dialog closes without onConfirm, the locker stays on and
                            // nothing is logged.
                            new ConfirmDialog(ParallaxSettingActivity.this, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    lockerEnabled = false;
                                    ChargingManager.getInstance().setLockerEnabled(lockerEnabled);
                                    updateLockerImage();
                                    EventLogger.logSetAsLock("0");
                                }
                            }, false, false).show();
                        }
                    }
                }
            }
        });
        lockerItem = findViewById(R.id.setting_set_locker_item);

        // The locker row appears only after at least one successful wallpaper set has been
        // counted.
        if (ParallaxSpManager.getInstance().getSetWallSuccTimes() > 0) {
            lockerItem.setVisibility(View.VISIBLE);
        } else {
            lockerItem.setVisibility(View.GONE);
        }

        rateButton = findViewById(R.id.setting_rate_us_btn);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowClick()) {
                    // The click is recorded before branching, so the next onCreate hides the rate
                    // button through updateButtonVisibility whichever path is taken.
                    ParallaxSpManager.getInstance().setSetRateClicked(true);
                    // The remote flag chooses between opening the store page and showing the
                    // in-app RateDialog.
                    if (remoteConfig.getBoolean("jump_rate_page")) {
                        StoreUtils.openAppInStore(ParallaxSettingActivity.this, getApplication().getPackageName());
                    } else {
                        RateDialog rateDialog = new RateDialog(ParallaxSettingActivity.this);
                        rateDialog.show();
                    }

                }
            }
        });

        shareButton = findViewById(R.id.setting_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowClick()) {
                    shareApp();
                }
            }
        });

        moreButton = findViewById(R.id.setting_more_btn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowClick()) {
                    openMoreApps();
                }
            }
        });


        findViewById(R.id.setting_terms_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowClick()) {
                    // Both the terms and the privacy links come from remote config strings and are
                    // opened with a VIEW action.
                    String link = remoteConfig.getString("terms_link");
                    AppUtils.openLink(ParallaxSettingActivity.this, "android.intent.action.VIEW", link, null);
                }
            }
        });
        findViewById(R.id.setting_privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowClick()) {
                    String link = remoteConfig.getString("privacy_link");
                    AppUtils.openLink(ParallaxSettingActivity.this, "android.intent.action.VIEW", link, null);
                }
            }
        });
        feedbackButton = findViewById(R.id.setting_feedback_btn);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowClick()) {
                    new ReasonFeedbackDialog(ParallaxSettingActivity.this).show();

                }
            }
        });

        cacheSizeText = (TextView) findViewById(R.id.setting_clean_cache_des);
        // The size is computed once, in onCreate. For example, 5,452,595 bytes divided by
        // 1,048,576 is about 5.2, which the "0.0" pattern shows as " (5.2 MB)".
        float cacheSize = AppUtils.getDirectorySize(ImageLoader.getInstance().getDiskCache().getDirectory()) / (1024f * 1024f);
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String cacheSizeMb = decimalFormat.format(cacheSize);

        cacheSizeText.setText(" (" + cacheSizeMb + " MB)");

        // This button is not debounced. After clearing, the label is set to 0.0 directly rather
        // than measured again.
        findViewById(R.id.setting_clean_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoader.getInstance().clearDiskCache();
                cacheSizeText.setText(" (" + "0.0" + " MB)");

            }
        });

        // While ParallaxSpManager reports not enabled, each onCreate below the remote
        // set_banner_ec_times threshold raises the stored count by one. At or above the threshold,
        // loadBannerAd is called unless set_banner_admob_first is true. For example, with a
        // threshold of 2, the first two visits move the count 0 to 1 to 2, and the third visit
        // makes the call.
        if (!ParallaxSpManager.getInstance().isEnabled()) {
            int spCount = ParallaxSpManager.getInstance().getSetBanEcTimes();
            int ecCount = (int) FirebaseRemoteConfig.getInstance().getLong("set_banner_ec_times");
            if (spCount >= ecCount) {
                if (!FirebaseRemoteConfig.getInstance().getBoolean("set_banner_admob_first")) {
                    loadBannerAd();
                }
            } else {
                ParallaxSpManager.getInstance().setSetBanEcTimes(spCount + 1);
            }
        }

        // Button visibility is decided once here, not again in onResume.
        updateButtonVisibility();

    }

    private void loadBannerAd() {

    }


    @Override
    protected void onDestroy() {
        // Reports the manager's current value rather than the local copy.
        StatsTracker.trackLockerState(ChargingManager.getInstance().isLockerEnabled());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the manager's value so the switch image matches it each time the screen returns
        // to the front.
        lockerEnabled = ChargingManager.getInstance().isLockerEnabled();
        updateLockerImage();
    }

    private void updateButtonVisibility() {
        if (remoteConfig.getBoolean("show_more_btn")) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // The rate button can show only if some activity handles the live-wallpaper change action.
        // If none does, it is hidden and a bug event is logged. Otherwise it needs the
        // show_rate_btn flag and at least one successful wallpaper set.
        if (AppUtils.isActionAvailable(this, "android.service.wallpaper.CHANGE_LIVE_WALLPAPER")) {
            // Hide the rate button once the user has clicked it
            if (ParallaxSpManager.getInstance().isSetRateClicked()) {
                rateButton.setVisibility(View.GONE);
            } else {
                if (remoteConfig.getBoolean("show_rate_btn") && ParallaxSpManager.getInstance().getSetWallSuccTimes() > 0) {
                    rateButton.setVisibility(View.VISIBLE);
                } else {
                    rateButton.setVisibility(View.GONE);
                }
            }
        } else {
            rateButton.setVisibility(View.GONE);
            EventLogger.logBug("no_wp_action_no_rate_btn");
        }
        if (remoteConfig.getBoolean("show_feedback_btn")) {
            feedbackButton.setVisibility(View.VISIBLE);
        } else {
            feedbackButton.setVisibility(View.GONE);
        }
        if (remoteConfig.getBoolean("show_share_btn")) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * First tries the remote store link, with the intent limited to one package. Any exception,
     * such as no activity handling it, falls back to the remote http link with no package set. A
     * second failure is only printed.
     */
    private void openMoreApps() {
        try {
            String storeLink = remoteConfig.getString("more_btn_store_link");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(storeLink));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String storeLink = remoteConfig.getString("more_btn_http_link");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
                startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    private void updateLockerImage() {
        if (lockerEnabled) {
            lockerButton.setImageResource(R.drawable.btn_on);
        } else {
            lockerButton.setImageResource(R.drawable.btn_off);
        }

    }

    /**
     * The shared text holds the app name and a store URL built from this package name with a
     * referrer query. The chooser title comes from a string resource.
     */
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                .getString(R.string.share_app_subject, getResources().getString(R.string.app_name)));

        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources()
                .getString(R.string.share_app_body, getResources().getString(R.string.app_name),
                        "https://play.google.com/store/apps/details?id="
                                + getPackageName() + "&referrer=utm_source%3Dshare")
        );

        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.navigation_view_share)));
        } catch (ActivityNotFoundException ex) {
            // With no activity able to take the chooser, the failure is recorded as an event
            // instead of crashing.
            EventLogger.logBug("share_failed");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes logged: "1" for success, "err3" for an empty or missing path list, the
        // picker's own error string as given, and "err4" for any other request code or a result
        // that is not OK.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String error = data.getStringExtra("PICK_ERROR");
            if (TextUtils.isEmpty(error)) {
                List<String> mPathSelected = data.getStringArrayListExtra("EXTRA_VIDEO_PATH");

                if (mPathSelected != null && mPathSelected.size() >= 1) {
                    String pickUrl = mPathSelected.get(0);
                    Log.e(TAG, "custom path: " + pickUrl);

                    // The content URI and the first path are passed on, with is_custom marked
                    // true. SINGLE_TOP together with CLEAR_TOP reuses an existing preview activity
                    // on the stack and clears the activities above it.
                    Uri contentUri = data.getParcelableExtra("PICK_URI");

                    Intent intent = new Intent(this, PPreviewActivity.class);
                    intent.putExtra("PICK_URI", contentUri);
                    intent.putExtra("url", pickUrl);
                    intent.putExtra("is_custom", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    EventLogger.logChooseCusRes("1");
                } else {
                    //unknown error
                    EventLogger.logChooseCusRes("err3");
                }
            } else {
                //chooser error code
                EventLogger.logChooseCusRes(error);
            }
        } else {
            //unknown error
            EventLogger.logChooseCusRes("err4");
        }
    }

}
