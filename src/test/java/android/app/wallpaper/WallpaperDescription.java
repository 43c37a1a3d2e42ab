package android.app.wallpaper;

/**
 * Empty on purpose: Robolectric 4.18.1's wallpaper shadow names this class, which SDK 35 lacks;
 * without it WallpaperManager fails with NoClassDefFoundError under the tests.
 */
public final class WallpaperDescription { }
