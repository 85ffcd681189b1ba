/*
 * Robolectric tests drive the settings screen through its real layout. Each test builds the
 * activity with start(), clicks views through click() and checks what the click caused:
 * visibility, the drawable on the switch, started intents, dialogs, or the newest line logged
 * under the "EventTracker" tag. Remote-config flags are changed with config(), which records each
 * key's earlier value so restoreConfig can put it back after the test. freshSettings drops and
 * re-creates the preferences singleton so values stored by an earlier test or step do not carry
 * over.
 */
package com.lorrilio.background.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.alhazmy13.mediapicker.Video.VideoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.wallpaper.ParallaxSpManager;
import app.wallpaper.RateDialog;
import charging.ChargingManager;

@RunWith(RobolectricTestRunner.class)
public class ParallaxSettingActivityTest {
    /**
     * Robolectric's application context, whose package manager and content resolver shadows the
     * tests adjust so that intents resolve or reads succeed.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Value each key had before this test first changed it, filled by config() and pushed back as
     * defaults after the test.
     */
    private final Map<String, Object> changed = new HashMap<>();

    @Before
    public void freshSettings() {
        // Clearing the static instance first makes init build a new manager instead of keeping the
        // previous one; the rate test also calls this method mid-test to wipe the stored set
        // count.
        ParallaxSpManager.instance = null;
        ParallaxSpManager.init(app);
    }

    @After
    public void restoreConfig() {
        // Restores every key touched by config(); the saved values are the strings read through
        // getString.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(changed);
    }

