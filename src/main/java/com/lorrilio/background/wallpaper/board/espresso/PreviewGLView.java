/*
 * The player and the surface can arrive in either order: setWallpaper attaches the display if the
 * surface already exists, and surfaceCreated attaches it to a player made earlier. Each
 * setWallpaper releases the previous player first, so only one plays at a time. The volume is
 * remembered, so a player made later starts at the last level set.
 */
package com.lorrilio.background.wallpaper.board.espresso;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.greenrobot.eventbus.EventBus;

import events.PreviewStartPlayEvent;
import render.WallpaperRenderState;

/**
 * The preview's video view: plays a WallpaperSource looping with MediaPlayer on this view's surface
 * and posts PreviewStartPlayEvent once playback starts.
 */
public class PreviewGLView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private boolean surfaceReady;
    private float volume = 0.5f;

    public PreviewGLView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setWallpaper(WallpaperSource source) {
        release();
        // Reset so that the prepared callback below starts this video; a leftover true would
        // release it at once.
        WallpaperRenderState.released = false;
        player = new MediaPlayer();
        try {
            source.setDataSource(getContext(), player);
        } catch (Exception e) {
            Log.e("PreviewGLView", "cannot open video", e);
            // Releasing on failure leaves player null, so setVolume and the surface callbacks skip
            // it.
            release();
            return;
        }
        player.setLooping(true);
        player.setVolume(volume, volume);
        if (surfaceReady) {
            player.setDisplay(getHolder());
        }
        player.setOnPreparedListener(mp -> {
            // The preview screen may be gone by the time the video is ready.
            if (WallpaperRenderState.released) {
                release();
                return;
            }
            mp.start();
            EventBus.getDefault().post(new PreviewStartPlayEvent());
        });
        player.prepareAsync();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) {
            // Detaching the display keeps the player from drawing to a destroyed surface; the
            // player stays alive and surfaceCreated reattaches it.
            player.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing on detach frees the player when the view leaves the window, whether or not the
        // prepared callback has run.
        release();
        super.onDetachedFromWindow();
    }
}
