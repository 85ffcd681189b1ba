/*
 * Stores settings and counters in the private "wall_conf" SharedPreferences behind a singleton.
 * Volume, video speed, the three ban counters, the rate and key-icon flags and the successful-set
 * count are cached in fields at construction, and their setters update the field and the stored
 * value together. The other values are read from prefs on every get. sessionCount and paused exist
 * only in memory and reset when the process restarts. init has to run first, and getInstance logs
 * and throws otherwise. Writes use apply, so they are visible at once and reach disk later.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ParallaxSpManager {
    /**
     * Assigned by init; getInstance throws while it is null.
     */
    public static ParallaxSpManager instance;
    /**
     * The application context from init; checkUserCleared uses it to look up this app's package
     * info.
     */
    private Context context;
    private int mainBanEcTimes = 0;
    private int preBanEcTimes = 0;
    private int setBanEcTimes = 0;
    private float videoSpeed = 1;
    private float volume = 0f;
    private boolean setRateClicked = false;
    private boolean keyIconClicked = false;
    private int setWallSuccTimes = 0;
    private int sessionCount = 0;
    private boolean paused = false;
    private SharedPreferences prefs;

    /**
     * Loads each cached field from prefs with the same default as its field initializer, so a
     * fresh install behaves the same as unset fields.
     */
    private ParallaxSpManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("wall_conf", Context.MODE_PRIVATE);


        this.prefs.getBoolean("puser", false);
        this.volume = this.prefs.getFloat("volume", 0.0F);
        this.prefs.getInt("free_apply_times", 0);
        this.mainBanEcTimes = this.prefs.getInt("main_ban_ec_times", 0);
        this.setBanEcTimes = this.prefs.getInt("set_ban_ec_times", 0);
        this.preBanEcTimes = this.prefs.getInt("pre_ban_ec_times", 0);
        this.prefs.getBoolean("rate_reword", false);
        this.videoSpeed = this.prefs.getFloat("video_speed", 1.0F);
        this.setRateClicked = this.prefs.getBoolean("set_rate_cli", false);
        this.keyIconClicked = this.prefs.getBoolean("key_icon_cli", false);
        this.setWallSuccTimes = this.prefs.getInt("set_wall_succ_times", 0);
    }

    public static ParallaxSpManager getInstance() {
        if (instance == null) {
            Log.e("ParallaxSPManager", "init first!");
            throw new RuntimeException("ParallaxSPManager should init first!");
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton never keeps an Activity alive. Calls
            // after the first one do nothing.
            instance = new ParallaxSpManager(context.getApplicationContext());
        }
    }

    public void setHasSound(boolean hasSound) {
        // Not cached: hasSound reads this key on every call, so the new value takes effect at
        // once.
        prefs.edit().putBoolean("has_sound", hasSound).apply();
    }

    public void setLastSuperRatePopTime(long time) {
        prefs.edit().putLong("last_super_rate_pop_time", time).apply();
    }

    public void setMainBanEcTimes(int times) {
        // The field is updated before the write, so getMainBanEcTimes returns the new value even
        // before apply reaches disk.
        this.mainBanEcTimes = times;
        prefs.edit().putInt("main_ban_ec_times", times).apply();
    }

    public void setOpenTimes(int times) {
        prefs.edit().putInt("open_times", times).apply();
    }

    public void setNewRatePopTime(int times) {
        prefs.edit().putInt("new_rate_pop_time", times).apply();
    }

    public void setPreBanEcTimes(int times) {
        this.preBanEcTimes = times;
        prefs.edit().putInt("pre_ban_ec_times", times).apply();
    }

    public void setSetRateClicked(boolean clicked) {
        this.setRateClicked = clicked;
        prefs.edit().putBoolean("set_rate_cli", this.setRateClicked).apply();
    }

    public void setRatePopTime(int times) {
        prefs.edit().putInt("rate_pop_time", times).apply();
    }

    public void setSetBanEcTimes(int times) {
        this.setBanEcTimes = times;
        prefs.edit().putInt("set_ban_ec_times", times).apply();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void markSuperRateClicked() {
        prefs.edit().putBoolean("super_rate_clicked", true).apply();
    }

    public void setSuperRatePopTime(int times) {
        prefs.edit().putInt("super_rate_pop_time", times).apply();
    }

    public void setVideoSpeed(float speed) {
        this.videoSpeed = speed;
        prefs.edit().putFloat("video_speed", this.videoSpeed).apply();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        prefs.edit().putFloat("volume", volume).apply();
    }

    public void incrementSetWallSuccTimes(boolean success) {
        // Adds one to the cached count and stores it, so 4 becomes 5. The boolean argument is not
        // read.
        ++this.setWallSuccTimes;
        prefs.edit().putInt("set_wall_succ_times", this.setWallSuccTimes).apply();
    }

    public int getSetWallSuccTimes() {
        return this.setWallSuccTimes;
    }

    public void setWallVPath(String path) {
        prefs.edit().putString("wall_v_path", path).apply();
    }

    // Returns true only once, for users who updated from an earlier install; marks the check as done either way.
    public boolean checkUserCleared() {
        // After the first call has set clear_for_sound, every later call stops here and returns
        // false.
        if (this.isClearForSound()) {
            Log.e("ParallaxSPManager", "has clear....");
            return false;
        } else {
            boolean upUser = false;
            PackageManager packageManager = this.context.getPackageManager();

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
                long installed = packageInfo.firstInstallTime;
                long updated = packageInfo.lastUpdateTime;
                // A fresh install that has never been updated has equal times. Any update moves
                // lastUpdateTime, so installed 1000 and updated 5000 counts as an updated user.
                if (installed == updated) {
                    upUser = false;
                } else {
                    upUser = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("ParallaxSPManager", "some thing wrong...");
                EventLogger.logBug("SPManager368");
                // If the app's own package cannot be found, the user is treated as updated, so the
                // method returns true.
                upUser = true;
            }

            if (upUser) {
                Log.e("ParallaxSPManager", "up user clear it..and set cleared...");
                // The flag is set in both branches before returning, which is what makes the check
                // run only once.
                this.markClearForSound();
                return true;
            } else {
                Log.e("ParallaxSPManager", "new user..set cleared for future...");
                this.markClearForSound();
                return false;
            }
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void incrementSessionCount() {
        // Not persisted; the count starts at 0 in each process.
        ++this.sessionCount;
    }

    public void resetSessionCount() {
        this.sessionCount = 0;
    }

    public boolean hasSound() {
        return prefs.getBoolean("has_sound", false);
    }

    public long getLastSuperRatePopTime() {
        return prefs.getLong("last_super_rate_pop_time", 0L);
    }

    public int getMainBanEcTimes() {
        return this.mainBanEcTimes;
    }

    public int getOpenTimes() {
        return prefs.getInt("open_times", 0);
    }

    public int getNewRatePopTime() {
        return prefs.getInt("new_rate_pop_time", 0);
    }

    public int getPreBanEcTimes() {
        return this.preBanEcTimes;
    }

    public int getSessionCount() {
        return this.sessionCount;
    }

    public int getRatePopTime() {
        return prefs.getInt("rate_pop_time", 0);
    }

    public int getSetBanEcTimes() {
        return this.setBanEcTimes;
    }

    /**
     * Writing through this instance skips the cached fields. For example, putting "volume"
     * directly does not change getVolume until the next process start.
     */
    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    public int getSuperRatePopTime() {
        return prefs.getInt("super_rate_pop_time", 0);
    }

    public float getVideoSpeed() {
        return this.videoSpeed;
    }

    public float getVolume() {
        return this.volume;
    }

    public String getWallVPath() {
        // Returns an empty string when no path has been saved.
        return prefs.getString("wall_v_path", "");
    }

    public boolean isClearForSound() {
        return prefs.getBoolean("clear_for_sound", false);
    }

    /**
     * True once the user has bought the ad-free upgrade ("puser").
     */
    public boolean isEnabled() {
        return prefs.getBoolean("puser", false);
    }

    public boolean isSetFailBug() {
        return prefs.getBoolean("set_fail_bug", false);
    }

    public boolean isSuperRateClicked() {
        return prefs.getBoolean("super_rate_clicked", false);
    }

    public boolean isKeyIconClicked() {
        return this.keyIconClicked;
    }

    public boolean isSetRateClicked() {
        return this.setRateClicked;
    }

    public void markSetFailBug() {
        // This flag and clear_for_sound are only ever set to true here; no shown method clears
        // them.
        prefs.edit().putBoolean("set_fail_bug", true).apply();
    }

    public void markClearForSound() {
        prefs.edit().putBoolean("clear_for_sound", true).apply();
    }
}
