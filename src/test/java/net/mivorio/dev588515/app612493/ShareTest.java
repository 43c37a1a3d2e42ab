/*
 * Tests sharing a gallery photo from the options menu or the long-press menu. Either way the
 * gallery starts a chooser that wraps an image/jpeg ACTION_SEND, whose stream URI is AUTHORITY
 * followed by the asset path. Reading that URI through the content resolver must give the asset's
 * bytes. The provider is also tested directly: its MIME type and its display-name and size columns
 * for an asset, and a FileNotFoundException and a cursor without a size column for a missing
 * asset.
 */
package net.mivorio.dev588515.app612493;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static final String AUTHORITY = "content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/";

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then closes it, so callers must
     * pass a fresh stream and not use it again.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** Checks the chooser that a share started: it sends the asset at the given path. */
    static void assertShared(Activity gallery, String path) throws IOException {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The asset path is appended as it stands to AUTHORITY, so the provider must map URI paths
        // straight onto asset paths.
        assertEquals(AUTHORITY + path, stream.toString());
        // Reading back through the activity's resolver checks the provider's full round trip, not
        // just the URI text.
        assertArrayEquals(asset(path), read(gallery.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void shareFromTheOptionsMenuSendsTheCurrentPhoto() throws Exception {
        Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(Gallery92379.class));
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1, false);
        // The pager was moved to page 1, the second page, so the shared file must be photo_2.jpg.
        shadowOf(gallery).clickMenuItem(R.id.share);

        assertShared(gallery, "Gallery92379/gallery_612493_588515_92379/photo_2.jpg");
    }

    @Test
    public void shareFromTheLongPressMenuSendsTheCurrentPhoto() throws Exception {
        Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(Gallery92702.class));
        GalleryPagesTest.currentPage(gallery).findViewById(R.id.photo).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 1 of the long-press list, the entry this test expects to share. The
        // click's work is posted, so the main looper is idled before the started activity is read.
        menu.getListView().performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertShared(gallery, "Gallery92702/gallery_612493_588515_92702/photo_1.jpg");
    }

    @Test
    public void providerDescribesAnAsset() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String path = "Gallery92380/gallery_612493_588515_92380/photo_1.jpg";
        Uri uri = Uri.parse(AUTHORITY + path);
        assertEquals("image/jpeg", resolver.getType(uri));
        Cursor info = resolver.query(uri, null, null, null, null);
        assertTrue(info.moveToFirst());
        assertEquals("photo_1.jpg", info.getString(info.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset(path).length, info.getLong(info.getColumnIndex(OpenableColumns.SIZE)));
        info.close();
    }

    @Test
    public void missingAssetFailsWithTheAppsMessage() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(AUTHORITY + "Gallery92380/missing.jpg");
        try {
            resolver.openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
        Cursor info = resolver.query(uri, null, null, null, null);
        // A query for a missing asset still returns a cursor, but it has no SIZE column, so
        // getColumnIndex gives -1.
        assertEquals(-1, info.getColumnIndex(OpenableColumns.SIZE));
        info.close();
    }
}
