package tasks;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import helpers.FileHelper;
import preferences.Preferences;

/**
 * Runs once storage may be written: makes the app's folder in Pictures and the ".backup" file in
 * it that a first run after a reinstall finds, then marks itself done.
 */
public class StorageTask {
    private final Context context;

    private StorageTask(Context context) {
        this.context = context;
    }

    public static StorageTask prepare(Context context) {
        return new StorageTask(context.getApplicationContext());
    }

    public void run(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File dir = FileHelper.getDirectory(context);
                try {
                    // The result of mkdirs is not checked; a missing folder makes createNewFile
                    // throw instead.
                    dir.mkdirs();
                    // An existing .backup is left as is, and that still counts as done.
                    new File(dir, ".backup").createNewFile();
                    // Set only after the file exists, so a failure leaves the task not done.
                    Preferences.get(context).setStorageTaskDone(true);
                } catch (IOException e) {
                    Log.e("StorageTask", "backup file not written: " + e);
                }
            }
        });
    }
}
