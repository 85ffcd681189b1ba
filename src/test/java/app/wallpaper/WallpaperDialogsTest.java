/*
 * Robolectric tests for the wallpaper dialogs and the coin store, each run on a plain activity
 * built for the test instance. Each test shows a dialog and drives it by elapsed time, a back
 * press or button clicks. It then checks whether the dialog is still showing and what it started
 * or posted. The path-fail test registers the test object itself on the default event bus so that
 * it can count the events posted.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.video.ReasonFeedbackDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

import event.PathFailDismissedEvent;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Counts the events delivered to onPathFail while this instance is registered on the bus.
     */
    private int pathFailEvents;

    @Subscribe
    public void onPathFail(PathFailDismissedEvent event) {
        pathFailEvents++;
    }

    @Test
    public void applyingDialogClosesItselfAfterItsDelay() {
        ApplyingDialog dialog = new ApplyingDialog(activity, true);
        dialog.show();
        // The dialog is still showing after 1.1 s but gone by 1.3 s, so its self-dismiss delay
        // falls between the two.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pathFailDialogPostsItsEventWhenClosed() {
        EventBus.getDefault().register(this);
        PathFailDialog dialog = new PathFailDialog(activity);
        dialog.show();
        dialog.onBackPressed();
        // The count is read after unregistering, so the event must already have been delivered
        // during onBackPressed.
        EventBus.getDefault().unregister(this);
        assertFalse(dialog.isShowing());
        assertEquals(1, pathFailEvents);
    }

    @Test
    public void ratePopDialogYesThenOkOpensTheStore() {
        RatePopDialog dialog = new RatePopDialog(activity);
        dialog.show();
        TextView title = dialog.findViewById(R.id.pop_rate_dialog_title);
        // The yes button acts twice. The first click only swaps the title to the ok text and keeps
        // the dialog open. The second click opens the store page and closes the dialog.
        dialog.findViewById(R.id.pop_rate_dialog_yes_btn).performClick();
        assertEquals(activity.getString(R.string.pop_rate_ok_desc), title.getText().toString());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.pop_rate_dialog_yes_btn).performClick();
        Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.lorrilio.background", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratePopDialogNoThenOkOpensReasonFeedback() {
        RatePopDialog dialog = new RatePopDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.pop_rate_dialog_no_btn).performClick();
        TextView title = dialog.findViewById(R.id.pop_rate_dialog_title);
        assertEquals(activity.getString(R.string.pop_rate_no_desc), title.getText().toString());

        // After no, the same yes button closes this dialog and leaves a reason feedback dialog as
        // the latest one shown.
        dialog.findViewById(R.id.pop_rate_dialog_yes_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReasonFeedbackDialog);
    }

    @Test
    public void coinBalanceSurvivesANewInstance() throws Exception {
        // The Context constructor is reached by reflection. Two separate instances share the
        // balance, so the second one reads back what remains after the first spent two.
        Constructor<CoinManager> create = CoinManager.class.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        Context context = RuntimeEnvironment.getApplication();
        create.newInstance(context).spendCoins(2);
        assertEquals(1, create.newInstance(context).getCoinCount());
    }
}
