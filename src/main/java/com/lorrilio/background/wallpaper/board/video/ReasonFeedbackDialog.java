/*
 * Shows a feedback dialog with four reason rows, each toggling its own checkbox, plus a text box,
 * and sends them either as an HTTP form post or as an e-mail draft. Sending by button or keyboard
 * goes through sendFeedback. It needs text or at least one ticked reason, then joins buildReasons'
 * lines with buildDeviceInfo's block and posts them to the Remote Config URL. The e-mail row
 * builds a similar body, hands it to a mail app through sendEmail, and closes the dialog.
 * buildReasons reads the checkbox state and logs one event per ticked reason every time it runs.
 */
package com.lorrilio.background.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.utils.NetworkUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.wallpaper.EventLogger;

public class ReasonFeedbackDialog extends Dialog implements TextView.OnEditorActionListener {

    private OkHttpClient httpClient = new OkHttpClient();

    private View sendButton;
    private View cancelButton;

    private CheckBox badUiCheck;
    private CheckBox noFunctionCheck;
    private CheckBox noEasyCheck;
    private CheckBox translationCheck;

    private EditText editText;

    public ReasonFeedbackDialog(final Context context) {
        super(context, R.style.base_dialog_theme);

        setCanceledOnTouchOutside(true);
        // The layout must be set before any findViewById call in this constructor, or the lookups
        // find nothing to bind.
        setContentView(R.layout.dialog_feedback_new);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Dims the screen behind more strongly than BasicFeedbackDialog's 0.3.
        window.setDimAmount(0.7F);

        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        sendButton = findViewById(R.id.dialog_feedback_send);
        cancelButton = findViewById(R.id.dialog_feedback_cancel);

        editText = (EditText) findViewById(R.id.dialog_feedback_edit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        editText.setOnEditorActionListener(this);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        // The dialog closes after sendEmail returns, whether or not a mail app actually opened.
        findViewById(R.id.dialog_feedback_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(ReasonFeedbackDialog.this.getContext());
                dismiss();
            }
        });

        badUiCheck = (CheckBox) findViewById(R.id.feedback_bad_ui_check);
        noFunctionCheck = (CheckBox) findViewById(R.id.feedback_no_function_check);
        noEasyCheck = (CheckBox) findViewById(R.id.feedback_no_easy_check);
        translationCheck = (CheckBox) findViewById(R.id.feedback_translation_check);

        // The boxes are made non-clickable, so a tap on a box does not toggle it. Each box changes
        // only through the click listener on its row below.
        badUiCheck.setClickable(false);
        noFunctionCheck.setClickable(false);
        noEasyCheck.setClickable(false);
        translationCheck.setClickable(false);

