package com.lorrilio.background.wallpaper.board.espresso;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import app.wallpaper.ParallaxSpManager;
import render.WallpaperRenderState;

/**
 * The app's live wallpaper: plays the applied video looping on the wallpaper's surface, at the
 * volume and speed stored in ParallaxSpManager. The video is WallpaperRenderState's source, else
 * the path stored by the last apply; a new source is picked up when the wallpaper becomes visible.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer player;
        /**
         * The source last handed to play(), or null when the stored path was used. It is compared
         * by reference with WallpaperRenderState.
         */
        private WallpaperSource playing;
        /**
         * True only between the prepared callback and the next release(). MediaPlayer rejects
         * start() and pause() before it is prepared.
         */
        private boolean prepared;
        private SurfaceHolder holder;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
            play();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Null state after a stored-path playback counts as unchanged, so the stored video is
            // not reopened on every show.
            if (visible && playing != WallpaperRenderState.getWallpaper()) {
                // A video was applied while this wallpaper kept running.
                play();
            } else if (prepared) {
                if (visible) {
                    player.start();
                } else {
                    player.pause();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Releasing first stops the player from drawing into a surface that is about to be
            // destroyed.
            release();
            this.holder = null;
            super.onSurfaceDestroyed(holder);
        }

        private void play() {
            // Any earlier player is released first, so an engine holds at most one.
            release();
            // Without a surface there is nothing to draw on; onSurfaceCreated calls play() again
            // once one exists.
            if (holder == null) {
                return;
            }
            playing = WallpaperRenderState.getWallpaper();
            WallpaperSource source = playing;
            ParallaxSpManager sp = ParallaxSpManager.getInstance();
            if (source == null) {
                String path = sp.getWallVPath();
                // With no stored path and no current source there is nothing to play.
                if (path.isEmpty()) {
                    return;
                }
                // A picked video is stored as its content Uri, a downloaded one as a file path.
                source = new WallpaperSource(path, Uri.parse(path), WallpaperSource.Type.EXTERNAL);
                if (path.startsWith("content:")) {
                    source.useContentUri();
                }
            }
            player = new MediaPlayer();
            try {
                source.setDataSource(GLWallpaperService.this, player);
            } catch (Exception e) {
                Log.e("GLWallpaperService", "cannot open video", e);
                // Also drops the half-configured player so that nothing is left holding the
                // surface.
                release();
                return;
            }
            player.setSurface(holder.getSurface());
            player.setLooping(true);
            // The same stored volume is used for the left and right channels.
            player.setVolume(sp.getVolume(), sp.getVolume());
            // Speed is applied after start(). PlaybackParams exist only from Android 6.0 (API 23),
            // so older devices play at normal speed.
            player.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mp.setPlaybackParams(new PlaybackParams().setSpeed(sp.getVideoSpeed()));
                }
            });
            // Prepares off the calling thread; playback begins in the prepared listener.
            player.prepareAsync();
        }

        private void release() {
            prepared = false;
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public void onDestroy() {
            release();
            super.onDestroy();
        }
    }
}
