/*
 * Shows a feedback dialog with five reason rows and a text box, and posts the ticked reasons, the
 * text and a device-details block to the URL held in Remote Config. The send button and the
 * keyboard's send key both go through sendFeedback. sendFeedback needs text or a ticked reason,
 * calls ParallaxSpManager.markSuperRateClicked when trackEnabled is set, then checks the network
 * before posting. The post runs on OkHttp's threads while the dialog shows a toast and closes
 * straight away. buildReasons reads the checkboxes and logs one event per ticked reason on each
 * call.
 */
package com.lorrilio.background.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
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
import app.wallpaper.ParallaxSpManager;

public class SuperFeedbackDialog extends Dialog implements TextView.OnEditorActionListener {

    private OkHttpClient httpClient = new OkHttpClient();
    private View sendButton;
    private View cancelButton;

    private CheckBox badUiCheck;
    private CheckBox noFunctionCheck;
    private CheckBox noEasyCheck;
    private CheckBox complexCheck;
    private CheckBox translationCheck;

    private EditText editText;

    /**
     * Overwritten by the constructor argument. When false, sendFeedback does not call
     * markSuperRateClicked.
     */
    private boolean trackEnabled = true;

    public SuperFeedbackDialog(final Context context, boolean trackEnabled) {
        super(context, R.style.base_dialog_theme);

        setCanceledOnTouchOutside(true);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.dialog_feedback_super);

        this.trackEnabled = trackEnabled;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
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

        badUiCheck = (CheckBox) findViewById(R.id.feedback_bad_ui_check);
        noFunctionCheck = (CheckBox) findViewById(R.id.feedback_no_function_check);
        noEasyCheck = (CheckBox) findViewById(R.id.feedback_no_easy_check);
        complexCheck = (CheckBox) findViewById(R.id.feedback_complex_check);
        translationCheck = (CheckBox) findViewById(R.id.feedback_translation_check);

        // None of the five boxes can be toggled by a direct tap. Each changes only through the
        // click listener on its row below.
        badUiCheck.setClickable(false);
        noFunctionCheck.setClickable(false);
        noEasyCheck.setClickable(false);
        translationCheck.setClickable(false);
        complexCheck.setClickable(false);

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

        findViewById(R.id.feedback_complex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complexCheck.setChecked(!complexCheck.isChecked());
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
     * True only when all five boxes are clear, so a ticked reason alone is enough to send.
     */
    private boolean noReasonChecked() {
        return !badUiCheck.isChecked()
                && !noFunctionCheck.isChecked()
                && !noEasyCheck.isChecked()
                && !complexCheck.isChecked()
                && !translationCheck.isChecked();
    }

    private void sendFeedback() {
        Log.d("FeedbackDialog", "send");

        String content = editText.getText().toString();

        // Quietly ignores the send, with no toast, only when there is neither text nor a ticked
        // reason; text made only of spaces counts as text.
        if (content.isEmpty() && noReasonChecked()) {
            return;
        }

        // Runs before the network check, so it happens even when the send then stops for lack of a
        // network.
        if (trackEnabled) {
            ParallaxSpManager.getInstance().markSuperRateClicked();
        }

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The reason lines come first, then the device block, both inside the feedback_device
            // field.
            String device_info = buildReasons(getContext());
            device_info += buildDeviceInfo(this.getContext());

            submitFeedback(content, device_info);
            // Shown right after the post is queued, so it appears even if the request later fails.
            Toast.makeText(getContext(), getContext().getString(R.string.o9), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts with a newline and adds one "#n text" line per ticked box. #4 is the translation box
     * and #5 the complex box, so lines follow that order rather than the field order. Ticking
     * complex and bad UI gives "\n#1 …\n#5 …\n"; with nothing ticked the result is just "\n".
     */
    private String buildReasons(Context ctx) {
        StringBuilder feedback = new StringBuilder();
        feedback.append('\n');

        if (badUiCheck.isChecked()) {
            feedback.append("#1 ");
            feedback.append(ctx.getString(R.string.ns));
            feedback.append('\n');
            // An event is logged for every ticked box on each call, including repeated sends.
            EventLogger.logBadReason("#1");
        }

        if (noFunctionCheck.isChecked()) {
            feedback.append("#2 ");
            feedback.append(ctx.getString(R.string.nt));
            feedback.append('\n');
            EventLogger.logBadReason("#2");
        }

        if (noEasyCheck.isChecked()) {
            feedback.append("#3 ");
            feedback.append(ctx.getString(R.string.nu));
            feedback.append('\n');
            EventLogger.logBadReason("#3");
        }

        if (translationCheck.isChecked()) {
            feedback.append("#4 ");
            feedback.append(ctx.getString(R.string.nw));
            feedback.append('\n');
            EventLogger.logBadReason("#4");
        }

        if (complexCheck.isChecked()) {
            feedback.append("#5 ");
            feedback.append(ctx.getString(R.string.nv));
            feedback.append('\n');
            EventLogger.logBadReason("#5");
        }

        return feedback.toString();
    }

    /**
     * SIM country in lower case, falling back to the default locale's country when the SIM value
     * is null or empty. Telephony errors are swallowed.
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
     * Every entry is newline-led, so the block can follow the reason lines directly. A failed
     * package lookup leaves AppVersion empty.
     */
    public static String buildDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("\nPhoneModel=" + Build.MODEL);
        sb.append("\nROM=" + Build.DISPLAY);
        sb.append("\nDensity=" + String.valueOf(context.getResources().getDisplayMetrics().density));
        sb.append("\nAndroidVersion=" + Build.VERSION.RELEASE);
        sb.append("\nCountry=" + getCountryCode(context));
        // Uses the application context's package name.
        sb.append("\npkg=" + context.getApplicationContext().getPackageName());

        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("\nAppVersion=" + versionName);

        return sb.toString();
    }

    /**
     * feedback_email always holds the fixed text "feedback". The URL is read from Remote Config on
     * every call.
     */
    private void submitFeedback(String content, String device) {
        FormBody formBody = new FormBody.Builder()
                .add("feedback_email", "feedback")
                .add("feedback_content", content)
                .add("feedback_device", device)
                .build();

        Request request = new Request.Builder()
                .url(FirebaseRemoteConfig.getInstance().getString("feedback_url"))
                .post(formBody)
                .build();

        // Queued on OkHttp's threads. The callbacks only log, and the response is closed unread.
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
     * Returning false leaves the action unconsumed, so the keyboard's default handling still
     * follows sendFeedback.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendFeedback();
        }
        return false;
    }

}
