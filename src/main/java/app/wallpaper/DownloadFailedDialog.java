/*
 * Shows a download failure with two buttons: one only closes the dialog, the other opens
 * BasicFeedbackDialog and then closes. Tapping outside also closes it. The window is full width,
 * wraps its height and dims the background by 0.4.
 */
package app.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.video.BasicFeedbackDialog;

public class DownloadFailedDialog extends Dialog
{
    public DownloadFailedDialog(Context context)
    {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_download_failed);
        View btn = findViewById(R.id.dialog_download_fail_btn);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DownloadFailedDialog.this.dismiss();
            }
        });
        View bugBtn = findViewById(R.id.dialog_download_fail_bug_btn);
        bugBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The feedback dialog is its own window, so dismissing this dialog on the next
                // line leaves it on screen.
                new BasicFeedbackDialog(getContext()).show();
                DownloadFailedDialog.this.dismiss();
            }
        });

        // Copies the theme's attributes before overriding size, so the other window settings are
        // kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.4f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
