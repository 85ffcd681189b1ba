package render;

import com.lorrilio.background.wallpaper.board.espresso.WallpaperSource;

/**
 * The video the live wallpaper plays, shared between the screen that applies it and the running
 * wallpaper engine. released is set when the preview screen goes away, so a preview player that
 * gets ready after that is let go instead of started.
 */
public class WallpaperRenderState {
    public static volatile boolean released;
    /**
     * volatile, so a source set on one thread is seen by readers on another. It is null until
     * first set.
     */
    private static volatile WallpaperSource wallpaper;

    public static void setWallpaper(WallpaperSource source) {
        wallpaper = source;
    }

    public static WallpaperSource getWallpaper() {
        return wallpaper;
    }
}
