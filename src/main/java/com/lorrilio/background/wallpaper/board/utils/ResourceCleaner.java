package com.lorrilio.background.wallpaper.board.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Frees what a closing screen leaves in memory: the image loader's cached bitmaps.
 */
public class ResourceCleaner {

    public static void clean(Context context) {
        // Only the memory cache is cleared; images cached on disk stay.
        ImageLoader.getInstance().clearMemoryCache();
    }
}
