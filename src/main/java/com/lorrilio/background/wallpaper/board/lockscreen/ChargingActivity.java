/*
 * Shows a full-screen charging screen over the keyguard with battery level, remaining time,
 * health, temperature and a clock. onCreate wires views and click handlers, registers a
 * BatteryMonitor listener whose updates are posted to the handler, and starts the charging
 * manager. onResume and onPause resume and pause the wave animation, and onDestroy releases the
 * monitor. Every touch passes through dispatchTouchEvent to a swipe listener that fades and
 * shrinks the top layer and finishes past a drag threshold; a menu cover, a turn-off confirmation
 * and an optional cover are handled in onClick.
 */
package com.lorrilio.background.wallpaper.board.lockscreen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilio.background.R;

import java.util.Random;

import charging.ChargingManager;
import charging.DensityUtils;
import charging.StatsTracker;
import charging.WaveController;

public class ChargingActivity extends AppCompatActivity implements View.OnClickListener {

  /**
   * Indexed by health value minus 1; values outside the table fall back to the first entry.
   */
  static final int[] healthStrings = {
      R.string.health_unknown,
      R.string.health_good,
      R.string.health_overheat,
      R.string.health_dead,
      R.string.health_overvoltage,
      R.string.health_failure,
      R.string.health_cold
  };

  /**
   * Current alpha of topLayer and also the fade-in accumulator, which can run slightly above 1.
   */
  private float overlayAlpha = 1;
  /**
   * Swipe distance divided by dragThreshold; 1 or more on release finishes the activity.
   */
  private float swipeProgress;
  private boolean useCelsius;
  private Handler handler = new Handler();
  private Intent powerUsageIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
  private RelativeLayout adContainer;
  private TextView batteryText;
  private TextView temperatureText;
  private TextView healthText;
  private TextClock clockView;
  private TextView remainTimeText;
  private View adCloseButton;
  private View adCover;
  private View adDivider;
  private View lockSettingButton;
  private View menuCover;
  private View topLayer;
  private View usageDetailView;
  private View turnOffButton;
  private WaveController waveController;
  private View.OnTouchListener touchListener;
  private float touchDownX;
  private float touchDownY;
  private boolean navBarPadded = false;
  /**
   * Pixel distance a swipe must cover to dismiss, computed once when the class loads.
   */
  private static float dragThreshold = DensityUtils.dpToPx(90);

  /**
   * Values outside 0..1 are ignored. Scale maps alpha linearly onto 0.9..1, so alpha 0.5 gives
   * scale 0.95.
   */
  private void applyOverlayAlpha(float alpha) {
    if(alpha >= 0 && alpha <= 1) {
      overlayAlpha = alpha;
      topLayer.setAlpha(alpha);
      float scale = alpha * .1F + .9F;
      topLayer.setScaleX(scale);
      topLayer.setScaleY(scale);
    }
  }

  /**
   * temp is in tenths of a degree Celsius. For Fahrenheit, Math.round(temp*9/5d) rounds to tenths
   * first: 305 gives 549/10+32, about 86.9; Celsius gives 30.5. Without showDecimal the value is
   * rounded to a whole number.
   */
  static String formatTemperature(int temp, boolean useCelsius, boolean showDecimal) {
    String unit;
    double t;

    if(!useCelsius) {
      t = Math.round(temp * 9 / 5d) / 10d + 32;
      unit = " °F";
    }
    else {
      t = temp / 10d;
      unit = " °C";
    }

    String tmpStr;
    if(showDecimal) {
      tmpStr = String.valueOf(t);
    }
    else {
      tmpStr = String.valueOf(Math.round(t));
    }

    return tmpStr+unit;
  }

