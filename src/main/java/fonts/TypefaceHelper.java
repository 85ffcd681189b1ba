package fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface the app's content text is drawn in.
 */
public class TypefaceHelper {

    /**
     * The app ships no font of its own, so its text uses the system default.
     */
    public static Typeface getTypeface(Context context) {
        // Every context and theme gets the same typeface.
        return Typeface.DEFAULT;
    }
}