    private void config(String key, Object value) {
        // putIfAbsent keeps only the first value seen, so after two changes to one key the restore
        // brings back the pre-test value, not the intermediate one.
        changed.putIfAbsent(key, FirebaseRemoteConfig.getInstance().getString(key));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Collections.singletonMap(key, value));
    }

    private ParallaxSettingActivity start() {
        // setup() takes the activity through create, start and resume, so flag-dependent
        // visibility is already applied; each call builds a new instance, which is how tests
        // observe state read at creation.
        return Robolectric.buildActivity(ParallaxSettingActivity.class).setup().get();
    }

    /** Clicks past the screen's 500 ms debounce (it reads the real clock). */
    private void click(Activity activity, int id) throws InterruptedException {
        // 510 ms leaves a 10 ms margin over the window, so consecutive clicks in one test are each
        // handled instead of being dropped.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
    }

    private static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventTracker");
        // Returns the newest entry; if nothing was logged under the tag the list is empty and get
        // throws.
        return logs.get(logs.size() - 1).msg;
    }

    private static int switchImage(Activity activity) {
        // Compares the resource id the switch drawable was created from, so on and off are told
        // apart without comparing pixels.
        return shadowOf(((ImageView) activity.findViewById(R.id.setting_set_locker_btn)).getDrawable()).getCreatedFromResId();
    }

    private Intent nextStarted(Activity activity) {
        // Each call consumes one entry from the shadow's queue of started intents and returns null
        // when the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The locker row appears only after a successful set is counted; turning it on is immediate,
     * turning it off waits for a confirm dialog unless direct_close_lock is set.
     */
    @Test
    public void lockerSwitchTurnsOnAtOnceAndOffAfterConfirmOrDirectly() throws Exception {
        // A fresh settings store has no successful set, so the row is gone.
        assertEquals(View.GONE, start().findViewById(R.id.setting_set_locker_item).getVisibility());
        ParallaxSpManager.getInstance().incrementSetWallSuccTimes(true);
        ParallaxSettingActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_set_locker_item).getVisibility());
        assertEquals(R.drawable.btn_off, switchImage(activity));

        // Turning on needs no dialog and logs result=1.
        click(activity, R.id.setting_set_locker_btn);
        assertTrue(ChargingManager.getInstance().isLockerEnabled());
        assertEquals(R.drawable.btn_on, switchImage(activity));
        assertEquals("set_as_lock {result=1}", lastEvent());

        click(activity, R.id.setting_set_locker_btn);
        // Right after the second click the locker is still on, because turning off waits for the
        // dialog's positive button.
        assertTrue(ChargingManager.getInstance().isLockerEnabled());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main thread so the dialog's effects are applied before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertFalse(ChargingManager.getInstance().isLockerEnabled());
        assertEquals(R.drawable.btn_off, switchImage(activity));
        assertEquals("set_as_lock {result=0}", lastEvent());

        // With the flag on, one click turns the locker on and the next turns it off with no dialog
        // confirmed in between.
        config("direct_close_lock", true);
        click(activity, R.id.setting_set_locker_btn);
        click(activity, R.id.setting_set_locker_btn);
        assertFalse(ChargingManager.getInstance().isLockerEnabled());
        assertEquals(R.drawable.btn_off, switchImage(activity));
    }

    /**
     * The rate button needs a resolvable live-wallpaper picker, at least one counted set and
     * show_rate_btn; once clicked it stays hidden in later instances.
     */
    @Test
    public void rateButtonNeedsAWallpaperHandlerASetAndTheFlagAndHidesOnceClicked() throws Exception {
        ParallaxSpManager.getInstance().incrementSetWallSuccTimes(true);
        assertEquals(View.GONE, start().findViewById(R.id.setting_rate_us_btn).getVisibility());
        // With no handler for the change-live-wallpaper action the screen hides the button and
        // logs a bug event naming this case.
        assertEquals("bug {name=no_wp_action_no_rate_btn}", lastEvent());

        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "android";
        handler.activityInfo.name = "WallpaperPicker";
        // Registers an activity for the change-live-wallpaper action, the handler the screen looks
        // for before showing the button.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER"), handler);
        ParallaxSettingActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_rate_us_btn).getVisibility());
        click(activity, R.id.setting_rate_us_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        // A new instance hides the button, so the click was stored; the earlier activity keeps its
        // visible button for the next click.
        assertEquals(View.GONE, start().findViewById(R.id.setting_rate_us_btn).getVisibility());

        // With jump_rate_page on, the same click opens the store details page instead of the
        // dialog.
        config("jump_rate_page", true);
        click(activity, R.id.setting_rate_us_btn);
        assertEquals("market://details?id=com.lorrilio.background", nextStarted(activity).getDataString());

        // After the reset the set count is empty again, so the button hides even though the
        // handler is still registered.
        freshSettings();
        assertEquals(View.GONE, start().findViewById(R.id.setting_rate_us_btn).getVisibility());
        ParallaxSpManager.getInstance().incrementSetWallSuccTimes(true);
        // With the flag off, the button stays hidden even with a set counted and a handler
        // registered.
        config("show_rate_btn", false);
        assertEquals(View.GONE, start().findViewById(R.id.setting_rate_us_btn).getVisibility());
    }

    @Test
    public void shareMoreLinksAndFeedbackOpenTheirTargetsAndFollowTheirFlags() throws Exception {
        ParallaxSettingActivity activity = start();
        click(activity, R.id.setting_share_btn);
        // The share click starts a chooser; subject and text sit on the intent wrapped in its
        // EXTRA_INTENT.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Background: video wallpapers", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text ends with the app's store link carrying a URL-encoded share referrer.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lorrilio.background&referrer=utm_source%3Dshare"));
        click(activity, R.id.setting_terms_btn);
        assertEquals("http://127.0.0.1:8765/terms.html", nextStarted(activity).getDataString());
        click(activity, R.id.setting_privacy_btn);
        assertEquals("http://127.0.0.1:8765/privacy.html", nextStarted(activity).getDataString());
        click(activity, R.id.setting_feedback_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReasonFeedbackDialog);

        // More opens the publisher search and pins the intent to the store app's package.
        click(activity, R.id.setting_more_btn);
        Intent store = nextStarted(activity);
        assertEquals("market://search?q=pub:Lorrilio", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // Without the store app the web link opens; without any handler sharing is only logged.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/more.html")), new ResolveInfo());
        click(activity, R.id.setting_more_btn);
        assertEquals("http://127.0.0.1:8765/more.html", nextStarted(activity).getDataString());
        click(activity, R.id.setting_share_btn);
        // Nothing resolves the share chooser now, so the failure is only logged as a bug event.
        assertEquals("bug {name=share_failed}", lastEvent());

        config("show_share_btn", false);
        config("show_more_btn", false);
        config("show_feedback_btn", false);
        // A new instance reads the three flags at creation and hides each of their buttons.
        activity = start();
        for (int id : new int[] {R.id.setting_share_btn, R.id.setting_more_btn, R.id.setting_feedback_btn}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * The cache label shows the image loader's disk cache size in megabytes, and the clean button
     * empties that directory and refreshes the label.
     */
    @Test
    public void cacheShowsTheImageCacheSizeInMbAndCleanEmptiesIt() throws Exception {
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "image"))) {
            // 1572864 bytes is 1.5 × 1048576, which the label shows with one decimal as " (1.5
            // MB)".
            out.write(new byte[1572864]);
        }
        ParallaxSettingActivity activity = start();
        TextView size = activity.findViewById(R.id.setting_clean_cache_des);
        assertEquals(" (1.5 MB)", size.getText().toString());
        click(activity, R.id.setting_clean_btn);
        // The click both updates the label to zero and deletes the file from the cache directory.
        assertEquals(" (0.0 MB)", size.getText().toString());
        assertEquals(0, dir.listFiles().length);
    }

    /**
     * A picked video goes through the picker library and the system content picker, is copied to a
     * local file, and the preview opens with that file.
     */
    @Test
    public void pickedVideoIsCopiedAndOpensTheCustomPreview() throws Exception {
        ParallaxSettingActivity activity = start();
        click(activity, R.id.setting_select_sd_video);
        ShadowActivity.IntentForResult toPicker = shadowOf(activity).getNextStartedActivityForResult();
        // The result has to come back with this request code and intent for the screen to act on
        // it.
        assertEquals(53213, toPicker.requestCode);
        // The picker library's activity runs for real with the forwarded intent and asks the
        // system for an mp4 through GET_CONTENT.
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, toPicker.intent).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        assertEquals("video/mp4", system.getType());

        Uri picked = Uri.parse("content://media/external/video/media/7");
        // The resolver shadow serves these bytes for the picked uri, giving the copy something to
        // read.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("mp4 bytes".getBytes()));
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to the settings screen by hand.
        shadowOf(activity).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent preview = nextStarted(activity);
        assertEquals(PPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("is_custom", false));
        assertEquals(picked, preview.getParcelableExtra("PICK_URI"));
        // The "url" extra names a local file holding the same bytes as the picked stream, so the
        // video was copied, not just referenced.
        assertEquals("mp4 bytes", new String(Files.readAllBytes(new File(preview.getStringExtra("url")).toPath())));
        assertEquals("choose_cus_res {result=1}", lastEvent());
    }

    /**
     * Each failure path of the pick is logged as a distinct choose_cus_res result.
     */
    @Test
    public void unreadablePicksCancelsAndEmptyResultsAreLoggedAsFailures() throws Exception {
        ParallaxSettingActivity activity = start();
        click(activity, R.id.setting_select_sd_video);
        Intent toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, toPicker).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A file uri that does not exist cannot be read, so the copy fails and logs copy_failed.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.mp4"))));
        shadowOf(activity).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("choose_cus_res {result=copy_failed}", lastEvent());

        // A new picker instance is built because the first one finished after returning its
        // result.
        picker = Robolectric.buildActivity(VideoPickerActivity.class, toPicker).setup().get();
        shadowOf(picker).receiveResult(system, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A cancelled system pick reaches the screen as err4.
        assertEquals("choose_cus_res {result=err4}", lastEvent());

        // An OK result whose intent has no data logs err3.
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, new Intent());
        assertEquals("choose_cus_res {result=err3}", lastEvent());
    }
}
