package com.lorrilio.background;

import com.lorrilio.background.wallpaper.board.activities.WallpaperBoardActivity;

import config.BillingConfig;

/**
 * The launcher: the main screen with the app's billing setup. The licence is checked; no licence
 * key is made here, so the check stays in force.
 */
public class MainActivity extends WallpaperBoardActivity {
    private static final String[] PRODUCT_IDS = {"premium"};

    @Override
    public BillingConfig getBillingConfig() {
        // The one product id, "premium", fills both id arrays as the same array instance.
        return new BillingConfig(true, null, PRODUCT_IDS, PRODUCT_IDS);
    }
}
