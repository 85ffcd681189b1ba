/*
 * Shared base for the main-screen tests. Before each test it routes every HTTP request to a
 * MockWebServer: the wallpaper list answers with list or a 500, and other paths come from the stub
 * file tree. It points both the wallpaper base and the res_server remote-config value at that
 * server, resets the parallax settings object, and marks preferences as past a licensed first run.
 * After each test it restores the remote-config keys it changed and stops the server. Subclasses
 * call launch, then use select and settle to work the drawer and shown to read the current screen.
 */
package com.lorrilio.background.wallpaper.board.activities;

import android.app.Application;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.MainActivity;
import com.lorrilio.background.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.model.Wallpaper;
import app.wallpaper.ParallaxSpManager;
import database.Database;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import preferences.Preferences;

/**
 * Starts MainActivity as the program does, behind the licence check (the state a licensed first
 * run stores), with remote config pointing its server at a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreen {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the first value seen for each key set through config; tearDown uses these to put the
     * defaults back.
     */
    private final Map<String, Object> changed = new HashMap<>();
    protected final MockWebServer server = new MockWebServer();
    /** Paths of the wallpaper list requests; the list served, or null for a server error. Other files come from stubs/server/files. */
    protected final List<String> checks = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the dispatcher reads it on the server's thread while tests set it on their
     * own thread.
     */
    protected volatile String list;
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matched by suffix, so a list fetched under another base path such as /v2/ is
                // still recorded.
                if (request.getPath().endsWith("wallpapers.json")) {
                    checks.add(request.getPath());
                    return list == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(list);
                }
                try {
                    // The request path is appended to the stub directory, so /t.png reads
                    // stubs/server/files/t.png. A missing file gives 404.
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/files" + request.getPath()))));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        Wallpaper.baseUrl = server.url("/").toString();
        config("res_server", Wallpaper.baseUrl);
        ParallaxSpManager.instance = null;
        ParallaxSpManager.init(app);
        Preferences.get(app).setFirstRun(false);
        Preferences.get(app).setLicensed(true);
        Database.get(app).addWallpapers(Collections.<Wallpaper>emptyList());
    }

    @After
    public void tearDown() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(changed);
        Wallpaper.baseUrl = null;
        server.shutdown();
    }

    protected void config(String key, Object value) {
        // putIfAbsent keeps the value from before the first change, so setting one key twice still
        // restores the original.
        changed.putIfAbsent(key, FirebaseRemoteConfig.getInstance().getString(key));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(key, value));
    }

    protected WallpaperBoardActivity launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Lets background work finish and three seconds pass on the main looper. */
    protected static void idle() throws InterruptedException {
        // The real sleeps give background threads time to run, while the looper idling advances
        // simulated time in 100 ms steps.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Picks a drawer item as a user would: with the drawer open, then closing it. */
    protected static void select(WallpaperBoardActivity activity, int id) {
        // The drawer is opened without animation so that the pick happens with the drawer already
        // fully open.
        activity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        activity.mNavigationView.getMenu().performIdentifierAction(id, 0);
        settle(activity);
    }

    protected static void settle(WallpaperBoardActivity activity) {
        // Twenty 50 ms steps make one second in all. computeScroll drives the drawer's slide,
        // which a drawn frame would otherwise advance.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.mDrawerLayout.computeScroll();
        }
    }

    protected static boolean drawerOpen(WallpaperBoardActivity activity) {
        return activity.mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected static Fragment shown(WallpaperBoardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
