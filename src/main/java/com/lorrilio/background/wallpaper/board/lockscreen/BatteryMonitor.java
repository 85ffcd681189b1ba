/*
 * Keeps one process-wide monitor, made by init with the application context, that listens to the
 * battery-changed broadcast and forwards each update to a single current listener. register swaps
 * the listener, registers the receiver only once and replays the sticky broadcast. unregister
 * drops both, and release also resets the charging estimate. Each update derives a percent level,
 * a charging flag and a time-left string from the pace measured since the current charging run
 * began. init must run before register or getInstance.
 */
package com.lorrilio.background.wallpaper.board.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.lorrilio.background.R;

/**
 * Reads the battery broadcast (level, status, health, temperature) for one listener at a time and
 * estimates the time left while charging from the pace since charging began.
 */
public class BatteryMonitor {
    /** The pace assumed until the level has risen once: 1.5 minutes per percent. */
    private static final long DEFAULT_MS_PER_PERCENT = 90000;
    private static BatteryMonitor instance;
    private final Context context;
    private BatteryListener listener;
    private boolean registered;
    /**
     * -1 means no charging run is being measured. Otherwise this is the level at which the current
     * run began, and startTime is its elapsed-realtime moment.
     */
    private int startLevel = -1;
    private long startTime;
    /**
     * Milliseconds per percent from the last rise measured; it survives new runs and is reset only
     * by release.
     */
    private long msPerPercent = DEFAULT_MS_PER_PERCENT;

    /** Both lock screens listen here, each through the form it needs. */
    public interface BatteryListener {
        /**
         * Both overloads are called on every update, so a listener overrides only the form it
         * needs.
         */
        default void onBatteryChanged(int level, boolean charging, int health, String formattedMinutesLeft, int temperatureTenths) {
        }

        default void onBatteryChanged(int level, boolean charging, int status) {
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            onBattery(intent);
        }
    };

    private BatteryMonitor(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new BatteryMonitor(context.getApplicationContext());
    }

    public static BatteryMonitor getInstance() {
        return instance;
    }

    /** Replaces the listener and gives it the current state at once. */
    public static void register(BatteryListener listener) {
        BatteryMonitor monitor = getInstance();
        monitor.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Once registered, passing null returns the current sticky battery intent without
        // registering the receiver a second time.
        Intent sticky = monitor.context.registerReceiver(monitor.registered ? null : monitor.receiver, filter);
        monitor.registered = true;
        if (sticky != null) monitor.onBattery(sticky);
    }

    public void unregister() {
        listener = null;
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    /** Unregisters and forgets the charging pace. */
    public void release() {
        unregister();
        startLevel = -1;
        msPerPercent = DEFAULT_MS_PER_PERCENT;
    }

    private void onBattery(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // This normalises to a percent: level 150 on scale 300 gives 50, and a zero or negative
        // scale gives 0.
        int level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Full counts as charging, so a plugged-in full battery keeps the run going.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        long now = SystemClock.elapsedRealtime();
        // A run restarts when not charging (startLevel becomes -1), when charging first begins, or
        // when the level falls. Only a rise within a run updates the pace: 40% at 0 ms to 45% at
        // 600000 ms gives 120000 ms per percent.
        if (!charging || startLevel < 0 || level < startLevel) {
            startLevel = charging ? level : -1;
            startTime = now;
        } else if (level > startLevel) {
            msPerPercent = (now - startTime) / (level - startLevel);
        }
        // This is the time left to 100%: at 60% with 90000 ms per percent, 40 * 90000 / 60000
        // gives 60 minutes, passed as 1 hour and 0 minutes.
        long minutes = Math.max(0, 100 - level) * msPerPercent / 60000;
        String left = context.getString(R.string.status_time_left, minutes / 60, minutes % 60);

        BatteryListener l = listener;
        if (l != null) {
            l.onBatteryChanged(level, charging, health, left, temperature);
            l.onBatteryChanged(level, charging, status);
        }
    }
}
