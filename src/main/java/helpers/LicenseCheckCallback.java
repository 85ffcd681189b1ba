package helpers;

import android.app.Activity;
import android.content.Context;

import inappbilling.InAppBillingHelper;

import preferences.Preferences;

/**
 * The main screen's answer to the first run's licence check: a licensed app stores that and leaves
 * the first run behind, and the screen starts again to go through its whole setup; otherwise the
 * screen closes.
 */
public class LicenseCheckCallback implements InAppBillingHelper.LicenseCallback {
    /**
     * Must be an Activity, since both answers cast it to one.
     */
    private final Context context;

    public LicenseCheckCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onLicensed() {
        Preferences.get(context).setLicensed(true);
        // first_run is cleared only with a licence; an unlicensed run stays a first run, so the
        // check repeats next launch.
        Preferences.get(context).setFirstRun(false);
        ((Activity) context).recreate();
    }

    @Override
    public void onNotLicensed() {
        Preferences.get(context).setLicensed(false);
        ((Activity) context).finish();
    }
}
