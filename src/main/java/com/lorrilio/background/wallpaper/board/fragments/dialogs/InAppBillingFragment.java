/*
 * Shows a purchase dialog listing the product ids passed in its arguments, labelling owned ones
 * with in_app_owned, and starts a purchase when an unowned item is tapped. The licence key and ids
 * travel in the arguments bundle under "license_key" and "product_ids". The helper is created in
 * onCreateDialog, used by the click listener, showProducts and the purchase callback, and released
 * in onDestroy. After each finished purchase the rows are rebuilt so a newly owned product shows
 * as owned.
 */
package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lorrilio.background.R;

import inappbilling.InAppBillingHelper;

/**
 * The purchase dialog: lists the products, marking the ones owned, and buys the one tapped
 * through InAppBillingHelper.
 */
public class InAppBillingFragment extends DialogFragment implements InAppBillingHelper.PurchaseCallback {
    private static final String TAG = "in_app_billing";

    private InAppBillingHelper helper;
    private ArrayAdapter<String> adapter;

    public static void showDialog(FragmentManager fm, String licenseKey, String[] productIds) {
        InAppBillingFragment dialog = new InAppBillingFragment();
        Bundle args = new Bundle();
        args.putString("license_key", licenseKey);
        args.putStringArray("product_ids", productIds);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        helper = new InAppBillingHelper(requireActivity());
        final String[] productIds = requireArguments().getStringArray("product_ids");
        View view = getLayoutInflater().inflate(R.layout.dialog_in_app_billing, null);
        ListView list = view.findViewById(R.id.in_app_products);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // List positions match productIds indexes because showProducts adds one row per id
                // in the same order. Tapping an owned product does nothing.
                if (!helper.isPurchased(productIds[position])) {
                    helper.purchase(requireArguments().getString("license_key"), productIds[position], InAppBillingFragment.this);
                }
            }
        });
        showProducts();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.in_app_title)
                .setView(view)
                .setNegativeButton(R.string.in_app_close, null)
                .create();
    }

    @Override
    public void onPurchaseFinished(String productId, boolean paid) {
        // paid picks the thanks or the not-paid message. Either way the rows are relabelled from
        // the helper's current ownership.
        Toast.makeText(requireContext(), paid ? R.string.in_app_thanks : R.string.in_app_not_paid, Toast.LENGTH_LONG).show();
        showProducts();
    }

    @Override
    public void onDestroy() {
        // Frees the helper made in onCreateDialog when the fragment is destroyed, before the
        // superclass teardown.
        helper.release();
        super.onDestroy();
    }

    private void showProducts() {
        // Clearing first keeps exactly one row per id, in argument order. An owned id is shown
        // through the in_app_owned format with the id as its argument.
        adapter.clear();
        for (String productId : requireArguments().getStringArray("product_ids")) {
            adapter.add(helper.isPurchased(productId) ? getString(R.string.in_app_owned, productId) : productId);
        }
    }
}
