/*
 * End-to-end tests of the main screen, built on MainScreen's server and preferences setup. They
 * cover the wallpaper list check on launch and resume, the bundled list shown offline, and the
 * licence check on a first run. They also cover drawer navigation and tools, the dialogs and
 * tracking that resume shows according to stored counters, and the storage permission result with
 * cleanup on destroy. Tests act through the activity's drawer, buttons and lifecycle controller,
 * then read results from shadows of dialogs, toasts, started intents and logs.
 */
package com.lorrilio.background.wallpaper.board.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.fragments.AboutFragment;
import com.lorrilio.background.wallpaper.board.fragments.CollectionFragment;
import com.lorrilio.background.wallpaper.board.fragments.FavoritesFragment;
import com.lorrilio.background.wallpaper.board.fragments.SettingsFragment;
import com.lorrilio.background.wallpaper.board.fragments.dialogs.InAppBillingFragment;
import com.lorrilio.background.wallpaper.board.video.PPreviewActivity;
import com.lorrilio.background.wallpaper.board.video.SuperFeedbackDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.Wallpaper;
import app.wallpaper.ApplyingDialog;
import app.wallpaper.NoNetworkDialog;
import app.wallpaper.ParallaxSpManager;
import app.wallpaper.RatePopDialog;
import app.wallpaper.SuperRateDialog;
import database.Database;
import helpers.FileHelper;
import inappbilling.PlayStore;
import permission.PermissionCode;
import preferences.Preferences;

public class WallpaperBoardActivityTest extends MainScreen {
    /**
     * Pauses and resumes the same instance so the resume-time checks run again, then idles so
     * their background and delayed work finishes.
     */
    private void resume() throws InterruptedException {
        controller.pause().resume();
        idle();
    }

    @Test
    public void launchShowsTheCollectionAndChecksWallpapersUntilOneSucceeds() throws Exception {
        List<Wallpaper> stored = new ArrayList<>();
        for (String name : new String[]{"A", "B"}) {
            stored.add(Wallpaper.newBuilder().withName(name).withUrl(name).withThumbUrl("http://127.0.0.1:1/t.png").build());
        }
        Database.get(app).addWallpapers(stored);
        WallpaperBoardActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.wallpapers_grid);
        // list is still null, so the launch check gets a 500 and the grid keeps the two stored
        // wallpapers.
        assertEquals(2, grid.getAdapter().getItemCount());

        list = "[{\"name\": \"Served\", \"url\": \"v.mp4\", \"thumbUrl\": \"http://127.0.0.1:1/t.png\"}]";
        // With a list now served, the next resume replaces the stored pair with the one served
        // wallpaper.
        resume();
        assertEquals(1, grid.getAdapter().getItemCount());
        resume();
        // Two requests so far: the failed one at launch and the successful one on the first
        // resume. The second resume makes no request.
        assertEquals(2, checks.size());

