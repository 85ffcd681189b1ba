package charging;

import java.util.HashMap;
import java.util.Map;

import analytics.EventTracker;

/**
 * Analytics events of the locker, sent through the same tracker as EventLogger's.
 */
public class StatsTracker {

    /** The charging screen was opened. */
    public static void onChargingCreated() {
        EventTracker.logEvent("charging_show");
    }

    /** The video lock screen was opened. */
    public static void onLockerCreated() {
        EventTracker.logEvent("locker_show");
    }

    public static void trackLockerState(boolean enabled) {
        Map<String, String> params = new HashMap<>();
        // Event parameters are strings, so the flag is sent as "1" or "0".
        params.put("enabled", enabled ? "1" : "0");
        EventTracker.logEventWithParams("locker_state", params);
    }

    public static void record(Map<String, String> chargeRecord) {
        // Sends the map unchanged; getChargeRecord() supplies the keys "minutes" and "ad_closed".
        EventTracker.logEventWithParams("charge_record", chargeRecord);
    }
}
