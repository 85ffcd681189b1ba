/*
 * Each show() adds one to the pop count kept in ParallaxSpManager, stores when it popped and logs
 * the pop. A single rating change picks the route and then dismisses the dialog, so a later change
 * cannot start a second route.
 */
package app.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RatingBar;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.utils.StoreUtils;
import com.lorrilio.background.wallpaper.board.video.SuperFeedbackDialog;

/**
 * Star rating prompt that counts its own pops: four or five stars open the store page and mark the
 * app as rated; fewer stars open the feedback dialog.
 */
public class SuperRateDialog extends Dialog {

    public SuperRateDialog(final Activity activity) {
        super(activity, R.style.base_dialog_theme);
        setContentView(R.layout.dialog_super_rate);
        ((RatingBar) findViewById(R.id.super_rate_bar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // A rating of 4.0 or more goes to the store and a half-star below it, such as 3.5,
                // goes to feedback.
                if (rating >= 4) {
                    ParallaxSpManager.getInstance().markSuperRateClicked();
                    StoreUtils.openAppInStore(activity, activity.getPackageName());
                } else {
                    new SuperFeedbackDialog(activity, true).show();
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        ParallaxSpManager spM = ParallaxSpManager.getInstance();
        spM.setSuperRatePopTime(spM.getSuperRatePopTime() + 1);
        spM.setLastSuperRatePopTime(System.currentTimeMillis());
        EventLogger.logSuperRatePop();
    }
}
