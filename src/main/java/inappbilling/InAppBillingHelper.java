package inappbilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's side of Play billing and licensing: checks the licence and buys products through
 * the store (here the PlayStore stand-in), which answers later on the main thread.
 */
public class InAppBillingHelper {
    private final Activity activity;
    /**
     * A main-looper handler, so every callback runs on the main thread and release can drop any
     * not yet run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InAppBillingHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The app is licensed when the licence server allows it or one of the licence products is
     * owned.
     */
    public void init(final String licenseKey, final String[] productIds, final LicenseCallback callback) {
        // Posted rather than run at once, so the callback never fires inside init's caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean licensed = PlayStore.checkLicense(activity, licenseKey);
                for (String productId : productIds) {
                    // |= does not short-circuit, so every product is queried even once licensed.
                    licensed |= isPurchased(productId);
                }
                if (licensed) {
                    callback.onLicensed();
                } else {
                    callback.onNotLicensed();
                }
            }
        });
    }

    public boolean isPurchased(String productId) {
        return PlayStore.isOwned(activity, productId);
    }

    public void purchase(final String licenseKey, final String productId, final PurchaseCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The callback gets the productId it asked for and whether it was paid.
                callback.onPurchaseFinished(productId, PlayStore.purchase(activity, licenseKey, productId));
            }
        });
    }

    /** Drops the answers not delivered yet, so a closed screen hears nothing more. */
    public void release() {
        // A null token removes every pending post of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public interface LicenseCallback {
        void onLicensed();

        void onNotLicensed();
    }

    public interface PurchaseCallback {
        void onPurchaseFinished(String productId, boolean paid);
    }
}
