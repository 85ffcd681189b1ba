/*
 * Shows a confirm dialog stating the current coin count from CoinManager, read once when the
 * dialog is built. OK dismisses the dialog and then calls the listener, while cancel only
 * dismisses it.
 */
package com.lorrilio.background.wallpaper.board.video;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorrilio.background.R;

import app.wallpaper.CoinManager;

/**
 * Asks before a coin is spent on unlocking a wallpaper.
 */
public class UnlockConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public UnlockConfirmDialog(Activity activity, OnConfirmListener listener) {
        super(activity, R.style.base_dialog_theme);
        setContentView(R.layout.dialog_unlock_confirm);
        ((TextView) findViewById(R.id.unlock_confirm_str)).setText(activity.getString(R.string.unlock_confirm, CoinManager.getInstance().getCoinCount()));
        findViewById(R.id.unlock_confirm_ok).setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
        findViewById(R.id.unlock_confirm_cancel).setOnClickListener(v -> dismiss());
    }
}