  private void animateOverlayFadeIn() {
    // Steps alpha by 0.055 every 16 ms, about 19 frames from 0 to fully opaque. It stops once
    // alpha passes 1; that last step is shown as 1.
    if(overlayAlpha > 1) return;
    overlayAlpha += 0.055F;
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        applyOverlayAlpha(Math.min(overlayAlpha, 1));
        animateOverlayFadeIn();
      }
    }, 16);
  }

  /**
   * Adds the system navigation bar height to the view's bottom margin; views without margin params
   * are unchanged. Each call adds it again, which is why the caller guards with navBarPadded.
   */
  public void appendNavigationBarBottomMargin(android.view.View view) {
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    if (lp instanceof ViewGroup.MarginLayoutParams)
    {
      ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
      mp.bottomMargin = mp.bottomMargin + getNavigationBarHeight();
      view.setLayoutParams(mp);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Sending every event here lets the swipe see touches that child views consume; the listener
    // receives a null view.
    if(null != touchListener) touchListener.onTouch(null, ev);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open menu cover and only leaves the screen when the cover is hidden.
    if(menuCover.getVisibility() == View.VISIBLE) {
      menuCover.setVisibility(View.GONE);
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if(view.equals(lockSettingButton)) {
      menuCover.setVisibility(View.VISIBLE);
    }
    else if(view.equals(turnOffButton)) {
      // Confirming disables the locker, records the current charge record, then finishes.
      Dialog dlg = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
          ChargingManager.getInstance().setLockerEnabled(false);
          StatsTracker.record(ChargingManager.getInstance().getChargeRecord());
          finish();
        }
      }, true, false);
      dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          // Reapplies the full-screen flags once the dialog goes away.
          applySystemUiFlags(false, false);
        }
      });
      dlg.show();
      menuCover.setVisibility(View.GONE);
    }
    else if(view.equals(menuCover)) {
      menuCover.setVisibility(View.GONE);
    }
    else if(view.equals(adCloseButton)) {
      // Hides only adDivider; adContainer is left as it is.
      adDivider.setVisibility(View.INVISIBLE);
    }
    else if(view.equals(adCover)) {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Window window = this.getWindow();
    // These flags let the window appear above the keyguard and dismiss it.
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

    this.setContentView(R.layout.activity_charging);
    batteryText = findViewById(R.id.chag_locker_battery_str);
    remainTimeText = findViewById(R.id.chag_remain_time);
    usageDetailView = findViewById(R.id.chag_view_use_detail);
    temperatureText = findViewById(R.id.chag_battery_temperature);
    healthText = findViewById(R.id.chag_battery_health);
    useCelsius = getResources().getBoolean(R.bool.use_celsius_default);

    PackageManager packageManager = getPackageManager();
    // The usage button stays only if some activity handles the power-usage intent; otherwise it is
    // hidden.
    if(powerUsageIntent.resolveActivity(packageManager) != null) {
      usageDetailView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(powerUsageIntent);
          finish();
        }
      });
    }
    else {
      usageDetailView.setVisibility(View.GONE);
    }

    BatteryMonitor.register(new BatteryMonitor.BatteryListener() {
      @Override
      public void onBatteryChanged(final int level, final boolean charging, final int health, final String formattedMinutesLeft, final int temperatureTenths) {
        // Updates with level 0 or less are dropped; the rest go through handler, created with the
        // activity on the main thread, so views change there.
        if(level > 0) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              batteryText.setText(String.valueOf(level));
              // The wave takes a fraction, so level 75 becomes 0.75.
              waveController.setLevel(level / 100f);
              // A full level wins over the charging flag; when not charging a fixed text replaces
              // the time estimate.
              if(level == 100) {
                remainTimeText.setText(R.string.status_fully_charged);
              }
              else if(charging) {
                remainTimeText.setText(formattedMinutesLeft);
              }
              else {
                remainTimeText.setText(R.string.status_not_charging);
              }

              int healthStringId;
              // Health 2 maps to index 1, health_good; anything outside 1..7 shows health_unknown.
              int index = health - 1;

              if(index < 0 || index >= healthStrings.length) index = 0;
              healthStringId = healthStrings[index];

              healthText.setText(getString(healthStringId));

              temperatureText.setText(formatTemperature(temperatureTenths, useCelsius, true));
            }
          });
        }
      }
    });
    adDivider = findViewById(R.id.chag_ad_div);
    adContainer = findViewById(R.id.chag_ad_container);

    lockSettingButton = findViewById(R.id.chag_lock_setting);
    lockSettingButton.setOnClickListener(this);
    turnOffButton = findViewById(R.id.chag_turn_off_btn);
    turnOffButton.setOnClickListener(this);

    adCloseButton = findViewById(R.id.chag_ad_close_btn);
    adCloseButton.setOnClickListener(this);
    menuCover = findViewById(R.id.chag_menu_cover);
    menuCover.setOnClickListener(this);
    topLayer = findViewById(R.id.chag_top_layer);

    clockView = findViewById(R.id.chag_locker_time);
    clockView.setFormat12Hour("hh:mm");
    clockView.setFormat24Hour("kk:mm");

    // The cover is shown when the random number 0..99 is at least coverThreshold, which happens
    // about (100-coverThreshold)% of the time.
    int coverThreshold = (int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("chag_gg_djl");
    int roll = (new Random()).nextInt(100);
    if(roll >= coverThreshold) {
      // adCover is found only here, so it stays null when the cover is not shown.
      adCover = findViewById(R.id.chag_ad_cover);
      adCover.setOnClickListener(this);
      adCover.setVisibility(View.VISIBLE);
    }

    // Swiping far enough dismisses the screen; the top layer fades with the swipe distance
    touchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            touchDownX = motionEvent.getX();
            touchDownY = motionEvent.getY();
            break;
          case MotionEvent.ACTION_MOVE:
            float dx = motionEvent.getX() - touchDownX;
            float dy = motionEvent.getY() - touchDownY;
            // Straight-line distance from the touch-down point over dragThreshold; 90 px with a
            // 180 px threshold gives 0.5 and alpha 0.5.
            swipeProgress = (float) Math.sqrt((dx*dx) + (dy*dy)) / dragThreshold;
            // Progress between 1 and 1.6 is held at 1; from 1.6 on the alpha update is skipped,
            // leaving the last applied alpha.
            if(swipeProgress > 1 && swipeProgress < 1.6) swipeProgress = 1;
            if(swipeProgress > 1) break;
            float alpha = 1 - swipeProgress;
            applyOverlayAlpha(alpha);
            break;
          case MotionEvent.ACTION_UP:
            // Release at or past the threshold closes the screen; otherwise the layer fades back
            // in from its current alpha.
            if(swipeProgress >= 1) {
              finish();
            }
            else {
              animateOverlayFadeIn();
            }
            break;
        }
        return true;
      }
    };

    StatsTracker.onChargingCreated();

    WaveView wave = findViewById(R.id.chag_bg_wave);
    // Must exist before onResume and onPause call it and before posted battery updates set its
    // level.
    waveController = new WaveController(wave, findViewById(R.id.chag_full_bg));
    ChargingManager.getInstance().start();
  }

  @Override
  protected void onDestroy() {

    try {
      // A failure while clearing the container is ignored so the monitor release below still runs.
      adContainer.removeAllViews();
    }
    catch (Exception e) {

    }

    BatteryMonitor.getInstance().release();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Zero animations remove the transition when this screen goes away.
    overridePendingTransition(0, 0);
    waveController.pause();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    applySystemUiFlags(false, false);
    waveController.resume();
  }

  /**
   * Reads the system navigation_bar_height dimension; returns 0 when no such resource id is found.
   */
  public int getNavigationBarHeight() {
    Resources resources = Resources.getSystem();
    int resourceId = Resources.getSystem().getIdentifier ("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return resources.getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  public void applySystemUiFlags(boolean showStatusBar, boolean showNavBar) {
    // The status bar is hidden unless requested; the layout flags let content draw behind both
    // bars, and IMMERSIVE_STICKY re-hides bars that a swipe briefly reveals.
    int uiFlags = (showStatusBar) ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_FULLSCREEN;
    uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    if(!showNavBar) {
      // On KitKat and newer the bar is hidden by flag; on older versions the unlock tip is pushed
      // up by the bar height instead, only once because navBarPadded is set.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      }
      else if(!navBarPadded) {
        navBarPadded = true;
        appendNavigationBarBottomMargin(findViewById(R.id.chag_unlock_tip));
      }
    }

    getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    setBarColors(Color.TRANSPARENT);
  }

  public void setBarColors(int color) {
    // Bar colors can only be set on Lollipop and newer; transparent lets the full-screen content
    // show through.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow().setNavigationBarColor(color);
      getWindow().setStatusBarColor(color);
    }
  }
}
