/*
 * Opens the premium dialog from the drawer and works with its product list. An attempt to buy
 * "premium" comes back unpaid: a toast reports it and the row keeps its plain name. Once
 * PlayStore.markBought records the product, a newly opened dialog shows it with the owned label.
 */
package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.activities.MainScreen;
import com.lorrilio.background.wallpaper.board.activities.WallpaperBoardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import inappbilling.PlayStore;

public class InAppBillingFragmentTest extends MainScreen {

    /**
     * Reads the latest dialog each time, so a second call sees the newly opened dialog and not the
     * first one.
     */
    private static ListView open(WallpaperBoardActivity activity) {
        select(activity, R.id.nav_premium);
        return ShadowDialog.getLatestDialog().findViewById(R.id.in_app_products);
    }

    @Test
    public void aPurchaseComesBackUnpaidAndOnlyAMarkedOneIsOwned() throws Exception {
        WallpaperBoardActivity activity = launch();
        ListView list = open(activity);
        assertEquals("premium", list.getAdapter().getItem(0));
        // Clicks row 0 with id 0; no row view is needed.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.in_app_not_paid), ShadowToast.getTextOfLatestToast());
        assertEquals("premium", list.getAdapter().getItem(0));

        PlayStore.markBought(app, "premium");
        // The owned label is the in_app_owned string formatted with the product id.
        assertEquals(app.getString(R.string.in_app_owned, "premium"), open(activity).getAdapter().getItem(0));
    }
}
