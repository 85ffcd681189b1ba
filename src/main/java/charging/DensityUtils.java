/*
 * dpToPx reads the system resources' density, so it needs no Context; for example, 16 dp at
 * density 2.0 gives 32 px.
 */
package charging;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts density-independent pixels with the display's density.
 */
public class DensityUtils {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