        // A new launch takes the list address from res_server, so changing that value moves the
        // request to /v2/wallpapers.json.
        config("res_server", server.url("/v2/").toString());
        launch();
        assertEquals("/v2/wallpapers.json", checks.get(checks.size() - 1));
    }

    @Test
    public void offlineFirstStartShowsTheBundledWallpapers() throws Exception {
        WallpaperBoardActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.wallpapers_grid);
        // There are no stored wallpapers and the server answers 500, so the grid shows four
        // bundled ones.
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void firstRunChecksTheLicenceAndTheRefusalClosesTheScreen() throws Exception {
        Preferences.get(app).setFirstRun(true);
        Preferences.get(app).setLicensed(false);
        WallpaperBoardActivity activity = launch();
        // With no purchase recorded, the licence check refuses, the activity finishes and the
        // licensed flag stays false.
        assertTrue(activity.isFinishing());
        assertFalse(Preferences.get(app).isLicensed());
    }

    @Test
    public void licensedFirstRunGoesThroughTheWholeSetupInTheSameRun() throws Exception {
        Preferences.get(app).setFirstRun(true);
        Preferences.get(app).setLicensed(false);
        // A recorded premium purchase lets the check pass. The same run then stores the licence,
        // counts one open and reaches a working screen.
        PlayStore.markBought(app, "premium");
        WallpaperBoardActivity activity = launch();
        assertFalse(activity.isFinishing());
        assertTrue(Preferences.get(app).isLicensed());
        assertEquals(1, ParallaxSpManager.getInstance().getOpenTimes());
        activity.mPremiumBtn.performClick();
        settle(activity);
        assertTrue(drawerOpen(activity));
    }

    @Test
    public void drawerSwitchesScreensOpensThePurchaseDialogAndBackReturnsThenLeaves() throws Exception {
        config("show_more_btn", false);
        WallpaperBoardActivity activity = launch();
        TextView title = activity.mNavigationView.getHeaderView(0).findViewById(R.id.nav_header_title);
        // The header shows the title followed by two spaces and the app version.
        assertEquals(activity.getString(R.string.navigation_view_header_title) + "  v1.0", title.getText().toString());
        assertFalse(activity.mNavigationView.getMenu().findItem(R.id.nav_more).isVisible());
        activity.mPremiumBtn.performClick();
        settle(activity);
        assertTrue(drawerOpen(activity));

        int[] items = {R.id.nav_favorites, R.id.nav_settings, R.id.nav_about};
        Class<?>[] screens = {FavoritesFragment.class, SettingsFragment.class, AboutFragment.class};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            assertEquals(screens[i], shown(activity).getClass());
            // The index is i + 1 because the first menu item is not one of these three. Each pick
            // shows its fragment and checks its own item.
            assertTrue(activity.mNavigationView.getMenu().getItem(i + 1).isChecked());
        }
        // Premium only adds the billing dialog by tag; the shown fragment and the checked item
        // both stay on About.
        select(activity, R.id.nav_premium);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("in_app_billing") instanceof InAppBillingFragment);
        assertEquals(AboutFragment.class, shown(activity).getClass());
        assertTrue(activity.mNavigationView.getMenu().findItem(R.id.nav_about).isChecked());

        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        // Three back presses: the first closes the open drawer, the second returns to the
        // collection, and the third finishes the activity.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawerOpen(activity));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(CollectionFragment.class, shown(activity).getClass());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenChosenAsTheAppGoesToTheBackgroundIsShownOnReturn() throws Exception {
        WallpaperBoardActivity activity = launch();
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        activity.mNavigationView.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        // The activity stops before the drawer settles, so the pick is applied in the background
        // and must still be visible after restart.
        controller.pause().stop();
        settle(activity);
        controller.restart().resume();
        idle();
        assertEquals(FavoritesFragment.class, shown(activity).getClass());
    }

    @Test
    public void drawerToolsPickAVideoClearTheCacheAndOpenFeedbackShareAndLinks() throws Exception {
        WallpaperBoardActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        select(activity, R.id.nav_select_sd_video);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Picking a video starts an activity for result. The result sent below carries a list of
        // paths and a content uri.
        assertEquals(53213, pick.requestCode);
        Uri uri = Uri.parse("content://media/video/1");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("EXTRA_VIDEO_PATH", new ArrayList<>(Collections.singletonList("/sdcard/v.mp4")))
                .putExtra("PICK_URI", uri));
        // The result is handed on to the preview activity as a custom video, with the picked path
        // as its url.
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(PPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("is_custom", false));
        assertEquals("/sdcard/v.mp4", preview.getStringExtra("url"));

        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            // A non-empty file in the image loader's disk cache gives the clear item something to
            // delete and a size to reset.
            file.setLength(1038336);
        }
        String clear = activity.getString(R.string.pref_data_cache);
        select(activity, R.id.nav_clear_cache);
        assertFalse(cached.exists());
        // After clearing, the menu title shows the cache size as 0.0 MB.
        assertEquals(clear + " (0.0 MB)", activity.mNavigationView.getMenu().findItem(R.id.nav_clear_cache).getTitle().toString());

        select(activity, R.id.nav_feedback);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SuperFeedbackDialog);
        select(activity, R.id.nav_share);
        // Share starts a chooser; the intent it wraps in EXTRA_INTENT carries the store link text.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.lorrilio.background"));
        select(activity, R.id.nav_terms);
        // Terms, privacy and more each open a link read from remote config, and more is sent to
        // the store package.
        assertEquals(FirebaseRemoteConfig.getInstance().getString("terms_link"), shadow.getNextStartedActivity().getDataString());
        select(activity, R.id.nav_privacy);
        assertEquals(FirebaseRemoteConfig.getInstance().getString("privacy_link"), shadow.getNextStartedActivity().getDataString());
        select(activity, R.id.nav_more);
        Intent more = shadow.getNextStartedActivity();
        assertEquals("com.android.vending", more.getPackage());
        assertEquals(FirebaseRemoteConfig.getInstance().getString("more_btn_store_link"), more.getDataString());
    }

    @Test
    public void resumeAfterAnAppliedWallpaperConfirmsItAndOfflineWarnsOnce() throws Exception {
        launch();
        // A paused flag makes the next resume treat a wallpaper as just applied. Resume then shows
        // the applying dialog and toast and clears the flag.
        ParallaxSpManager.getInstance().setPaused(true);
        resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ApplyingDialog);
        assertEquals(app.getString(R.string.wallpaper_applied), ShadowToast.getTextOfLatestToast());
        assertFalse(ParallaxSpManager.getInstance().isPaused());

        // With no active network, resume shows the offline dialog.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoNetworkDialog);
        ShadowDialog.getLatestDialog().dismiss();
        resume();
        // After it is dismissed, a further resume shows no new dialog, so the offline warning
        // appears once.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resumeShowsTheRateDialogsByTheirCountsThenTheBackAdByItsCounter() throws Exception {
        ParallaxSpManager spM = ParallaxSpManager.getInstance();
        // Five opens and one successful wallpaper set make the resume after launch show the rate
        // dialog and count one showing.
        spM.setOpenTimes(5);
        spM.incrementSetWallSuccTimes(true);
        launch();
        resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatePopDialog);
        assertEquals(1, spM.getNewRatePopTime());

        config("show_super_rate", true);
        for (int i = 1; i <= 3; i++) {
            // Reset so that the latest dialog can only come from this resume.
            ShadowDialog.reset();
            resume();
            // Worked through: resumes one and two each show the super-rate dialog and count 1 then
            // 2. The third resume shows none, and the count stays at 2.
            assertEquals(i < 3, ShadowDialog.getLatestDialog() instanceof SuperRateDialog);
            assertEquals(Math.min(i, 2), spM.getSuperRatePopTime());
        }

        ShadowLog.clear();
        spM.incrementSessionCount();
        spM.incrementSessionCount();
        resume();
        // With the session count raised twice, resume logs ad_no_ready for the is_back position
        // and leaves the count at 2.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").toString().contains("ad_no_ready {position=is_back}"));
        assertEquals(2, spM.getSessionCount());
    }

    @Test
    public void storagePermissionRunsTheStorageTaskAndDestroyCleansUp() throws Exception {
        WallpaperBoardActivity activity = launch();
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial only shows a toast and leaves the storage task undone. A grant runs the task in
        // the background, hence the idle before the checks.
        activity.onRequestPermissionsResult(PermissionCode.STORAGE, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.get(app).isStorageTaskDone());
        activity.onRequestPermissionsResult(PermissionCode.STORAGE, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(Preferences.get(app).isStorageTaskDone());
        assertTrue(new File(FileHelper.getDirectory(app), ".backup").exists());

        File leftover = new File(app.getCacheDir(), "picked_1.mp4");
        assertTrue(leftover.createNewFile());
        ImageLoader.getInstance().getMemoryCache().put("thumb", android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Destroy removes the leftover cache file, records cleanup as done and empties the image
        // memory cache.
        controller.pause().stop().destroy();
        idle();
        assertFalse(leftover.exists());
        assertTrue(Preferences.get(app).isCleanupDone());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
    }
}
