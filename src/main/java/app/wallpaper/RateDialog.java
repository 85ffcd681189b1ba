/*
 * Asks the user to rate the app. Each construction adds one to ParallaxSpManager's rate-pop count
 * and logs a pop event. Of the three buttons, cancel only closes; rate logs the acceptance and
 * opens this app's store listing; feedback opens ReasonFeedbackDialog. Every button closes the
 * dialog after its action.
 */
package app.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.utils.StoreUtils;
import com.lorrilio.background.wallpaper.board.video.ReasonFeedbackDialog;

public class RateDialog extends Dialog
{
    private View rateButton;
    private View cancelButton;
    private View feedbackButton;

    public RateDialog(Context context)
    {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_rate);

        // Counted in the constructor, not in show, so building the dialog is enough to move the
        // count, for example from 2 to 3. ParallaxSpManager must already be initialised, or
        // getInstance throws.
        int times = ParallaxSpManager.getInstance().getRatePopTime();
        ParallaxSpManager.getInstance().setRatePopTime(times + 1);
        EventLogger.logRateDialogPop();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.7f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        rateButton = findViewById(R.id.rate_dialog_rate_btn);
        cancelButton = findViewById(R.id.rate_dialog_cancel_btn);
        feedbackButton = findViewById(R.id.rate_dialog_feedback_btn);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RateDialog.this.dismiss();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventLogger.logRateDialogOk();
                // Uses the application's package name, so the listing opened is always for this
                // app.
                StoreUtils.openAppInStore(getContext(),
                        getContext().getApplicationContext().getPackageName());
                RateDialog.this.dismiss();
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new ReasonFeedbackDialog(getContext()).show();
                RateDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss()
    {
        // Only delegates to the base class; it adds no behaviour.
        super.dismiss();
    }
}
