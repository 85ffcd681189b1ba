/*
 * Shows a dialog whose WebView loads licenses.html from the app's assets, with a close button that
 * only dismisses it. showLicensesDialog shows it under a fixed tag.
 */
package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrilio.background.R;

/**
 * Shows the licences page shipped in assets: the libraries the app uses.
 */
public class LicensesFragment extends DialogFragment {

    private static final String TAG = "com.lorrilio.background.dialog.licenses";

    @BindView(R.id.webview)
    WebView mWebView;

    public static void showLicensesDialog(FragmentManager fm) {
        new LicensesFragment().show(fm, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.fragment_licenses, null);
        ButterKnife.bind(this, view);
        // The android_asset file URL points into the packaged assets folder, so the page loads
        // without any network.
        mWebView.loadUrl("file:///android_asset/licenses.html");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.about_licenses)
                .setView(view)
                .setPositiveButton(R.string.about_close, null)
                .create();
    }
}
