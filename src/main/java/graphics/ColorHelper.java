package graphics;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

/**
 * Reads colours from the context's theme.
 */
public class ColorHelper {

    /**
     * The colour the theme gives attr, or transparent when the theme does not set it.
     */
    @ColorInt
    public static int getAttributeColor(Context context, @AttrRes int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // The default 0 is fully transparent, returned when the theme leaves attr unset.
            return a.getColor(0, 0);
        } finally {
            // In finally, so the array is recycled even when getColor throws.
            a.recycle();
        }
    }
}
