package logging;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class LogUtil {

    /**
     * Filter logcat on this tag to see every LogUtil message.
     */
    private static final String TAG = "WallpaperBoard";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
