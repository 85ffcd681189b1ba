package app.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.utils.StoreUtils;
import com.lorrilio.background.wallpaper.board.video.BasicFeedbackDialog;
import com.lorrilio.background.wallpaper.board.video.ReasonFeedbackDialog;

/**
 * Runs a two-step rating prompt at the bottom of the screen. The first tap rewrites the title and
 * both button labels in place, and replaces both click listeners. Yes leads to a store prompt, and
 * no leads to a feedback prompt. In the feedback prompt, the remote config flag pop_email_feedback
 * chooses between an email intent and ReasonFeedbackDialog. Taps outside are ignored, so only the
 * buttons close it.
 */
public class RatePopDialog extends Dialog {
    private TextView titleView;
    private TextView yesButton;
    private TextView noButton;

    public RatePopDialog(Context context) {
        super(context, R.style.base_dialog_theme);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_rate_pop);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        window.setDimAmount(0.6F);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Anchors the full-width window to the bottom edge instead of the centre.
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        this.yesButton = (TextView) this.findViewById(R.id.pop_rate_dialog_yes_btn);
        this.noButton = (TextView) this.findViewById(R.id.pop_rate_dialog_no_btn);
        this.titleView = (TextView) this.findViewById(R.id.pop_rate_dialog_title);
        // A view holds only one click listener, so the calls in showYesPrompt and
        // showFeedbackPrompt replace these first-step listeners.
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RatePopDialog.this.showYesPrompt();
            }
        });
        this.noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RatePopDialog.this.showFeedbackPrompt();
            }
        });
    }

    private void showFeedbackPrompt() {
        this.titleView.setText(R.string.pop_rate_no_desc);
        // Both follow-up prompts use the same button labels; only the title text differs.
        this.yesButton.setText(R.string.pop_rate_ques_ok_btn);
        this.noButton.setText(R.string.pop_rate_ques_no_btn);
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Remote config returns false when the key has no value, so in that case the
                // in-app reason dialog is shown.
                if (FirebaseRemoteConfig.getInstance().getBoolean("pop_email_feedback")) {
                    RatePopDialog.this.sendFeedbackEmail(RatePopDialog.this.getContext());
                } else {
                    (new ReasonFeedbackDialog(RatePopDialog.this.getContext())).show();
                }

                // Closes after either feedback path has been started.
                RatePopDialog.this.dismiss();
            }
        });
        this.noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RatePopDialog.this.dismiss();
            }
        });
    }

    private void showYesPrompt() {
        this.titleView.setText(R.string.pop_rate_ok_desc);
        this.yesButton.setText(R.string.pop_rate_ques_ok_btn);
        this.noButton.setText(R.string.pop_rate_ques_no_btn);
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StoreUtils.openAppInStore(RatePopDialog.this.getContext(), RatePopDialog.this.getContext().getApplicationContext().getPackageName());
                RatePopDialog.this.dismiss();
            }
        });
        this.noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RatePopDialog.this.dismiss();
            }
        });
    }

    public void dismiss() {
        // Only delegates to the base class.
        super.dismiss();
    }

    public void sendFeedbackEmail(Context context) {
        // The recipient comes from remote config. The subject combines a fixed prefix with the app
        // name.
        String emailto = FirebaseRemoteConfig.getInstance().getString("feedback_email");
        String subject = "Feedback - " + context.getString(R.string.app_name);
        Intent data = new Intent(Intent.ACTION_SEND);
        data.setType("message/rfc822");
        // Needed to start an activity from a context that may not be an Activity.
        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The body starts with two blank lines, leaving space to type above the device details.
        data.putExtra(Intent.EXTRA_TEXT, "\n\n" + BasicFeedbackDialog.buildDeviceInfo(context.getApplicationContext()));
        data.putExtra(Intent.EXTRA_SUBJECT, subject);
        Uri uri = Uri.parse("mailto:" + emailto);
        // Replaces ACTION_SEND with ACTION_SENDTO and a mailto URI, so only apps that handle
        // mailto links match; the type set earlier is cleared by setData.
        data.setAction(Intent.ACTION_SENDTO);
        data.setData(uri);

        // If no mail app can take the intent, or starting it throws, a bug event is logged and
        // BasicFeedbackDialog is shown instead.
        try {
            context.startActivity(data);
        } catch (Exception e) {
            EventLogger.logBug("PopRateDialog136");
            (new BasicFeedbackDialog(this.getContext())).show();
        }
    }
}
