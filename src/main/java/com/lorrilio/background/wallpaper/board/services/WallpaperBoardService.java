package com.lorrilio.background.wallpaper.board.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import preferences.Preferences;
import tasks.WallpaperCheckTask;

/**
 * Runs the wallpaper check again every refresh duration stored in Preferences, for as long as it
 * runs (WallpaperBoardActivity starts it on create and stops it on destroy).
 */
public class WallpaperBoardService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            WallpaperCheckTask.prepare(WallpaperBoardService.this).start();
            // Each run schedules the next, so checks repeat until onDestroy removes the pending
            // one.
            schedule();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start drops the pending check and restarts the wait, so only one chain of
        // checks runs at a time.
        handler.removeCallbacks(check);
        schedule();
        // The system does not restart this service on its own after killing it.
        return START_NOT_STICKY;
    }

    // The duration is read again for every run, so a newly stored one applies from the next run.
    private void schedule() {
        handler.postDelayed(check, Preferences.get(this).getRefreshDuration() * 60000L);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
