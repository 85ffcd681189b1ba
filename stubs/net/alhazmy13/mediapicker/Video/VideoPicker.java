/*
 * Stand-in for the MediaPicker library's video picker (net.alhazmy13.mediapicker), which is not
 * served here. build() starts VideoPickerActivity for request code 53213; that activity asks the
 * system's content picker for an MP4, copies it to a cache file and answers with the extras below.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    /** ArrayList<String> of readable file paths of the picked videos. */
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    /** The Uri the system picker answered with. */
    public static final String PICK_URI = "PICK_URI";
    /** Set (with RESULT_OK) when the picked content could not be read. */
    public static final String PICK_ERROR = "PICK_ERROR";

    public enum Mode { GALLERY }

    /** Where the copies go: DEFAULT is the app's cache directory. */
    public enum Directory { DEFAULT }

    public enum Extension {
        MP4("video/mp4", ".mp4");

        final String mimeType;
        final String suffix;

        Extension(String mimeType, String suffix) {
            this.mimeType = mimeType;
            this.suffix = suffix;
        }
    }

    VideoPicker(Builder builder) {
        Intent intent = new Intent(builder.activity, VideoPickerActivity.class)
                .putExtra(VideoPickerActivity.EXTENSION, builder.extension)
                .putExtra(VideoPickerActivity.DEBUG, builder.debug);
        builder.activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
    }

    public static class Builder {
        private final Activity activity;
        private Extension extension = Extension.MP4;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Only the gallery (the system content picker) exists here. */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        /** Logs each step of a pick. */
        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public VideoPicker build() {
            return new VideoPicker(this);
        }
    }
}
