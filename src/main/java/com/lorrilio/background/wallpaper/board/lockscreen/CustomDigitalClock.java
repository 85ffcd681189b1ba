/*
 * Shows the current date as text, refreshed once a second while the view is attached to a window.
 * Attaching registers a settings observer and starts a tick that reschedules itself on a Handler.
 * Each tick formats the shared calendar with the current format. Detaching sets a flag that stops
 * the next tick from updating or rescheduling, and unregisters the observer. Any change under the
 * system settings URI rebuilds the format.
 */
package com.lorrilio.background.wallpaper.board.lockscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.wallpaper.EventLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomDigitalClock extends AppCompatTextView {
    Calendar calendar;
    DateFormat dateFormat;
    private Handler handler;
    private ClockSettingsObserver settingsObserver;
    private Runnable tickRunnable;

    /**
     * Set on detach and cleared on attach. The tick checks it first, so a post that is still
     * pending ends the loop instead of updating a detached view.
     */
    private boolean detached = false;

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (calendar == null)
            calendar = Calendar.getInstance();

        // Created before the view attaches, because attach registers this same instance and detach
        // unregisters it.
        settingsObserver = new ClockSettingsObserver();
        updateDateFormat();
    }

    private void updateDateFormat() {
        // The pattern has no hour or minute fields, so the text changes only once a day even
        // though it is refreshed every second. It uses the default locale.
        dateFormat = new SimpleDateFormat("EEE, MMMM d");
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return CustomDigitalClock.class.getName();
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

        // A new Handler and Runnable are made on each attach, and the runnable posts itself
        // through this handler.
        handler = new Handler();
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (detached) return;

                calendar.setTimeInMillis(System.currentTimeMillis());
                setText(dateFormat.format(calendar.getTime()));
                invalidate();

                // schedule the next tick on the next full second
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next multiple of 1000 ms of uptime. At now = 12345, now % 1000
                // = 345, so next = 13000. At an exact multiple such as 13000 it posts for 14000, a
                // full second later.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(tickRunnable, next);
            }
        };
        // Runs the first tick at once, so the text is set before the first full second.
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // A failure to unregister is only logged, so detaching does not throw from here.
        try {
            final Context context = getContext();
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(settingsObserver);
        } catch (Exception e) {
            EventLogger.logBug("CustomDigitalClock");
        }
    }

    private class ClockSettingsObserver extends ContentObserver {
        public ClockSettingsObserver() {
            // A Handler built with no looper binds to the creating thread's looper, so onChange
            // runs on the thread that built the view.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateDateFormat();
        }
    }
}
