/*
 * Sets up the shared singletons once per process before any screen reads them. It then starts the
 * locker's receiver, which is registered whether or not the locker is enabled. The image loader
 * stores downloads in a "wallpapers" folder under the cache directory with no disk size limit.
 */
package com.lorrilio.background;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import app.wallpaper.CoinManager;
import app.wallpaper.ParallaxSpManager;
import charging.ChargingManager;

/**
 * The app's start: the singletons every screen reads and the image loader that downloads
 * wallpapers into the app's cache directory.
 */
public class WallpaperApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ParallaxSpManager.init(this);
        CoinManager.init(this);
        ChargingManager.init(this);
        // getInstance() is only set by init, so init has to come before this call.
        ChargingManager.getInstance().start();
        File cacheDir = new File(getCacheDir(), "wallpapers");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .build();
        ImageLoader.getInstance().init(config);
    }
}
