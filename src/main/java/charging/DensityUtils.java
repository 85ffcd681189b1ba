package charging;

import android.content.res.Resources;

/**
 * Converts density-independent pixels with the display's density.
 */
public class DensityUtils {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
