/*
 * Decides whether setting the wallpaper is blocked, using the application instance from
 * MivorioApplication so that no activity is needed.
 */
package net.mivorio.dev588515.app612493;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Tells whether this device lets the app set a wallpaper.
 */
public final class DeviceSupportChecker {
    private DeviceSupportChecker() { }

    /**
     * @return true when the device has no wallpaper, or the user may not change it (for example a
     * device policy forbids it).
     */
    public static boolean isRestrictedDevice() {
        // isSetWallpaperAllowed exists only from API 24 (N), so older devices always count as
        // unrestricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        // MivorioApplication.onCreate must already have run, or getInstance still returns null.
        final WallpaperManager wallpaper = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !wallpaper.isWallpaperSupported() || !wallpaper.isSetWallpaperAllowed();
    }
}
