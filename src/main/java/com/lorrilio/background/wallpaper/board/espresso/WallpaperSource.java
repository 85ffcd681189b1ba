package com.lorrilio.background.wallpaper.board.espresso;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * A video to play: a file path, or, after useContentUri(), a content Uri such as a picked video.
 */
public class WallpaperSource {

    /** EXTERNAL: a video outside the app's own resources. */
    public enum Type { EXTERNAL }

    private final String path;
    private final Uri uri;
    private boolean contentUri;

    public WallpaperSource(String path, Uri uri, Type type) {
        this.path = path;
        this.uri = uri;
    }

    /**
     * Must be called before setDataSource(). The Uri is then opened through the Context's content
     * resolver instead of the path.
     */
    public void useContentUri() {
        contentUri = true;
    }

    void setDataSource(Context context, MediaPlayer player) throws IOException {
        if (contentUri) {
            player.setDataSource(context, uri);
        } else {
            // The path form is handed straight to MediaPlayer as a file path or url.
            player.setDataSource(path);
        }
    }
}
