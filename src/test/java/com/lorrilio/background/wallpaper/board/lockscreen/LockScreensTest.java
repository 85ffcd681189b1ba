/*
 * Tests the charging and video lock screens and the broadcasts that open them. A connected charger
 * starts ChargingActivity and a screen-off starts LockerActivity2, but only while the
 * ChargingManager locker flag is on. Both screens read the sticky battery broadcast that battery
 * sends, and both close on a long horizontal drag. A confirmed "turn off" clears the flag and
 * finishes the screen. The remote config key chag_gg_djl decides whether the ad cover shows and is
 * put back to 0 after the test changes it.
 */
package com.lorrilio.background.wallpaper.board.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.video.FullScreenVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.wallpaper.ParallaxSpManager;
import charging.ChargingManager;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sent sticky so that an activity created afterwards gets the current state when it registers.
     * The scale of 100 makes level a percent, and temperature is in tenths of a degree: 365 is
     * shown as "36.5 °C". Idling delivers the broadcast to receivers that are already registered.
     */
    private void battery(int level, int status, int health, int temperature) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        ShadowLooper.idleMainLooper();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void touch(Activity activity, int action, float x) {
        // Down time and event time are both 0, and y and meta state are 0; only the horizontal x
        // position matters to these screens.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    private void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void receiverOpensTheScreensOnlyWithTheLockerOn() {
        // With the locker off, neither broadcast starts anything.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity also removes the intent it returns, so each check below sees only
        // the newest start.
        assertNull(shadowOf(app).getNextStartedActivity());

        ChargingManager.getInstance().setLockerEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals(ChargingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(LockerActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargingScreenShowsTheBatteryAndTurnsTheLockerOff() {
        ChargingManager.getInstance().setLockerEnabled(true);
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 365);
        ChargingActivity activity = Robolectric.buildActivity(ChargingActivity.class).setup().get();
        assertEquals("40", text(activity, R.id.chag_locker_battery_str));
        // With 60 percent to go and no charging rate measured yet, the screen shows 90 minutes.
        assertEquals("1 h 30 min left", text(activity, R.id.chag_remain_time));
        assertEquals("Good", text(activity, R.id.chag_battery_health));
        assertEquals("36.5 °C", text(activity, R.id.chag_battery_temperature));

        // Ten minutes for ten percent: 50 percent to go takes 50 minutes.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        // A health value that has no label on the screen is shown as "Unknown".
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 9, 365);
        assertEquals("0 h 50 min left", text(activity, R.id.chag_remain_time));
        assertEquals("Unknown", text(activity, R.id.chag_battery_health));
        // Once the status is discharging, the remaining-time text is replaced, whatever the level.
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 365);
        assertEquals("Not charging", text(activity, R.id.chag_remain_time));
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD, 365);
        assertEquals("Fully charged", text(activity, R.id.chag_remain_time));
        // A full battery also shows the full background.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chag_full_bg).getVisibility());

        activity.findViewById(R.id.chag_lock_setting).performClick();
        // The settings button reveals the turn-off button, which asks for confirmation.
        activity.findViewById(R.id.chag_turn_off_btn).performClick();
        // Clearing the log makes the EventTracker entry checked below the one written by the
        // confirmation.
        ShadowLog.clear();
        confirmLatestDialog();
        assertFalse(ChargingManager.getInstance().isLockerEnabled());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("EventTracker").get(0).msg.startsWith("charge_record"));
    }

    @Test
    public void chargingScreenClosesOnALongSwipeOrAdTapAndFadesBackOnAShortOne() {
        ChargingActivity activity = Robolectric.buildActivity(ChargingActivity.class).setup().get();
        View top = activity.findViewById(R.id.chag_top_layer);
        touch(activity, MotionEvent.ACTION_DOWN, 0);
        touch(activity, MotionEvent.ACTION_MOVE, 45);
        // A 45 px drag halves the top layer's alpha while the finger is still down.
        assertEquals(0.5f, top.getAlpha(), 0.01f);
        touch(activity, MotionEvent.ACTION_UP, 45);
        // A release this short animates the layer back to full within a second and leaves the
        // screen open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(top.getAlpha() >= 1);
        assertFalse(activity.isFinishing());
        touch(activity, MotionEvent.ACTION_DOWN, 0);
        // A 100 px drag, once released, closes the screen.
        touch(activity, MotionEvent.ACTION_MOVE, 100);
        touch(activity, MotionEvent.ACTION_UP, 100);
        assertTrue(activity.isFinishing());

        // chag_gg_djl 0 always shows the ad cover, 100 never does.
        activity = Robolectric.buildActivity(ChargingActivity.class).setup().get();
        // Under the default value the ad cover shows, and tapping it closes the screen.
        activity.findViewById(R.id.chag_ad_cover).performClick();
        assertTrue(activity.isFinishing());
        // With the key at 100 a newly built screen hides the cover; the finally block sets the key
        // back to 0 so later tests see the cover again.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("chag_gg_djl", 100));
        try {
            activity = Robolectric.buildActivity(ChargingActivity.class).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.chag_ad_cover).getVisibility());
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("chag_gg_djl", 0));
        }
    }

    @Test
    public void videoLockScreenPlaysTheWallpaperLoopingAndTurnsTheLockerOff() throws Exception {
        // An empty stored path makes the locker play the video bundled in the assets.
        ParallaxSpManager.getInstance().setWallVPath("");
        ChargingManager.getInstance().setLockerEnabled(true);
        battery(42, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 300);
        LockerActivity2 activity = Robolectric.buildActivity(LockerActivity2.class).setup().get();
        assertEquals("42%", text(activity, R.id.c_locker_battery_str));
        FullScreenVideoView video = activity.findViewById(R.id.c_locker_video_view);
        assertEquals("file:///android_asset/def_v.mp4", shadowOf(video).getVideoURIString());
        // The prepared callback is called by hand with a fresh player; setting looping is its job.
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        activity.findViewById(R.id.c_lock_setting).performClick();
        confirmLatestDialog();
        assertFalse(ChargingManager.getInstance().isLockerEnabled());
        assertTrue(activity.isFinishing());

        // A real file is created so that the stored path points to something that exists; it is
        // removed when the JVM exits.
        File wallpaper = File.createTempFile("wall", ".mp4");
        wallpaper.deleteOnExit();
        ParallaxSpManager.getInstance().setWallVPath(wallpaper.getPath());
        activity = Robolectric.buildActivity(LockerActivity2.class).setup().get();
        assertEquals("42%", text(activity, R.id.c_locker_battery_str));
        // With that path stored, the locker plays the file and not the asset.
        assertEquals(wallpaper.getPath(), shadowOf((FullScreenVideoView) activity.findViewById(R.id.c_locker_video_view)).getVideoPath());
        // A tap without a drag leaves the top layer fully shown.
        touch(activity, MotionEvent.ACTION_DOWN, 0);
        touch(activity, MotionEvent.ACTION_UP, 0);
        // 16 ms of looper time lets any posted animation step run before the alpha is read.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(1f, activity.findViewById(R.id.c_top_layer).getAlpha(), 0f);
        touch(activity, MotionEvent.ACTION_DOWN, 0);
        touch(activity, MotionEvent.ACTION_MOVE, 100);
        touch(activity, MotionEvent.ACTION_UP, 100);
        assertTrue(activity.isFinishing());
    }
}
