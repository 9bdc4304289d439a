package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its methods, so
 * WallpaperManager can't load on SDK 35 without it. The host's test classpath gets this empty
 * class; nothing calls it.
 */
public final class WallpaperDescription {
}
