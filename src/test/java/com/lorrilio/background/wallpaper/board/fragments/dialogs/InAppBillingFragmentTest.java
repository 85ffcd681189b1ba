package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.fragments.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import inappbilling.InAppBillingHelper;
import inappbilling.PlayStore;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingFragmentTest {
    private static final String[] PRODUCTS = {"premium", "donate"};

    private static ListView open(HostActivity host) {
        InAppBillingFragment.showDialog(host.getSupportFragmentManager(), null, PRODUCTS);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.in_app_products);
    }

    private static String label(ListView list, int position) {
        return (String) list.getAdapter().getItem(position);
    }

    @Test
    public void listsTheProductsAndAPurchaseComesBackUnpaid() {
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        ListView list = open(host);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("premium", label(list, 0));

        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(host.getString(R.string.in_app_not_paid), ShadowToast.getTextOfLatestToast());
        assertEquals("premium", label(list, 0));

        PlayStore.markBought(host, "donate");
        list = open(host);
        assertEquals(host.getString(R.string.in_app_owned, "donate"), label(list, 1));
    }

    @Test
    public void theLicenceIsRefusedUnlessALicenceProductIsOwned() {
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        final StringBuilder answers = new StringBuilder();
        InAppBillingHelper.LicenseCallback callback = new InAppBillingHelper.LicenseCallback() {
            @Override
            public void onLicensed() {
                answers.append("licensed ");
            }

            @Override
            public void onNotLicensed() {
                answers.append("refused ");
            }
        };
        new InAppBillingHelper(host).init(null, PRODUCTS, callback);
        ShadowLooper.idleMainLooper();
        PlayStore.markBought(host, "donate");
        new InAppBillingHelper(host).init(null, PRODUCTS, callback);
        ShadowLooper.idleMainLooper();
        assertEquals("refused licensed ", answers.toString());
    }
}
