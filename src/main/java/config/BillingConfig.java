package config;

/**
 * What the main screen needs for licensing and in-app purchases: whether the licence is checked,
 * the key it is checked with, and the product ids of the licence check and the purchase dialog.
 */
public class BillingConfig {
    /**
     * The arrays are kept and returned as given, so a caller's changes to one show through this
     * config.
     */
    private final boolean licenseCheckerEnabled;
    private final String licenseKey;
    private final String[] licenseProductIds;
    private final String[] inAppProductIds;

    public BillingConfig(boolean licenseCheckerEnabled, String licenseKey, String[] licenseProductIds, String[] inAppProductIds) {
        this.licenseCheckerEnabled = licenseCheckerEnabled;
        this.licenseKey = licenseKey;
        this.licenseProductIds = licenseProductIds;
        this.inAppProductIds = inAppProductIds;
    }

    public boolean isLicenseCheckerEnabled() {
        return licenseCheckerEnabled;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String[] getLicenseProductIds() {
        return licenseProductIds;
    }

    public String[] getInAppProductIds() {
        return inAppProductIds;
    }
}
