package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.lorrilio.background.R;

/**
 * System bar sizes and the translucent system bars of full-screen screens.
 */
public class WindowUtils {

    /** PORTRAIT_ONLY: the navigation bar is translucent in portrait and on tablets only. */
    public enum TranslucentMode { PORTRAIT_ONLY }

    public static int getStatusBarHeight(Context context) {
        return getDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimen(context, "navigation_bar_height");
    }

    private static int getDimen(Context context, String name) {
        // Looked up by name among the platform's own dimens; 0 when this system has no such
        // resource.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The status bar is always translucent; the navigation bar as the mode says.
     */
    public static void setTranslucentMode(Activity activity, TranslucentMode mode) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Tablets, or any device in portrait, get a translucent navigation bar; a phone in
        // landscape keeps it opaque. The orientation is read only once, at this call.
        if (activity.getResources().getBoolean(R.bool.android_helpers_tablet_mode)
                || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