        findViewById(R.id.feedback_bad_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badUiCheck.setChecked(!badUiCheck.isChecked());
            }
        });

        findViewById(R.id.feedback_no_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noFunctionCheck.setChecked(!noFunctionCheck.isChecked());
            }
        });

        findViewById(R.id.feedback_no_easy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noEasyCheck.setChecked(!noEasyCheck.isChecked());
            }
        });

        findViewById(R.id.feedback_translation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationCheck.setChecked(!translationCheck.isChecked());
            }
        });
    }

    /**
     * True only when all four boxes are clear. sendFeedback uses it so that a ticked reason alone
     * is enough to send.
     */
    private boolean noReasonChecked() {
        return !badUiCheck.isChecked()
                && !noFunctionCheck.isChecked()
                && !noEasyCheck.isChecked()
                && !translationCheck.isChecked();
    }

    private void sendFeedback() {
        Log.d("FeedbackDialog", "send");

        String content = editText.getText().toString();

        // Nothing is sent, and no toast is shown, only when the text is empty and no box is
        // ticked. Text made only of spaces still counts.
        if (content.isEmpty() && noReasonChecked()) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The device field carries the reason lines first and the device block after, as in
            // "\n#2 …\n" followed by "\nPhoneModel=...". buildReasons runs only on this online
            // path, so offline attempts log no reason events.
            String device_info = buildReasons(getContext());
            device_info += buildDeviceInfo(this.getContext());

            submitFeedback(content, device_info);
            // Shown as soon as the post is queued, not after the server replies.
            Toast.makeText(getContext(), getContext().getString(R.string.feedback_ok), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always starts with a newline, then adds one line per ticked box in the fixed order #1 to #4.
     * Each line is the number, a space and that reason's string. With none ticked the result is
     * just "\n"; ticking the first and fourth gives "\n#1 …\n#4 …\n".
     */
    private String buildReasons(Context ctx) {
        StringBuilder feedback = new StringBuilder();
        feedback.append('\n');

        if (badUiCheck.isChecked()) {
            feedback.append("#1 ");
            feedback.append(ctx.getString(R.string.reason1));
            feedback.append('\n');
            // Logged on every call, so each send and each e-mail logs the ticked reasons again.
            EventLogger.logBadReason("#1");
        }

        if (noFunctionCheck.isChecked()) {
            feedback.append("#2 ");
            feedback.append(ctx.getString(R.string.reason2));
            feedback.append('\n');
            EventLogger.logBadReason("#2");
        }

        if (noEasyCheck.isChecked()) {
            feedback.append("#3 ");
            feedback.append(ctx.getString(R.string.reason3));
            feedback.append('\n');
            EventLogger.logBadReason("#3");
        }

        if (translationCheck.isChecked()) {
            feedback.append("#4 ");
            feedback.append(ctx.getString(R.string.reason4));
            feedback.append('\n');
            EventLogger.logBadReason("#4");
        }

        return feedback.toString();
    }

    /**
     * SIM country first, then the default locale's country, both lower-cased. Errors from the
     * telephony lookup are swallowed.
     */
    public static String getCountryCode(Context context) {

        String countryCode = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryCode = tm.getSimCountryIso().toLowerCase();
            }
        } catch (Throwable e) {
        }
        if (countryCode == null || countryCode.equals("")) {
            Locale locale = Locale.getDefault();
            countryCode = locale.getCountry().toLowerCase();
        }
        return countryCode;

    }

    /**
     * Builds the same newline-led block as BasicFeedbackDialog.buildDeviceInfo, plus a pkg entry
     * placed before AppVersion.
     */
    public static String buildDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("\nPhoneModel=" + Build.MODEL);
        sb.append("\nROM=" + Build.DISPLAY);
        sb.append("\nDensity=" + String.valueOf(context.getResources().getDisplayMetrics().density));
        sb.append("\nAndroidVersion=" + Build.VERSION.RELEASE);
        sb.append("\nCountry=" + getCountryCode(context));
        sb.append("\npkg=" + context.getApplicationContext().getPackageName());

        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            // A NameNotFoundException is only printed, leaving AppVersion empty.
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("\nAppVersion=" + versionName);

        return sb.toString();
    }

    private void submitFeedback(String content, String device) {
        // feedback_email is always the fixed text "feedback"; the reasons travel inside
        // feedback_device, not feedback_content.
        FormBody formBody = new FormBody.Builder()
                .add("feedback_email", "feedback")
                .add("feedback_content", content)
                .add("feedback_device", device)
                .build();

        Request request = new Request.Builder()
                .url(FirebaseRemoteConfig.getInstance().getString("feedback_url"))
                .post(formBody)
                .build();

        // Runs on OkHttp's threads. Both callbacks only log, and the response is closed without
        // reading its body.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FeedbackDialog", "send feedback err");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("FeedbackDialog", "send feedback succ");
                response.close();
            }
        });
    }

    /**
     * Returning false leaves the action unconsumed, so the keyboard's default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendFeedback();
        }
        return false;
    }


    /**
     * Opens a mail app addressed to the Remote Config address. The subject is "Feedback - " plus
     * the app name. The body is two blank lines, then the reason lines, then BasicFeedbackDialog's
     * device block, which has no pkg entry.
     */
    public void sendEmail(final Context context) {
        String email = FirebaseRemoteConfig.getInstance().getString("feedback_email");
        String subject = "Feedback - " + context.getString(R.string.app_name);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // NEW_TASK lets startActivity work even when the given context is not an activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String body = "\n\n" + buildReasons(context) + BasicFeedbackDialog.buildDeviceInfo(context.getApplicationContext());

        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        Uri data = Uri.parse("mailto:" + email);
        // The final action is SENDTO with a mailto: URI, replacing the ACTION_SEND set above, so
        // only apps that handle mailto links are offered.
        emailIntent.setAction(Intent.ACTION_SENDTO);
        emailIntent.setData(data);

        try {
            context.startActivity(emailIntent);
        } catch (Exception e) {
            Toast.makeText(ReasonFeedbackDialog.this.getContext(), R.string.email_fail, Toast.LENGTH_LONG).show();
        }
    }

}
