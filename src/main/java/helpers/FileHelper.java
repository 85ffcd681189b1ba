package helpers;

import android.content.Context;
import android.os.Environment;

import com.lorrilio.background.R;

import java.io.File;

/**
 * The folder that the user's saved wallpapers (and the app's backup) go to: one named for the app
 * in the shared Pictures folder, so it outlives the app.
 */
public class FileHelper {

    public static File getDirectory(Context context) {
        // Only the path is built here; the folder may not exist yet, since StorageTask makes it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
    }
}
