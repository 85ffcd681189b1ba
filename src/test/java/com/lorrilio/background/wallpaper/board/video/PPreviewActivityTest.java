/*
 * Drives the video preview against a MockWebServer that serves the stub sunset.mp4, covering
 * download progress, looping playback, volume, failures, a picked video, coin unlocks and the
 * reward gate in front of the system live wallpaper screen. The tests share and reset several
 * things: the remote config keys in KEYS, the static ParallaxSpManager and CoinManager singletons,
 * and the Database. An EventBus subscription counts reward clicks. The download runs off the main
 * thread, so waitFor advances both real time and looper time until a view state shows the step is
 * done. open stores a matching Database entry and starts the activity with a url extra; play also
 * waits until playback is ready.
 */
package com.lorrilio.background.wallpaper.board.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.espresso.GLWallpaperService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.model.Wallpaper;
import app.wallpaper.ApplyingDialog;
import app.wallpaper.CoinManager;
import app.wallpaper.DownloadFailedDialog;
import app.wallpaper.ParallaxSpManager;
import database.Database;
import events.RewardClickEvent;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PPreviewActivityTest {

    /**
     * The remote config keys the tests change; setUp saves their values and tearDown puts them
     * back as defaults.
     */
    private static final String[] KEYS = {"show_self_promote_ad", "no_ask_reward", "feedback_url"};
    private final Map<String, Object> saved = new HashMap<>();
    private final MockWebServer server = new MockWebServer();
    /**
     * Every MediaPlayer made during a test, in creation order; the last one belongs to the newest
     * preview.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Counted by onRewardClick while this test is registered with EventBus.
     */
    private int rewardClicks;
    /**
     * The stub video's bytes, compared later with the download cache and the applied wallpaper
     * file.
     */
    private byte[] video;

    @Before
    public void setUp() throws Exception {
        for (String key : KEYS) {
            saved.put(key, FirebaseRemoteConfig.getInstance().getString(key));
        }
        video = Files.readAllBytes(Paths.get("stubs/server/files/videos/sunset.mp4"));
        // A video is no image: decoding it fails, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Every source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registered so that RewardClickEvent reaches onRewardClick; tearDown unregisters it so
        // that the default bus does not keep this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(saved);
        EventBus.getDefault().unregister(this);
        // The reward test leaves the manager paused, so it is reset here.
        ParallaxSpManager.getInstance().setPaused(false);
        server.shutdown();
    }

    @Subscribe
    public void onRewardClick(RewardClickEvent event) {
        rewardClicks++;
    }

    private static void config(String key, Object value) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(key, value));
    }

    /**
     * Up to 250 rounds of 20 ms real sleep plus 20 ms of looper time, about 5 seconds. Real time
     * lets the background download progress, and looper time runs what it posts back. The final
     * assert fails if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stores a wallpaper served by the test server and starts its preview. */
    private ActivityController<PPreviewActivity> open(boolean premium, MockResponse response) {
        // Each open queues exactly one response, which the preview's download uses.
        server.enqueue(response);
        String url = server.url("/videos/sunset.mp4").toString();
        Context context = RuntimeEnvironment.getApplication();
        // The entry uses the server URL as both video and thumbnail, so the activity can find it
        // by the url extra; the premium flag decides whether it starts locked.
        Database.get(context).addWallpapers(Collections.singletonList(Wallpaper.newBuilder().withName("Sunset")
                .withUrl(url).withThumbUrl(url).withPremium(premium).withUnlockKey("").build()));
        return Robolectric.buildActivity(PPreviewActivity.class, new Intent(context, PPreviewActivity.class).putExtra("url", url)).setup();
    }

    /** Downloads the video and waits until the preview plays it. */
    private ActivityController<PPreviewActivity> play(boolean premium) throws InterruptedException {
        ActivityController<PPreviewActivity> controller = open(premium, new MockResponse().setBody(new Buffer().write(video)));
        View volumeDiv = controller.get().findViewById(R.id.preview_volume_div);
        // The volume row appears only once the video plays, so it marks the end of the download.
        waitFor(() -> volumeDiv.getVisibility() == View.VISIBLE);
        return controller;
    }

    private static int iconRes(Activity activity) {
        // Reads which drawable resource the volume icon was last set from.
        return shadowOf(((ImageView) activity.findViewById(R.id.volume_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadsAndPlaysThePreviewWithItsVolume() throws Exception {
        // Headers are delayed 300 ms and the body arrives 1024 bytes every 200 ms, so the progress
        // text can be sampled while the file arrives.
        PPreviewActivity activity = open(false, new MockResponse().setBody(new Buffer().write(video))
                .setHeadersDelay(300, TimeUnit.MILLISECONDS).throttleBody(1024, 200, TimeUnit.MILLISECONDS)).get();
        TextView text = activity.findViewById(R.id.preview_progress_str);
        // Simulated progress shows until the server answers.
        assertEquals("1%", text.getText().toString());
        List<String> texts = new ArrayList<>();
        // add always returns true, so every poll records the current text, and the loop stops once
        // the volume row shows.
        waitFor(() -> texts.add(text.getText().toString()) && activity.findViewById(R.id.preview_volume_div).getVisibility() == View.VISIBLE);
        // At least one sample showed the real download progress with the file size.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d+%\nSize: 2.1 KB\nDownloading…")));
        String url = server.url("/videos/sunset.mp4").toString();
        // The finished download sits in the ImageLoader disk cache under its URL, byte for byte.
        assertArrayEquals(video, Files.readAllBytes(ImageLoader.getInstance().getDiskCache().get(url).toPath()));
        MediaPlayer mp = players.get(players.size() - 1);
        ShadowMediaPlayer player = shadowOf(mp);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(mp.isLooping());
        assertEquals(View.GONE, activity.findViewById(R.id.preview_progress).getVisibility());

        ((SeekBar) activity.findViewById(R.id.volume_bar)).setProgress(4);
        assertEquals(0.2f, player.getLeftVolume(), 0.001f);
        // The first tap mutes; the second unmutes to 0.5 with the bar at 10, not to the earlier
        // 0.2.
        activity.findViewById(R.id.volume_icon).performClick();
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(R.drawable.sound_off_icon, iconRes(activity));
        activity.findViewById(R.id.volume_icon).performClick();
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.volume_bar)).getProgress());
        assertEquals(R.drawable.sound_on_icon, iconRes(activity));
    }

    @Test
    public void offlineOrAFailedDownloadShowsWhy() throws Exception {
        // A 404 ends in the download-failed dialog with the progress view hidden.
        PPreviewActivity failed = open(false, new MockResponse().setResponseCode(404)).get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadFailedDialog);
        assertEquals(View.GONE, failed.findViewById(R.id.preview_progress).getVisibility());

        // The offline state set through this shadow also applies to the next activity built.
        shadowOf((ConnectivityManager) failed.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PPreviewActivity offline = open(false, new MockResponse()).get();
        // Offline, the preview shows its no-network view and a toast.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.preview_no_network).getVisibility());
        assertEquals(offline.getString(R.string.network_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedVideoPlaysAndAppliesFromItsUri() throws Exception {
        // With no_ask_reward set, one tap on apply stores the source and starts the system screen.
        config("no_ask_reward", true);
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // A picked video: the url extra is "custom" and the content Uri is passed in PICK_URI, so
        // nothing is downloaded.
        PPreviewActivity activity = Robolectric.buildActivity(PPreviewActivity.class, new Intent()
                .putExtra("is_custom", true).putExtra("url", "custom").putExtra("PICK_URI", uri)).setup().get();
        waitFor(() -> activity.findViewById(R.id.preview_volume_div).getVisibility() == View.VISIBLE);
        assertEquals(uri, shadowOf(players.get(players.size() - 1)).getSourceUri());

        activity.findViewById(R.id.preview_apply_btn).performClick();
        // The Uri's string form becomes the stored wallpaper path.
        assertEquals(uri.toString(), ParallaxSpManager.getInstance().getWallVPath());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void unlockingSpendsACoinAndStoresTheUnlock() throws Exception {
        PPreviewActivity activity = play(true).get();
        View unlock = activity.findViewById(R.id.preview_apply_free_btn);
        // A premium entry shows the unlock button in place of the apply row.
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preview_apply_div).getVisibility());
        CoinManager coins = CoinManager.getInstance();
        int before = coins.getCoinCount();

        unlock.performClick();
        // Confirms in the unlock dialog, which costs one coin.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_confirm_ok).performClick();
        assertEquals(before - 1, coins.getCoinCount());
        // The unlock is stored in Database under the video URL.
        assertTrue(Database.get(activity).getWallpaper(server.url("/videos/sunset.mp4").toString()).isUnlocked());
        assertEquals(View.GONE, unlock.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_apply_div).getVisibility());

        // With no coin left a tap on the unlock button does nothing.
        Database.get(activity).setUnlocked(server.url("/videos/sunset.mp4").toString(), false);
        // Spends every remaining coin so that the count is 0.
        coins.spendCoins(coins.getCoinCount());
        // A second play queues and downloads the video again.
        PPreviewActivity next = play(true).get();
        // Reset so that a null latest dialog proves the tap opened none.
        ShadowDialog.reset();
        next.findViewById(R.id.preview_apply_free_btn).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, next.findViewById(R.id.preview_apply_free_btn).getVisibility());
        // Spending a negative amount adds coins back: after spending 1 and then the rest, adding
        // before restores the starting count.
        coins.spendCoins(-before);
    }

    @Test
    public void theRewardGateLeadsToTheSystemLiveWallpaperScreen() throws Exception {
        // With show_self_promote_ad set, watching the reward opens SelfPromoteActivity.
        config("show_self_promote_ad", true);
        ActivityController<PPreviewActivity> controller = play(false);
        PPreviewActivity activity = controller.get();
        activity.findViewById(R.id.preview_apply_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_watch_btn).performClick();
        assertEquals(1, rewardClicks);
        assertEquals(SelfPromoteActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The static flag tells the preview, when it resumes, to go on to the system screen.
        assertTrue(PPreviewActivity.rewardWatched);

        // Resuming after the reward starts the live wallpaper chooser with request code 7, naming
        // GLWallpaperService.
        controller.pause().resume();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(new ComponentName(activity, GLWallpaperService.class),
                started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The video is copied to currWallpaperPath, and that path is what gets stored.
        assertArrayEquals(video, Files.readAllBytes(Paths.get(PPreviewActivity.currWallpaperPath)));
        assertEquals(PPreviewActivity.currWallpaperPath, ParallaxSpManager.getInstance().getWallVPath());

        // RESULT_OK finishes the preview and leaves the manager paused.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertTrue(ParallaxSpManager.getInstance().isPaused());
    }

    @Test
    public void aMutedApplyThatFindsNoWallpaperScreenReportsTheFailure() throws Exception {
        server.enqueue(new MockResponse());
        config("show_self_promote_ad", true);
        // The failure report is sent to the feedback URL on this server.
        config("feedback_url", server.url("/feedback").toString());
        PPreviewActivity activity = play(false).get();
        // With activity checks on, starting an activity that nothing resolves fails, as on a
        // device without a wallpaper chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.preview_apply_btn).performClick();
        // The mute option sets the stored volume to 0 and goes on to apply.
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_mute_btn).performClick();
        assertEquals(0f, ParallaxSpManager.getInstance().getVolume(), 0f);
        waitFor(() -> activity.getString(R.string.set_live_wp_err).equals(ShadowToast.getTextOfLatestToast()));

        server.takeRequest(); // the video
        // The second request is the failure report, carrying both failure codes.
        String report = server.takeRequest().getBody().readUtf8();
        assertTrue(report, report.contains("feedback_content=set_fail1%20set_fail2"));
        ShadowDialog.reset();
        // Applying again shows the reward dialog once more.
        activity.findViewById(R.id.preview_apply_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardDialog);

        // A cancelled result shows the applying dialog and keeps the preview open.
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ApplyingDialog);
        assertFalse(activity.isFinishing());
        // Some systems answer "cancelled" although our live wallpaper now runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(activity).setWallpaperComponent(new ComponentName(activity, GLWallpaperService.class));
        // With GLWallpaperService now set as the wallpaper, the same cancelled result finishes the
        // preview.
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
