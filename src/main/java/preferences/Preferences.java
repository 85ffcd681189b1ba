package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's stored settings and one-time flags, in one SharedPreferences file.
 */
public class Preferences {

    private final SharedPreferences prefs;

    private Preferences(Context context) {
        // Only the application context is used, so a wrapper that is kept holds no activity.
        // MODE_PRIVATE keeps the file to this app.
        prefs = context.getApplicationContext().getSharedPreferences("wallpaper_board_preferences", Context.MODE_PRIVATE);
    }

    // Android keeps one SharedPreferences per file, so a new wrapper each call costs little.
    public static Preferences get(Context context) {
        return new Preferences(context);
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install starts as a first run.
        return prefs.getBoolean("first_run", true);
    }

    public void setFirstRun(boolean firstRun) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        prefs.edit().putBoolean("first_run", firstRun).apply();
    }

    public boolean isLicensed() {
        // Defaults to false until a licence check stores an answer.
        return prefs.getBoolean("licensed", false);
    }

    public void setLicensed(boolean licensed) {
        prefs.edit().putBoolean("licensed", licensed).apply();
    }

    public boolean isDarkTheme() {
        return prefs.getBoolean("dark_theme", false);
    }

    public void setDarkTheme(boolean darkTheme) {
        prefs.edit().putBoolean("dark_theme", darkTheme).apply();
    }

    public boolean isStorageTaskDone() {
        return prefs.getBoolean("storage_task_done", false);
    }

    public void setStorageTaskDone(boolean done) {
        prefs.edit().putBoolean("storage_task_done", done).apply();
    }

    public boolean isCleanupDone() {
        return prefs.getBoolean("cleanup_done", false);
    }

    public void setCleanupDone(boolean done) {
        prefs.edit().putBoolean("cleanup_done", done).apply();
    }

    public void setBackupExists(boolean exists) {
        prefs.edit().putBoolean("backup_exists", exists).apply();
    }

    public void setLegacyServiceEnabled(boolean enabled) {
        prefs.edit().putBoolean("legacy_service_enabled", enabled).apply();
    }

    /**
     * The language chosen in the settings, or null while none was chosen (the system's applies).
     */
    public Locale getCurrentLocale() {
        String tag = prefs.getString("locale", null);
        // forLanguageTag reverses toLanguageTag, so a stored "pt-BR" comes back as the same
        // locale.
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    public void setCurrentLocale(Locale locale) {
        // A null locale throws here.
        prefs.edit().putString("locale", locale.toLanguageTag()).apply();
    }

    /**
     * Minutes between two wallpaper checks of the running WallpaperBoardService; one hour unless set.
     */
    public int getRefreshDuration() {
        return prefs.getInt("refresh_duration", 60);
    }

    public void setRefreshDuration(int minutes) {
        prefs.edit().putInt("refresh_duration", minutes).apply();
    }
}
