package android.app.wallpaper;

/**
 * Stands in for Android 16's WallpaperDescription, absent from the SDK 35 android-all: Robolectric
 * 4.18.1's ShadowWallpaperManager names it in its methods, so without it WallpaperManager cannot load.
 */
public final class WallpaperDescription {
}
