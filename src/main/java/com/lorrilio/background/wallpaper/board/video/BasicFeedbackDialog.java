/*
 * Shows a full-width feedback dialog with one text box, and posts its text plus a block of device
 * details to a URL read from Firebase Remote Config. The send button and the keyboard's send key
 * both call sendFeedback. sendFeedback ignores empty text, checks the network, then passes the
 * text and buildDeviceInfo's output to submitFeedback. The post runs on OkHttp's own threads, and
 * the dialog shows its success toast and closes at once without waiting for the reply. The static
 * buildDeviceInfo needs only a Context and is also used by ReasonFeedbackDialog's e-mail path.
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

public class BasicFeedbackDialog extends Dialog implements TextView.OnEditorActionListener {

    private OkHttpClient httpClient = new OkHttpClient();

    private View sendButton;
    private View cancelButton;
    private EditText editText;

    public BasicFeedbackDialog(Context context) {
        super(context, R.style.base_dialog_theme);

        setCanceledOnTouchOutside(true);
        // setContentView must come before the findViewById calls below, which look up views in
        // this layout.
        setContentView(R.layout.dialog_feedback);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.3F);

        // Starts from the window's current attributes, so only width and height change when they
        // are written back.
        params.copyFrom(getWindow().getAttributes());
        // The dialog spans the full width and is only as tall as its content.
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

        // The keyboard's send key reaches onEditorAction, so it sends just as the button does.
        editText.setOnEditorActionListener(this);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

    }

    private void sendFeedback() {
        Log.d("FeedbackDialog", "send");

        String content = editText.getText().toString();

        // Only a truly empty field is ignored, silently and with no toast; text made only of
        // spaces still counts as content.
        if (content.isEmpty()) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            submitFeedback(content, BasicFeedbackDialog.buildDeviceInfo(this.getContext()));
            // The toast and dismiss follow as soon as the call is queued, so they appear even if
            // the post later fails. When offline, the dialog stays open with the text kept so the
            // user can try again.
            Toast.makeText(getContext(), getContext().getString(R.string.feedback_ok), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefers the SIM's country code in lower case, so "US" becomes "us". Any error from the
     * telephony lookup is swallowed. A null or empty result falls back to the default locale's
     * country, so en_GB gives "gb". The result can still be empty when the locale has no country.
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
     * Each entry begins with a newline, so the result starts with "\n" and can be appended
     * straight after other text, as in "\nPhoneModel=...\nROM=...\nDensity=2.75". AppVersion stays
     * empty if the package lookup fails.
     */
    public static String buildDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("\nPhoneModel=" + Build.MODEL);
        sb.append("\nROM=" + Build.DISPLAY);
        sb.append("\nDensity=" + String.valueOf(context.getResources().getDisplayMetrics().density));
        sb.append("\nAndroidVersion=" + Build.VERSION.RELEASE);
        sb.append("\nCountry=" + getCountryCode(context));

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

    private void submitFeedback(String content, String device) {
        // feedback_email is always the fixed text "feedback". The user's text and the device block
        // each go in their own form field.
        FormBody formBody = new FormBody.Builder()
                .add("feedback_email", "feedback")
                .add("feedback_content", content)
                .add("feedback_device", device)
                .build();

        // The endpoint comes from remote config, as in the other feedback dialogs.
        Request request = new Request.Builder()
                .url(FirebaseRemoteConfig.getInstance().getString("feedback_url"))
                .post(formBody)
                .build();

        // Both callbacks only log; the response is closed unread.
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
     * Returning false leaves the editor action unconsumed, so the keyboard's default handling
     * still runs after sendFeedback.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendFeedback();
        }
        return false;
    }

}
