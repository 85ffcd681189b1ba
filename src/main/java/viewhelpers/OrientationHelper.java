/*
 * Each Orientation constant carries the ActivityInfo value that setOrientation passes to
 * setRequestedOrientation; PORTRAIT_ONLY is the only constant.
 */
package viewhelpers;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Locks an activity to the orientations it supports.
 */
public class OrientationHelper {

    public enum Orientation {
        PORTRAIT_ONLY(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        private final int requested;

        Orientation(int requested) {
            this.requested = requested;
        }
    }

    public static void setOrientation(Activity activity, Orientation orientation) {
        activity.setRequestedOrientation(orientation.requested);
    }
}
