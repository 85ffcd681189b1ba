package tasks;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;

import preferences.Preferences;

/**
 * Runs once: deletes the loose files left in the app's cache folder (such as copies of picked
 * videos); the image cache's own folder stays. Then marks itself done.
 */
public class CleanupTask {
    private final Context context;

    private CleanupTask(Context context) {
        this.context = context;
    }

    public static CleanupTask prepare(Context context) {
        // The application context, so the task may outlive the screen that starts it.
        return new CleanupTask(context.getApplicationContext());
    }

    public void run(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File[] files = context.getCacheDir().listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Only plain files go; folders such as the image cache's stay with their
                        // content.
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
                // Marked done even when a delete fails, so the cleanup never repeats.
                Preferences.get(context).setCleanupDone(true);
            }
        });
    }
}
