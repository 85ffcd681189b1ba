/*
 * Robolectric tests of the wallpaper check task run it against a MockWebServer at
 * Wallpaper.baseUrl. When the list downloads, the task stores it in the database and its callback
 * gets true. When the server is down the callback gets false, and the task fills an empty database
 * from a bundled list but leaves a stored list as it is.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import app.model.Wallpaper;
import database.Database;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCheckTaskTest {

    @Before
    public void emptyTheDatabase() {
        // The Database singleton outlives a test: clear what earlier tests stored
        Database.get(RuntimeEnvironment.getApplication()).addWallpapers(Collections.<Wallpaper>emptyList());
    }

    private static Boolean check() throws InterruptedException {
        // A one-element array lets the lambda write the result; null means the callback has not
        // run yet.
        final Boolean[] result = new Boolean[1];
        WallpaperCheckTask.prepare(RuntimeEnvironment.getApplication()).callback(b -> result[0] = b).start();
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling the main looper so a callback
        // posted there can run; returns null on timeout.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    public void fillsTheDatabaseFromTheServersList() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new String(Files.readAllBytes(
                    Paths.get("stubs/server/files/wallpapers.json")), "UTF-8")));
            // baseUrl is static and shared, and the stored video and thumb urls are built from it.
            Wallpaper.baseUrl = server.url("/").toString();

            assertTrue(check());
            // The task requests wallpapers.json directly under baseUrl.
            assertEquals("/wallpapers.json", server.takeRequest().getPath());
            List<Wallpaper> wallpapers = Database.get(RuntimeEnvironment.getApplication()).getWallpapers();
            assertEquals(4, wallpapers.size());
            // Index 2 depends on the stored order of the stub list.
            Wallpaper sunset = wallpapers.get(2);
            assertEquals(Wallpaper.baseUrl + "videos/sunset.mp4", sunset.getUrl());
            assertEquals(Wallpaper.baseUrl + "thumbs/sunset.png", sunset.getThumbUrl());
            assertTrue(sunset.isPremium());
            assertEquals("", sunset.getUnlockKey());
            assertEquals(0xFFEF6C00, sunset.getColor());
            assertEquals(256, sunset.getDimensions().getHeight());
        }
    }

    @Test
    public void bundledListFillsAnEmptyDatabaseWhenTheServerIsDown() throws Exception {
        // Starting and then shutting down the server yields a URL whose port no longer accepts
        // connections.
        MockWebServer server = new MockWebServer();
        server.start();
        Wallpaper.baseUrl = server.url("/").toString();
        server.shutdown();
        Database database = Database.get(RuntimeEnvironment.getApplication());

        assertFalse(check());
        assertEquals(4, database.getWallpapers().size());
        // The bundled entries are also resolved against baseUrl.
        assertEquals(Wallpaper.baseUrl + "images/sky.png", database.getWallpapers().get(3).getUrl());

        // A list already stored stays rather than the bundled one
        database.addWallpapers(Collections.singletonList(database.getWallpapers().get(0)));
        assertFalse(check());
        assertEquals(1, database.getWallpapers().size());
    }
}
