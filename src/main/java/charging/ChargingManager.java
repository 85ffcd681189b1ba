package charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lorrilio.background.wallpaper.board.lockscreen.BatteryMonitor;
import com.lorrilio.background.wallpaper.board.lockscreen.ChargingActivity;
import com.lorrilio.background.wallpaper.board.lockscreen.LockerActivity2;

import java.util.HashMap;
import java.util.Map;

/**
 * The locker: a saved on/off flag and the receiver that opens the lock screens while it is on, the
 * charging screen when a charger is connected and the video lock screen when the screen goes off.
 * Android delivers those broadcasts only to receivers registered at runtime, so start() registers
 * it on the application context.
 */
public class ChargingManager {
    /**
     * Set by init(); getInstance() returns null until init() has run.
     */
    private static ChargingManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private boolean started;
    /** The charge record: when the charger was connected and how often the ad was closed since. */
    private long chargeStartTime;
    /**
     * Kept only in memory, so the charge record starts again at zero when the process restarts.
     */
    private int adClosedCount;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The receiver stays registered while the locker is off, and the saved flag is read on
            // every broadcast. Toggling therefore takes effect without re-registering.
            if (!isLockerEnabled()) return;
            Class<?> screen = LockerActivity2.class;
            // A charger connection starts a fresh charge record and shows the charging screen. A
            // screen-off broadcast keeps the video lock screen.
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                chargeStartTime = System.currentTimeMillis();
                adClosedCount = 0;
                screen = ChargingActivity.class;
            }
            // An application context has no task of its own, so NEW_TASK is required to start an
            // activity from it.
            context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    private ChargingManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("locker", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps only the application context, so the singleton never holds on to an activity.
        instance = new ChargingManager(context.getApplicationContext());
    }

    public static ChargingManager getInstance() {
        return instance;
    }

    /** Registers the receiver and the battery monitor once; later calls do nothing. */
    public void start() {
        if (started) return;
        started = true;
        BatteryMonitor.init(context);
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public boolean isLockerEnabled() {
        return prefs.getBoolean("locker_enabled", false);
    }

    public void setLockerEnabled(boolean enabled) {
        prefs.edit().putBoolean("locker_enabled", enabled).apply();
    }

    public Map<String, String> getChargeRecord() {
        Map<String, String> record = new HashMap<>();
        // Zero until a charger has been connected. The division truncates, so a charger connected
        // 150000 ms ago gives 2 minutes.
        long minutes = chargeStartTime == 0 ? 0 : (System.currentTimeMillis() - chargeStartTime) / 60000;
        record.put("minutes", String.valueOf(minutes));
        record.put("ad_closed", String.valueOf(adClosedCount));
        return record;
    }

    /** The ad of a lock screen was closed. */
    public void markClosed() {
        adClosedCount++;
    }
}
