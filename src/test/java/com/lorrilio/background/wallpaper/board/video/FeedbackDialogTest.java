/*
 * Tests the basic, reason and super feedback dialogs. Before each test a MockWebServer is started
 * and the feedback_url remote config default is pointed at it, so each form the dialogs send shows
 * up as a recorded request. send shows a dialog, types text and presses send. nextRequest returns
 * null when nothing arrives, which is how the tests prove that nothing was sent. Offline is
 * simulated by clearing the active network.
 */
package com.lorrilio.background.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.wallpaper.ParallaxSpManager;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A new server for each test: it is started before the test and shut down after it.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointFeedbackUrlAtServer() throws Exception {
        server.start();
        // The cast to Object makes the map a Map<String, Object>, as setDefaultsAsync expects.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(
                "feedback_url", (Object) server.url("/feedback").toString()));
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static void send(Dialog dialog, String text) {
        // Shown first so that the content view exists when its fields are looked up.
        dialog.show();
        ((EditText) dialog.findViewById(R.id.dialog_feedback_edit)).setText(text);
        dialog.findViewById(R.id.dialog_feedback_send).performClick();
    }

    private RecordedRequest nextRequest() throws InterruptedException {
        // Waits at most one second and returns null if no request arrived.
        return server.takeRequest(1, TimeUnit.SECONDS);
    }

    @Test
    public void basicFeedbackPostsItsFormToTheFeedbackUrl() throws Exception {
        BasicFeedbackDialog dialog = new BasicFeedbackDialog(activity);
        send(dialog, "crashes on start");
        RecordedRequest request = nextRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/feedback", request.getPath());
        String body = request.getBody().readUtf8();
        // The body is form-encoded, so spaces become %20; the body is passed as the failure
        // message to make a mismatch readable.
        assertTrue(body, body.contains("feedback_content=crashes%20on%20start"));
        assertTrue(body, body.contains("feedback_device="));
        assertEquals(activity.getString(R.string.feedback_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyInputOrNoNetworkSendsNothing() throws Exception {
        BasicFeedbackDialog empty = new BasicFeedbackDialog(activity);
        // Empty text sends nothing and the dialog stays open.
        send(empty, "");
        assertTrue(empty.isShowing());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app detects that it is offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ReasonFeedbackDialog offline = new ReasonFeedbackDialog(activity);
        send(offline, "hello");
        assertEquals(activity.getString(R.string.network_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isShowing());
        assertNull(nextRequest());
    }

    @Test
    public void reasonFeedbackSendsACheckedReasonWithoutText() throws Exception {
        ReasonFeedbackDialog dialog = new ReasonFeedbackDialog(activity);
        dialog.show();
        // Checks the "hard to use" reason, which is enough to send without text.
        dialog.findViewById(R.id.feedback_no_easy).performClick();
        send(dialog, "");
        String body = nextRequest().getBody().readUtf8();
        // The content field is empty and another field follows it, hence the "&".
        assertTrue(body, body.contains("feedback_content=&"));
        // The reason is sent as the label "#3 Hard to use", with # encoded as %23.
        assertTrue(body, body.contains("%233%20Hard%20to%20use"));
    }

    @Test
    public void superFeedbackMarksTheSuperRateEvenOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        SuperFeedbackDialog dialog = new SuperFeedbackDialog(activity, true);
        send(dialog, "too slow");
        // The super-rate flag is stored even though no request could be sent.
        assertTrue(ParallaxSpManager.getInstance().isSuperRateClicked());
        assertNull(nextRequest());
    }
}
