package com.lorrilio.background.wallpaper.board.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.activities.WallpaperBoardPreviewActivity;
import com.lorrilio.background.wallpaper.board.video.PPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.model.Wallpaper;
import database.Database;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import tasks.WallpaperCheckTask;

@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private HostActivity host;

    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/files" + request.getPath()))));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        Wallpaper.baseUrl = server.url("/").toString();
        host = Robolectric.setupActivity(HostActivity.class);
        Database.get(host).addWallpapers(Collections.<Wallpaper>emptyList());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the wallpaper check against the server, reporting to the host, and waits for it. */
    private void checkWallpapers() throws InterruptedException {
        final boolean[] done = new boolean[1];
        WallpaperCheckTask.prepare(host).callback(b -> {
            host.onFinished(b);
            done[0] = true;
        }).start();
        await(() -> done[0]);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static RecyclerView.ViewHolder item(CollectionFragment fragment, int position) {
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) fragment.requireView().findViewById(R.id.wallpapers_grid)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showsTheServedListWithThumbnailsAndOpensThePreviews() throws Exception {
        CollectionFragment collection = host.show(new CollectionFragment(), "collection");
        assertEquals(0, collection.adapter.getItemCount());
        checkWallpapers();
        assertEquals(4, collection.adapter.getItemCount());
        RecyclerView.ViewHolder sky = item(collection, 3);
        assertEquals("Sky", ((TextView) sky.itemView.findViewById(R.id.wallpaper_name)).getText().toString());
        ImageView thumb = sky.itemView.findViewById(R.id.wallpaper_thumb);
        await(() -> thumb.getDrawable() != null);
        assertNotNull(thumb.getDrawable());

        sky.itemView.performClick();
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(WallpaperBoardPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Wallpaper.baseUrl + "images/sky.png", intent.getStringExtra("url"));
        item(collection, 0).itemView.performClick();
        intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(PPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Wallpaper.baseUrl + "videos/ocean.mp4", intent.getStringExtra("url"));
    }

    @Test
    public void favouritesAreKeptAndUnmarkingOneTakesItOffTheirList() throws Exception {
        checkWallpapers();
        CollectionFragment collection = host.show(new CollectionFragment(), "collection");
        CheckBox forest = item(collection, 1).itemView.findViewById(R.id.wallpaper_favorite);
        forest.performClick();
        assertTrue(Database.get(host).getWallpaper(Wallpaper.baseUrl + "videos/forest.mp4").isFavorite());

        FavoritesFragment favorites = host.show(new FavoritesFragment(), "favorites");
        assertEquals(1, favorites.adapter.getItemCount());
        CheckBox favorite = item(favorites, 0).itemView.findViewById(R.id.wallpaper_favorite);
        assertTrue(favorite.isChecked());
        favorite.performClick();
        assertEquals(0, favorites.adapter.getItemCount());
        assertFalse(Database.get(host).getWallpaper(Wallpaper.baseUrl + "videos/forest.mp4").isFavorite());
    }

    @Test
    public void theToolbarsMenuButtonTogglesTheHostsDrawer() {
        FavoritesFragment favorites = host.show(new FavoritesFragment(), "favorites");
        favorites.requireView().findViewById(R.id.toolbar_menu).performClick();
        assertTrue(host.drawer.isDrawerOpen(GravityCompat.START));
        favorites.requireView().findViewById(R.id.toolbar_menu).performClick();
        assertFalse(host.drawer.isDrawerOpen(GravityCompat.START));
    }
}
