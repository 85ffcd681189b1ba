/*
 * Full-screen activity shown over the lock screen that plays a looping video wallpaper behind a
 * clock, a battery readout and an ad area. Swiping dismisses it: dispatchTouchEvent feeds every
 * touch to one listener, which fades and shrinks the top layer as the finger moves, and on release
 * either finishes the activity or animates the layer back. Battery readings are posted to the
 * main-thread handler. A remotely configured threshold decides at random whether a cover that
 * closes the activity on tap is shown. Resuming restarts playback and reapplies immersive system
 * UI flags.
 */
package com.lorrilio.background.wallpaper.board.lockscreen;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import app.wallpaper.EventLogger;
import app.wallpaper.ParallaxSpManager;

import com.lorrilio.background.R;

import java.io.File;
import java.util.Random;

public class LockerActivity2 extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    private View lockSettingButton;
    private View menuCover;

    private boolean bottomMarginApplied = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds the swipe listener before normal dispatch, so swipes are tracked even when a child
        // view consumes the event. The listener is given a null view.
        if (touchListener != null) {
            touchListener.onTouch(null, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the menu cover if it is showing, and leaves the activity only
        // otherwise.
        if (menuCover.getVisibility() == View.VISIBLE) {
            menuCover.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    private void updateBattery(int level, boolean isCharging) {
        // Posts to the handler field, which is created with the activity, so this method may be
        // called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                batteryIcon.setProgress(level);
                batteryIcon.setCharging(isCharging);
                batteryText.setText(level + "%");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        setContentView(R.layout.activity_locker2);

        batteryIcon = findViewById(R.id.c_locker_battery_icon);
        batteryText = findViewById(R.id.c_locker_battery_str);
        BatteryMonitor.register(new BatteryMonitor.BatteryListener() {
            @Override
            public void onBatteryChanged(int level, boolean charging, int status) {
                // Readings with a level of 0 or below are dropped, so the views keep their last
                // value. Only BATTERY_STATUS_CHARGING counts as charging.
                if (level > 0) {
                    updateBattery(level, status == BatteryManager.BATTERY_STATUS_CHARGING);
                }
            }
        });

        adDivider = findViewById(R.id.c_ad_div);
        adContainer = findViewById(R.id.c_ad_container);
        lockSettingButton = findViewById(R.id.c_lock_setting);
        lockSettingButton.setOnClickListener(this);
        turnOffButton = findViewById(R.id.c_turn_off_btn);
        turnOffButton.setOnClickListener(this);
        adCloseButton = findViewById(R.id.c_ad_close_btn);
        adCloseButton.setOnClickListener(this);
        menuCover = findViewById(R.id.c_menu_cover);
        menuCover.setOnClickListener(this);
        topLayer = findViewById(R.id.c_top_layer);
        clockView = findViewById(R.id.c_locker_time);
        // Hour and minute are shown on two lines in both the 12-hour and 24-hour formats.
        clockView.setFormat12Hour("hh\nmm");
        clockView.setFormat24Hour("kk\nmm");
        int coverThreshold = (int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong(
                "sp_gg_djl");
        Random rand = new Random();
        int roll = rand.nextInt(100);
        // roll is 0..99, so a remote value of 30 shows the ad cover about 70% of the time. A value
        // of 0 or below always shows it, and 100 or more never does.
        if (roll >= coverThreshold) {
            adCover = findViewById(R.id.c_ad_cover);
            adCover.setOnClickListener(this);
            adCover.setVisibility(View.VISIBLE);
        }

        RelativeLayout c_root = findViewById(R.id.c_root);

        setupHooks();

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Straight-line distance from the down point divided by dragThreshold, so
                        // 1.0 means one full threshold. A move of half the threshold gives 0.5,
                        // and the layer is drawn at alpha 0.5 and scale 0.95.
                        float distance = (float) Math.sqrt(
                                (event.getX() - downX) * (event.getX() - downX)
                                        + (event.getY() - downY) * (event.getY() - downY)
                        ) / dragThreshold;

                        // The raw ratio is kept for ACTION_UP before the clamp below changes
                        // distance.
                        swipeDistance = distance;
                        // Between 1 and 1.6 the layer is held fully faded. Beyond 1.6, distance
                        // stays above 1, so no update is applied and the layer keeps its last
                        // state.
                        if (distance > 1 && distance < 1.6) {
                            distance = 1;
                        }

                        if (distance <= 1) {
                            float progress = 1 - distance;
                            applyFadeProgress(progress);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release at or beyond the threshold closes the activity. Anything
                        // shorter animates the layer back to full.
                        if (swipeDistance >= 1) {
                            finish();
                        } else {
                            animateFade();
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                }
                // The result is ignored by dispatchTouchEvent, which still dispatches normally.
                return true;
            }


        };

        videoView = findViewById(R.id.c_locker_video_view);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                EventLogger.logBug("play_err4:" + what + "," + extra);
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping and speed are applied once the player is prepared. Speed needs
                // PlaybackParams from API 23, and a failure there is only logged.
                mp.setLooping(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        PlaybackParams pp = mp.getPlaybackParams();
                        pp.setSpeed(ParallaxSpManager.getInstance().getVideoSpeed());
                        mp.setPlaybackParams(pp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventLogger.logBug("lockerSetSpeedFail");
                    }
                }
            }
        });
        String videoFile = ParallaxSpManager.getInstance().getWallVPath();
        // Falls back to the bundled asset when no path is stored or the stored file no longer
        // exists.
        if (TextUtils.isEmpty(videoFile) || !new File(videoFile).exists()) {
            Uri url = Uri.parse("file:///android_asset/def_v.mp4");
            videoView.setVideoURI(url);
        } else {
            videoView.setVideoPath(videoFile);
        }

        // Preparation happens after this call, and the prepared listener then sets looping and
        // speed.
        videoView.start();
        charging.StatsTracker.onLockerCreated();
    }


    @Override
    protected void onDestroy() {

        try {
            // Guarded so that a failure here is logged and the rest of the teardown still runs.
            adContainer.removeAllViews();
        } catch (Exception e) {
            EventLogger.logBug("lock remove view err");
        }

        BatteryMonitor.getInstance().unregister();

        releaseResources();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses while the activity is in the background, and onResume starts it again.
        // overridePendingTransition(0, 0) turns off the transition animation.
        videoView.pause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
        // Reapplied on every resume with both the status bar and the navigation bar hidden.
        applySystemUiFlags(false, false);
    }

    /**
     * 1 means the top layer is fully shown and 0 means fully faded. It is shared by the swipe
     * handler and animateFade.
     */
    private float fadeProgress = 1;

    private void applyFadeProgress(float progress) {
        // Values outside 0..1 are ignored. Scale runs linearly from 0.9 at 0 to 1.0 at 1, so 0.5
        // gives 0.95.
        if (progress >= 0 && progress <= 1) {
            fadeProgress = progress;
            topLayer.setAlpha(progress);
            float scale = 0.9f + progress * 0.1f;
            topLayer.setScaleX(scale);
            topLayer.setScaleY(scale);
        }
    }

    /**
     * Created during construction, so the fade steps and battery updates run on the thread that
     * built the activity.
     */
    private Handler handler = new Handler();

    private void animateFade() {
        // Steps of 0.055 every 16 ms. Starting from 0 this takes 19 steps, about 300 ms; the last
        // step, just above 1, is shown as 1.
        if (fadeProgress > 1) {
            return;
        }
        // Each posted run applies the clamped value and calls animateFade again. The chain stops
        // once fadeProgress passes 1, which leaves it just above 1.
        fadeProgress += 0.055f;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                applyFadeProgress(Math.min(fadeProgress, 1));
                animateFade();
            }
        };
        handler.postDelayed(r, 16);
    }

    private com.lorrilio.background.wallpaper.board.video.FullScreenVideoView videoView;

    public void applySystemUiFlags(boolean needStatusBar, boolean needNavigationBar) {
        // The layout flags let content draw under the bars, and IMMERSIVE_STICKY hides bars again
        // after the user swipes them in.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!needStatusBar) {
            uiFlags = uiFlags | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!needNavigationBar) {
            // Before KitKat the hide flag is not added. Instead, the unlock tip is lifted by the
            // navigation bar height, and only once, because the margin is added to rather than
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiFlags = uiFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                if (!bottomMarginApplied) {
                    bottomMarginApplied = true;
                    appendNavigationBarBottomMargin(findViewById(R.id.c_unlock_tip));
                }
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        // Transparent bars on Lollipop and later, where the window is told to draw its own bar
        // backgrounds.
        setBarColors(Color.TRANSPARENT);
    }

    public void setBarColors(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(color);
            getWindow().setStatusBarColor(color);
        }
    }

    public int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        // Reads the platform's navigation_bar_height dimension. getIdentifier gives 0 when it is
        // absent, and the method then returns 0.
        int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public void appendNavigationBarBottomMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            // Adds to the existing margin, so repeated calls keep stacking. Views without margin
            // params are left unchanged.
            mlp.bottomMargin += getNavigationBarHeight();
            view.setLayoutParams(mlp);
        }
    }

    private float downY;
    private float downX;
    private float swipeDistance;
    private View adDivider;
    private BatteryIconView batteryIcon;
    private TextView batteryText;
    private RelativeLayout adContainer;
    private View turnOffButton;
    private View adCloseButton;
    private View topLayer;
    private TextClock clockView;
    private View adCover;
    private View.OnTouchListener touchListener;

    /**
     * Swipe length that counts as a full swipe. Touch distance is divided by it, and it is
     * computed once when the class loads.
     */
    private static float dragThreshold = charging.DensityUtils.dpToPx(90.0F);


    @Override
    public void onClick(View v) {
        // The settings button asks for confirmation. On confirm, the locker is turned off and the
        // activity closes. The menu cover is hidden right away either way.
        if (v.equals(lockSettingButton)) {
            new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    charging.ChargingManager.getInstance().setLockerEnabled(false);
                    LockerActivity2.this.finish();
                }
            }, false, true).show();
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(menuCover)) {
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(adCloseButton)) {
            // INVISIBLE keeps the divider's space in the layout.
            adDivider.setVisibility(View.INVISIBLE);
            charging.ChargingManager.getInstance().markClosed();
        } else if (v.equals(adCover)) {
            finish();
        }
    }

    private void setupHooks() {
    }

    private void releaseResources() {
    }
}
