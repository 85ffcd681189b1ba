package com.lorrilio.background.wallpaper.board.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Small app helpers: directory sizes, intent handlers and links. The store page is
 * StoreUtils.openAppInStore, the network check NetworkUtils.isNetworkAvailable.
 */
public class AppUtils {

    /**
     * Total bytes of the files under dir, sub-directories included; 0 for a missing directory.
     */
    public static long getDirectorySize(File dir) {
        long size = 0;
        // A null dir, or one whose listing fails, counts as 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Nested directories are summed recursively; the directory entries themselves add
                // nothing.
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * True when some activity handles the given intent action.
     */
    public static boolean isActionAvailable(Context context, String action) {
        // Flags 0: any activity declaring the action counts, with no data or category to match.
        return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
    }

    /**
     * Opens link with the given action, in packageName's app when that is not null.
     */
    public static void openLink(Context context, String action, String link, String packageName) {
        Intent intent = new Intent(action, Uri.parse(link));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("AppUtils", "no app opens " + link, e);
        }
    }
}
