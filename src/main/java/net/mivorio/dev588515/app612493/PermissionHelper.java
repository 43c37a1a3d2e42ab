/*
 * Static checks for the galleries' wallpaper actions, run against the application instance from
 * MivorioApplication. isChooserSupported asks the package manager whether any activity takes an
 * image through ACTION_ATTACH_DATA. shouldRequestPermission reports that SET_WALLPAPER is not yet
 * granted. requestPermission starts the runtime request, whose answer comes back with
 * REQUEST_CODE.
 */
package net.mivorio.dev588515.app612493;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * What the galleries need for setting a wallpaper: whether a "set as" chooser can take the photo,
 * and the wallpaper permission that setting it directly needs.
 */
public final class PermissionHelper {
    /**
     * The galleries' onRequestPermissionsResult handles this code by setting the wallpaper again.
     */
    static final int REQUEST_CODE = 2;

    private PermissionHelper() { }

    /**
     * @return true when some activity takes an image through ACTION_ATTACH_DATA ("set as").
     */
    public static boolean isChooserSupported() {
        final Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !MivorioApplication.getInstance().getPackageManager()
            .queryIntentActivities(setAs, 0).isEmpty();
    }

    /**
     * @return true when the app may not yet set the wallpaper directly.
     */
    public static boolean shouldRequestPermission() {
        // Checked against the application rather than an activity, so a caller needs no Context of
        // its own.
        return ContextCompat.checkSelfPermission(MivorioApplication.getInstance(),
            Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the wallpaper permission; the answer reaches the activity's
     * onRequestPermissionsResult with REQUEST_CODE.
     */
    public static void requestPermission(final Activity activity) {
        ActivityCompat.requestPermissions(activity,
            new String[] {Manifest.permission.SET_WALLPAPER}, REQUEST_CODE);
    }
}
