package com.lorrilio.background.wallpaper.board.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The app's Universal Image Loader display options; callers adjust the builder before build().
 */
public class ImageLoaderConfig {

    public static DisplayImageOptions.Builder optionsBuilder() {
        // Each call returns a fresh builder, so one caller's changes stay out of another's.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }
}
