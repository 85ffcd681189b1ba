/*
 * Stand-in for the MediaPicker library's picker screen (see VideoPicker): asks the system's
 * content picker for a video and turns the chosen content into a readable file in the cache.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VideoPickerActivity extends Activity {
    static final String EXTENSION = "extension";
    static final String DEBUG = "debug";
    private static final String TAG = "VideoPicker";
    private static final int REQUEST_CONTENT = 1;

    private VideoPicker.Extension extension;
    private boolean debug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extension = (VideoPicker.Extension) getIntent().getSerializableExtra(EXTENSION);
        debug = getIntent().getBooleanExtra(DEBUG, false);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(extension.mimeType)
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CONTENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent().putExtra(VideoPicker.PICK_URI, uri);
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + extension.suffix);
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                ArrayList<String> paths = new ArrayList<>();
                paths.add(file.getAbsolutePath());
                result.putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths);
            } catch (IOException | RuntimeException e) {
                file.delete();
                result.putExtra(VideoPicker.PICK_ERROR, "copy_failed");
            }
            if (debug) {
                Log.d(TAG, uri + " -> " + result.getExtras());
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
