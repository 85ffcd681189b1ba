/*
 * Stand-in for Google Play's billing and licensing services, which cannot be reached here.
 * The licence server refuses every app and every purchase ends unpaid. Owned items are kept in
 * the app's preferences; only markBought, which tests call, adds one.
 */
package inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class PlayStore {

    private PlayStore() {
    }

    public static boolean checkLicense(Context context, String licenseKey) {
        return false;
    }

    /** Runs the purchase flow and answers whether the user paid. */
    public static boolean purchase(Activity activity, String licenseKey, String productId) {
        return false;
    }

    public static boolean isOwned(Context context, String productId) {
        return prefs(context).getBoolean(productId, false);
    }

    /** For tests only: records the product as bought. */
    public static void markBought(Context context, String productId) {
        prefs(context).edit().putBoolean(productId, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("play_store_stand_in", Context.MODE_PRIVATE);
    }
}
