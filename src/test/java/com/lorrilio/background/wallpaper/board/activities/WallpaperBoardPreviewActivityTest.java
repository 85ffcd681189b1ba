/*
 * Tests the wallpaper preview screen against a MockWebServer that serves one queued response per
 * test. open stores a wallpaper whose image and thumbnail both point at the served path, starts
 * the preview with that url, and waits until the progress view is gone. Tests then work the panel,
 * save, apply and back controls and check the shown image, the saved file, the system wallpaper
 * and the toasts. After a failed download, saving refuses with the same load-failed message.
 */
package com.lorrilio.background.wallpaper.board.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.lorrilio.background.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.model.Wallpaper;
import database.Database;
import helpers.FileHelper;
import media.Dimensions;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperBoardPreviewActivityTest {

    /** A 2 x 3 PNG. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGMwTpsJRAwoFABI/wctm4JAcgAAAABJRU5ErkJggg==", 0);

    /**
     * A new server is created for each test instance, and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Stores a wallpaper served at path and opens the preview on it once its loading is over. */
    private WallpaperBoardPreviewActivity open(String path) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = server.url(path).toString();
        // Stored first under the same url the intent carries, which gives the screen the name and
        // author it shows.
        Database.get(context).addWallpapers(Collections.singletonList(Wallpaper.newBuilder()
                .withName("Sky").withAuthor("Ann").withUrl(url).withThumbUrl(url)
                .withDimensions(new Dimensions(2, 3)).withSize(PNG.length).withMimeType("image/png")
                .withColor(0xFF336699).build()));
        WallpaperBoardPreviewActivity activity = Robolectric.buildActivity(WallpaperBoardPreviewActivity.class,
                new Intent(context, WallpaperBoardPreviewActivity.class).putExtra("url", url)).setup().get();
        // Polls up to 200 times with 20 ms of real sleep, about four seconds, until the download
        // finishes and the progress view hides.
        for (int i = 0; i < 200 && activity.mProgress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, activity.mProgress.getVisibility());
        return activity;
    }

    /** Runs the panel's slide, which a drawn screen would drive frame by frame. */
    private static void settle(SlidingUpPanelLayout layout) {
        // Ten 100 ms steps, with computeScroll advancing the slide on each one.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
    }

    @Test
    public void showsSavesAndAppliesAStillWallpaper() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG)));
        WallpaperBoardPreviewActivity activity = open("/sky.png");
        // The shown bitmap is two pixels wide, the same as the served image.
        assertEquals(2, ((android.graphics.drawable.BitmapDrawable) activity.mImageView.getDrawable()).getBitmap().getWidth());
        assertEquals("Sky", activity.mName.getText().toString());
        assertEquals("Ann", activity.mAuthor.getText().toString());
        assertEquals(4, activity.mRecyclerView.getAdapter().getItemCount());

        // The preview button hides the panel, and tapping the image brings it back collapsed.
        activity.mMenuPreview.performClick();
        settle(activity.mSlidingLayout);
        assertEquals(PanelState.HIDDEN, activity.mSlidingLayout.getPanelState());
        activity.mImageView.performClick();
        settle(activity.mSlidingLayout);
        assertEquals(PanelState.COLLAPSED, activity.mSlidingLayout.getPanelState());

        activity.mMenuSave.performClick();
        // Saving writes the downloaded bytes unchanged, in a file named after the url's last path
        // segment.
        assertArrayEquals(PNG, Files.readAllBytes(new File(FileHelper.getDirectory(activity), "sky.png").toPath()));

        activity.mMenuApply.performClick();
        // Applying sets the system wallpaper, and its height of 3 matches the served image.
        Bitmap applied = Shadows.shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(3, applied.getHeight());
        assertEquals(activity.getString(R.string.preview_applied), ShadowToast.getTextOfLatestToast());

        activity.mBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedDownloadStopsTheProgressAndSavesNothing() throws Exception {
        // A 404 ends the loading with the load-failed toast.
        server.enqueue(new MockResponse().setResponseCode(404));
        WallpaperBoardPreviewActivity activity = open("/gone.png");
        assertEquals(activity.getString(R.string.preview_load_failed), ShadowToast.getTextOfLatestToast());

        // Reset so that the toast checked next can only come from the save click.
        ShadowToast.reset();
        activity.mMenuSave.performClick();
        assertEquals(activity.getString(R.string.preview_load_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileHelper.getDirectory(activity), "gone.png").exists());
    }
}
