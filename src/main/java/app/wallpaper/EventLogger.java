/*
 * Turns app events into EventTracker calls. Each method either logs a bare event name, or builds a
 * new string-to-string map of parameters and logs it under a fixed event name. Numbers and
 * booleans are turned into text with String.valueOf. logAdNoFill is the one method that catches
 * exceptions, reporting them as a "noFill" bug event. logBadReason drops null content, and logBug
 * also writes to logcat.
 */
package app.wallpaper;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import analytics.EventTracker;

public class EventLogger
{
    public static void logSetAsLock(String succ)
    {
        Map<String, String> params = new HashMap<>();
        // The result string is passed through unchanged as the "result" parameter.
        params.put("result", succ);
        EventTracker.logEventWithParams("set_as_lock", params);
    }

    public static void logSuperRatePop()
    {
        EventTracker.logEvent("super_rate_pop");
    }

    public static void logUpdateFail()
    {
        EventTracker.logEvent("update_fail");
    }

    public static void logUseRawJson(String netOk)
    {
        Map<String, String> params = new HashMap<>();
        params.put("netOk", netOk);
        EventTracker.logEventWithParams("use_raw_json", params);
    }

    /**
     * Every ad event from here on uses the same "position" key, so one source label can be
     * followed from request through fill, show and click.
     */
    public static void logAdCapped(String source)
    {
        Map<String, String> params = new HashMap<>();
        params.put("position", source);
        EventTracker.logEventWithParams("ad_capped", params);
    }

    public static void logAdClick(String source)
    {
        Map<String, String> params = new HashMap<>();
        params.put("position", source);
        EventTracker.logEventWithParams("ad_cli", params);
    }

    public static void logAdFill(String source)
    {
        Map<String, String> params = new HashMap<>();
        params.put("position", source);
        EventTracker.logEventWithParams("ad_fill", params);
    }

    /**
     * Takes msg before source, unlike the other ad methods. Any exception from building or sending
     * the event is caught and reported through logBug under the tag "noFill".
     */
    public static void logAdNoFill(String msg, String source)
    {
        try
        {
            Map<String, String> params = new HashMap<>();
            params.put("position", source);
            params.put("msg", msg);
            EventTracker.logEventWithParams("ad_no_fill", params);
        }
        catch (Exception e)
        {
            logBug("noFill");
        }
    }

    public static void logAdNoReady(String source)
    {
        Map<String, String> params = new HashMap<>();
        params.put("position", source);
        EventTracker.logEventWithParams("ad_no_ready", params);
    }

    public static void logAdRequest(String source)
    {
        Map<String, String> params = new HashMap<>();
        params.put("position", source);
        EventTracker.logEventWithParams("ad_request", params);
    }

    public static void logAdShow(String source)
    {
        Map<String, String> params = new HashMap<>();
        params.put("position", source);
        EventTracker.logEventWithParams("ad_show", params);
    }

    public static void logAdShowFail(String source)
    {
        Map<String, String> params = new HashMap<>();
        params.put("position", source);
        EventTracker.logEventWithParams("ad_show_fail", params);
    }

    public static void logAppOpen(int times)
    {
        Map<String, String> params = new HashMap<>();
        // The count is sent as text; for example, 5 becomes "5".
        params.put("times", String.valueOf(times));
        EventTracker.logEventWithParams("app_open", params);
    }

    public static void logApplyClick(String name)
    {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        EventTracker.logEventWithParams("apply_cli", params);
    }

    public static void logBadReason(String content)
    {
        // A null reason sends nothing at all, not even an event with an empty parameter.
        if (content == null)
        {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("rea", content);
        EventTracker.logEventWithParams("bad_reason", params);
    }

    public static void logChooseCusRes(String result)
    {
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        EventTracker.logEventWithParams("choose_cus_res", params);
    }

    public static void logCopyVTime(long time)
    {
        Map<String, String> params = new HashMap<>();
        // The long is sent as its decimal string; this method does not convert units.
        params.put("time", String.valueOf(time));
        EventTracker.logEventWithParams("COPY_V_time", params);
    }

    public static void logDownCancelTime(long time)
    {
        Map<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(time));
        EventTracker.logEventWithParams("down_cancel_time", params);
    }

    public static void logDownFailTime(long time)
    {
        Map<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(time));
        EventTracker.logEventWithParams("down_fail_time", params);
    }

    public static void logDownSuccTime(long time)
    {
        Map<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(time));
        EventTracker.logEventWithParams("down_succ_time", params);
    }

    public static void logDownWp(String result)
    {
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        EventTracker.logEventWithParams("down_wp", params);
    }

    /**
     * A bare event with no parameters, like the other log methods that take no arguments.
     */
    public static void logIntAsRew()
    {
        EventTracker.logEvent("int_as_rew");
    }

    public static void logCoinBtnClick()
    {
        EventTracker.logEvent("coin_btn_cli");
    }

    public static void logOpenMenu()
    {
        EventTracker.logEvent("open_menu");
    }

    public static void logOpenSet()
    {
        EventTracker.logEvent("open_set");
    }

    public static void logRateDialogOk()
    {
        EventTracker.logEvent("rate_dialog_ok");
    }

    public static void logRateDialogPop()
    {
        EventTracker.logEvent("rate_dialog_pop");
    }

    public static void logCfgFetchFail()
    {
        EventTracker.logEvent("cfg_fetch_fail");
    }

    /**
     * Writes to logcat under the tag "bugReport" and also sends a "bug" event whose "name"
     * parameter is the tag. CoinManager, ParallaxSpManager and RatePopDialog call it with fixed
     * tags.
     */
    public static void logBug(String tag)
    {
        Log.e("bugReport", "bug: " + tag);
        Map<String, String> params = new HashMap<>();
        params.put("name", tag);
        EventTracker.logEventWithParams("bug", params);
    }

    public static void logSelfVideoPlay(String source, boolean succ)
    {
        Map<String, String> params = new HashMap<>();
        params.put("position", source);
        // The boolean is sent as "true" or "false".
        params.put("succ", String.valueOf(succ));
        EventTracker.logEventWithParams("self_video_play", params);
    }

    /**
     * Which ad the apply gate found: "rew_p" a rewarded video, "both" neither ad.
     */
    public static void logAdState(String state)
    {
        // The state string is passed through unchanged under the "state" key.
        Map<String, String> params = new HashMap<>();
        params.put("state", state);
        EventTracker.logEventWithParams("ad_state", params);
    }
}
