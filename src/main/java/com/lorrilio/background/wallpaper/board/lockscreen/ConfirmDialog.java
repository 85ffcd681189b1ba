package com.lorrilio.background.wallpaper.board.lockscreen;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lorrilio.background.R;

/**
 * Asks before the locker is turned off. The message names the screen it is asked from: the
 * charging screen, the video lock screen, or neither (the settings).
 */
public class ConfirmDialog extends AlertDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmDialog(Context context, final ConfirmListener listener, boolean fromCharging, boolean fromLocker) {
        super(context);
        setTitle(R.string.confirm_turn_off_title);
        // fromCharging wins when both flags are set. When neither is set, the message covers both
        // screens.
        setMessage(context.getString(fromCharging ? R.string.confirm_turn_off_charging
                : fromLocker ? R.string.confirm_turn_off_locker : R.string.confirm_turn_off_both));
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm_turn_off), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button runs the listener. Cancel just closes the dialog.
                listener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
