/*
 * Tests the gallery's set-as-wallpaper flow under Robolectric, starting with the storage rationale
 * dialog and its buttons. Once storage is granted, the current photo is exported to a Pictures
 * subfolder and an ACTION_ATTACH_DATA chooser is offered for its media URI. When nothing handles
 * that chooser, the wallpaper is set directly and a success toast follows. Where setting a
 * wallpaper is not allowed, the wallpaper items are hidden, and the wallpaper-changed receiver is
 * unregistered on destroy. Setup before each test fixes the export folder and registers
 * FakeMediaProvider under the media authority.
 */
package net.mivorio.dev588515.app612493;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The export folder that the tests check: "Bus Wallpaper" under the public Pictures directory.
     */
    private File folder;

    @Before
    public void playTheMediaProvider() {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Bus Wallpaper");
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    /**
     * Plays a user granting the permission. The started-activity queue is emptied first, so
     * afterwards it holds only what the grant starts. The request is checked to be for this
     * permission with request code 2 before the granted result is fed back and posted work is run.
     */
    private static void grant(Activity gallery, String permission) {
        shadowOf(gallery).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        assertEquals(2, request.requestCode);
        gallery.onRequestPermissionsResult(2, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rationaleDialogAsksForStorageOnOk() throws Exception {
        // With a rationale due for storage, choosing set as wallpaper shows the explanation dialog
        // instead of asking for the permission straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .setShouldShowRequestPermissionRationale(STORAGE, true);
        // Gallery92377 builds the dialog in the obfuscated form's place, Gallery92699 with the
        // real AlertDialog name.
        for (Class<? extends Activity> cls : new Class[] {Gallery92377.class, Gallery92699.class}) {
            Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(cls));
            ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1, false);
            shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
            android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            // Cancel must close the dialog without any permission request.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(gallery).getLastRequestedPermission());

            shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
            dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            // OK must request storage with request code 2, the same code that grant expects.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
            assertEquals(STORAGE, request.requestedPermissions[0]);
            assertEquals(2, request.requestCode);
        }
    }

    @Test
    public void grantedStorageExportsThePhotoAndOffersSetAs() throws Exception {
        Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(Gallery92381.class));
        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        // Drops whatever the click started, so the checks below see only what the denial does: no
        // file is written and no chooser is started.
        shadowOf(gallery).clearNextStartedActivities();
        gallery.onRequestPermissionsResult(2, new String[] {STORAGE},
            new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(new File(folder, "wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // After the grant, the photo is copied byte for byte to wallpaper.jpg and registered with
        // the media provider as item 1. A chooser wrapping ACTION_ATTACH_DATA on that URI is then
        // started.
        grant(gallery, STORAGE);
        byte[] photo = ShareTest.asset("Gallery92381/gallery_612493_588515_92381/photo_1.jpg");
        assertArrayEquals(photo, ShareTest.read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content://media/external/images/media/1", setAs.getDataString());

        // Permission held now: the photo is exported again under the next free name.
        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        // wallpaper.jpg is already taken, so the copy becomes wallpaper1.jpg and the provider
        // gives it item 2.
        assertArrayEquals(photo, ShareTest.read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
        setAs = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://media/external/images/media/2", setAs.getDataString());
    }

    @Test
    public void withoutSetAsTheWallpaperIsSetDirectly() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Nothing takes the "set as" chooser; the platform's permission screen is still there.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName screen = new ComponentName("org.robolectric.permissioncontroller", "Grant");
        IntentFilter request = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        request.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(screen, request);
        Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(Gallery92384.class));
        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        WallpaperManager wallpaper = WallpaperManager.getInstance(gallery);
        // Before SET_WALLPAPER is granted, no system wallpaper has been set.
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));

        grant(gallery, Manifest.permission.SET_WALLPAPER);
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The success toast follows the wallpaper-changed broadcast, which the test sends itself
        // and idles to deliver.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restrictedDeviceOffersNoWallpaperItems() throws Exception {
        // With setting wallpapers disallowed, the options menu keeps share but drops set as
        // wallpaper, and the long-press dialog lists Share alone.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
        Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(Gallery92699.class));
        Menu options = shadowOf(gallery).getOptionsMenu();
        assertNull(options.findItem(R.id.set_as_wallpaper));
        assertNotNull(options.findItem(R.id.share));
        // performLongClick returns true, so the photo's long-press handler consumes the click even
        // with a one-item menu.
        assertTrue(GalleryPagesTest.currentPage(gallery).findViewById(R.id.photo).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, menu.getListView().getAdapter().getCount());
        assertEquals("Share", menu.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void closedGalleryNoLongerHearsWallpaperChanges() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        // setup registers a receiver for ACTION_WALLPAPER_CHANGED and destroy must remove it, or
        // the closed gallery would still receive the broadcast.
        ActivityController<Gallery92382> gallery = Robolectric.buildActivity(Gallery92382.class,
            GalleryPagesTest.galleryIntent(Gallery92382.class)).setup();
        assertTrue(app.hasReceiverForIntent(changed));
        gallery.pause().stop().destroy();
        assertFalse(app.hasReceiverForIntent(changed));
    }
}
