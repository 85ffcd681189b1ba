/*
 * Checks that the live wallpaper service is declared for binding by the system, then drives its
 * engine by hand and watches every MediaPlayer it makes. The engine takes what to play from two
 * shared places: the ParallaxSpManager singleton, which holds a stored video path and volume, and
 * the static WallpaperRenderState. When the engine becomes visible again with a wallpaper set in
 * WallpaperRenderState, it plays that one on a new player and ends the old one. Because both are
 * process-wide, the test sets them first and clears the render state when it is done.
 */
package com.lorrilio.background.wallpaper.board.espresso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.wallpaper.ParallaxSpManager;
import render.WallpaperRenderState;

@RunWith(RobolectricTestRunner.class)
public class GLWallpaperServiceTest {

    @Test
    public void playsTheAppliedVideoLoopingAtTheStoredVolumeAndTakesANewOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the wallpaper service action limited to this package finds the declared
        // service; GET_META_DATA is needed, or metaData would not be filled in for the check
        // below.
        ServiceInfo declared = context.getPackageManager().resolveService(new Intent(WallpaperService.SERVICE_INTERFACE)
                .setPackage(context.getPackageName()), PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(Manifest.permission.BIND_WALLPAPER, declared.permission);
        assertTrue(declared.metaData.containsKey(WallpaperService.SERVICE_META_DATA));

        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports a 1000 ms duration and no preparation delay, so a prepare
        // finishes as soon as the main looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Players are recorded in creation order: index 0 is the one made for the stored path and
        // index 1 is its replacement.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ParallaxSpManager.getInstance().setWallVPath("/data/curr_wp");
        ParallaxSpManager.getInstance().setVolume(0.3f);
        // Cleared first so that a wallpaper left in the static state cannot take the place of the
        // stored path.
        WallpaperRenderState.setWallpaper(null);
        WallpaperService.Engine engine = Robolectric.setupService(GLWallpaperService.class).onCreateEngine();
        engine.onSurfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder());
        // Runs the preparation and start that the engine posted to the main looper.
        ShadowLooper.idleMainLooper();
        MediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource("/data/curr_wp"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0f);
        // Hiding the engine pauses playback; the same player object is checked for its end state
        // later.
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());

        Uri picked = Uri.parse("content://media/external/video/media/3");
        WallpaperSource source = new WallpaperSource(picked.toString(), picked, WallpaperSource.Type.EXTERNAL);
        // After this the source is played by its Uri, which is why the new player is checked by
        // getSourceUri and not by a path.
        source.useContentUri();
        WallpaperRenderState.setWallpaper(source);
        engine.onVisibilityChanged(true);
        ShadowLooper.idleMainLooper();
        assertEquals(picked, shadowOf(players.get(1)).getSourceUri());
        assertTrue(players.get(1).isPlaying());
        // END means the first player was released once the new wallpaper took over.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Static state is cleared so later tests start from the stored path again.
        WallpaperRenderState.setWallpaper(null);
    }
}
