/*
 * Shows the result of applying a wallpaper in one of two modes, chosen by which constructor is
 * called. The two-argument constructor shows the final success or failure state at once and closes
 * itself 1200 ms later. The one-argument constructor starts on the progress view, switches to the
 * success state after 500 ms, and then waits for its button to close it. Both modes post their
 * delayed tasks to a Handler owned by the dialog. The overridden dismiss removes any pending
 * tasks, so none of them runs after the user has closed the dialog.
 */
package app.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.background.R;

public class ApplyingDialog extends Dialog
{
    /**
     * Created per dialog on the constructing thread's looper, so removeCallbacks in dismiss only
     * drops the tasks this dialog posted.
     */
    private Handler handler;
    /**
     * Set by dismissTask just before it calls dismiss, so dismiss knows the timer is the caller
     * and skips removing callbacks.
     */
    private boolean hasDismiss;
    private Runnable dismissTask;
    /**
     * Only assigned by the one-argument constructor, so it stays null in result mode.
     */
    private Runnable hideTask;

    /**
     * succ picks the failure icon and text, or the success text; the progress view is hidden in
     * both branches.
     */
    public ApplyingDialog(Activity activity, boolean succ)
    {
        super(activity, R.style.base_dialog_theme);
        hasDismiss = false;
        handler = new Handler();
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_applying);
        View apply_p = findViewById(R.id.apply_progress);
        ImageView apply_done = findViewById(R.id.apply_done_icon);
        TextView apply_str = findViewById(R.id.apply_str);
        if (!succ)
        {
            apply_done.setImageResource(R.drawable.fail);
            apply_str.setText(R.string.set_fail);
            apply_p.setVisibility(View.INVISIBLE);
            apply_done.setVisibility(View.VISIBLE);
        }
        else
        {
            apply_p.setVisibility(View.INVISIBLE);
            apply_done.setVisibility(View.VISIBLE);
            apply_str.setText(R.string.wallpaper_applied);
        }

        dismissTask = new Runnable()
        {
            @Override
            public void run()
            {
                // If the activity is already destroyed, the task returns without touching the
                // dialog's window.
                if (activity.isDestroyed())
                {
                    return;
                }
                hasDismiss = true;
                ApplyingDialog.this.dismiss();
            }
        };
        // The delay counts from construction, not from show, so showing the dialog late shortens
        // how long it stays on screen.
        handler.postDelayed(dismissTask, 1200);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.5f);
        // Copies the theme's window attributes first, so only width and height change below and
        // the other settings are kept.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void dismiss()
    {
        // A user close or an external close before the timers fire cancels both tasks, so a late
        // hideTask won't rewrite views and a late dismissTask won't dismiss a second time.
        if (!hasDismiss)
        {
            handler.removeCallbacks(hideTask);
            handler.removeCallbacks(dismissTask);
        }
        super.dismiss();
    }

    /**
     * Progress mode: the button is shown at once and closes the dialog at any time, including
     * before the success state appears.
     */
    public ApplyingDialog(Activity activity)
    {
        super(activity, R.style.base_dialog_theme);
        hasDismiss = false;
        handler = new Handler();
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_applying);

        final View apply_p = findViewById(R.id.apply_progress);
        final ImageView apply_done = findViewById(R.id.apply_done_icon);
        final TextView apply_str = findViewById(R.id.apply_str);
        final TextView apply_btn = findViewById(R.id.apply_btn);
        apply_btn.setVisibility(View.VISIBLE);
        apply_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ApplyingDialog.this.dismiss();
            }
        });

        // Runs after 500 ms: swaps progress for the done icon, sets the success text and raises
        // the button to full opacity.
        hideTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (activity.isDestroyed())
                {
                    return;
                }
                apply_p.setVisibility(View.INVISIBLE);
                apply_done.setVisibility(View.VISIBLE);
                apply_str.setText(R.string.wallpaper_applied);
                apply_btn.setAlpha(1f);
            }
        };
        handler.postDelayed(hideTask, 500);

        // The same guarded dismiss as in result mode; dismiss removes it together with hideTask.
        dismissTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (activity.isDestroyed())
                {
                    return;
                }
                hasDismiss = true;
                ApplyingDialog.this.dismiss();
            }
        };


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Dims the background slightly more than result mode, which uses 0.5.
        window.setDimAmount(0.6f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
