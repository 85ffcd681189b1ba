package graphics;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Loads drawables from resources.
 */
public class DrawableHelper {

    /**
     * A copy of the drawable resId tinted with color, so other users of it keep their colour.
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int resId, @ColorInt int color) {
        // mutate() gives this drawable its own state; without it the filter would tint every
        // drawable from resId that shares that state.
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        // SRC_IN keeps the drawable's alpha and paints its shape in color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
