/*
 * Tests the wallpaper grid against the stub list from stubs/server/files/wallpapers.json, using
 * launch, select, idle, settle and drawerOpen inherited from MainScreen. Positions follow the
 * stub: 0 is the ocean video, 1 the forest video and 3 the "Sky" image. A tap on an image opens
 * WallpaperBoardPreviewActivity and a tap on a video opens PPreviewActivity, each with a url extra
 * of Wallpaper.baseUrl plus the entry's relative path. Favourite marks are written to Database, so
 * the favourites screen and the stored flag must agree.
 */
package com.lorrilio.background.wallpaper.board.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.activities.MainScreen;
import com.lorrilio.background.wallpaper.board.activities.WallpaperBoardActivity;
import com.lorrilio.background.wallpaper.board.activities.WallpaperBoardPreviewActivity;
import com.lorrilio.background.wallpaper.board.video.PPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.model.Wallpaper;
import database.Database;

public class CollectionFragmentTest extends MainScreen {

    @Before
    public void serveTheStubList() throws Exception {
        // The path is relative to the working directory, and it is decoded as UTF-8 so that names
        // match exactly; the text goes into the inherited list field.
        list = new String(Files.readAllBytes(Paths.get("stubs/server/files/wallpapers.json")), "UTF-8");
    }

    /**
     * Idles first so that pending adapter updates and layout run; before that,
     * findViewHolderForAdapterPosition can return null for a row that is not yet laid out.
     */
    private static RecyclerView.ViewHolder item(WallpaperBoardActivity activity, int position) {
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) activity.findViewById(R.id.wallpapers_grid)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showsTheServedListWithThumbnailsAndOpensThePreviews() throws Exception {
        WallpaperBoardActivity activity = launch();
        RecyclerView.ViewHolder sky = item(activity, 3);
        assertEquals("Sky", ((TextView) sky.itemView.findViewById(R.id.wallpaper_name)).getText().toString());
        ImageView thumb = sky.itemView.findViewById(R.id.wallpaper_thumb);
        // The thumbnail loads asynchronously, so idling is retried up to five times and stops
        // early once a drawable is set.
        for (int i = 0; i < 5 && thumb.getDrawable() == null; i++) idle();
        assertNotNull(thumb.getDrawable());

        sky.itemView.performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperBoardPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Image entries carry their full image URL: the base URL plus the stub's images/sky.png.
        assertEquals(Wallpaper.baseUrl + "images/sky.png", intent.getStringExtra("url"));
        // Position 0 is a video, so the same kind of tap starts the video preview instead.
        item(activity, 0).itemView.performClick();
        intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Wallpaper.baseUrl + "videos/ocean.mp4", intent.getStringExtra("url"));
    }

    @Test
    public void favouritesAreKeptAndUnmarkingOneTakesItOffTheirList() throws Exception {
        WallpaperBoardActivity activity = launch();
        // Marks the forest video at position 1 as a favourite through its checkbox.
        item(activity, 1).itemView.findViewById(R.id.wallpaper_favorite).performClick();
        String forest = Wallpaper.baseUrl + "videos/forest.mp4";
        assertTrue(Database.get(app).getWallpaper(forest).isFavorite());

        // The favourites screen then lists only the forest video, so it sits at position 0.
        select(activity, R.id.nav_favorites);
        CheckBox favorite = item(activity, 0).itemView.findViewById(R.id.wallpaper_favorite);
        assertTrue(favorite.isChecked());
        favorite.performClick();
        // Unchecking takes the item off the adapter at once; no reload of the screen is needed.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.wallpapers_grid)).getAdapter().getItemCount());
        assertFalse(Database.get(app).getWallpaper(forest).isFavorite());
    }

    @Test
    public void theToolbarsMenuButtonTogglesTheDrawer() throws Exception {
        WallpaperBoardActivity activity = launch();
        // The same toolbar button first opens the drawer and then closes it.
        activity.findViewById(R.id.toolbar_menu).performClick();
        settle(activity);
        assertTrue(drawerOpen(activity));
        activity.findViewById(R.id.toolbar_menu).performClick();
        settle(activity);
        assertFalse(drawerOpen(activity));
    }
}
