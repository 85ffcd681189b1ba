package providers;

import config.BillingConfig;

/**
 * Implemented by the app's launcher activity to hand its billing setup to the main screen.
 */
public interface BillingConfigProvider {
    BillingConfig getBillingConfig();
}
