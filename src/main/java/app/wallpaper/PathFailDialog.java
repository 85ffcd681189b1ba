/*
 * Shows a path failure message that ignores taps outside. Every dismiss posts a
 * PathFailDismissedEvent to the default EventBus, so subscribers can react once the dialog is
 * gone. The window is full width and dims the background by 0.5.
 */
package app.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.lorrilio.background.R;

import org.greenrobot.eventbus.EventBus;

import event.PathFailDismissedEvent;

public class PathFailDialog extends Dialog
{
    public PathFailDialog(Activity activity)
    {
        super(activity, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_path_fail);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.5f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // Posted after super.dismiss, so it fires on every dismiss call, including a back-key
        // cancel, because Dialog.cancel goes through dismiss.
        EventBus.getDefault().post(new PathFailDismissedEvent());
    }
}
