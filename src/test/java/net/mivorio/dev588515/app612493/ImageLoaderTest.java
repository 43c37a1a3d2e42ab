/*
 * Tests ImageLoader directly. Decoding runs on the loader's worker thread and the callback arrives
 * on the main thread. A second load of the same path hands back the same cached bitmap. A missing
 * asset never calls back and leaves the pending queue empty.
 */
package net.mivorio.dev588515.app612493;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * Filled by every callback in one test, so counts add up across loads.
     */
    private final List<BitmapDrawable> loaded = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    private void loadAndWait(ImageLoader loader, String path) throws InterruptedException {
        loader.load(path, new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(BitmapDrawable icon) {
                threads.add(Thread.currentThread());
                loaded.add(icon);
            }
        });
        // Waits up to 5 s for the worker to finish, then idles the main looper so the callback the
        // worker posted can run.
        loader.workerThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsOnTheMainThreadThenServesFromTheCache() throws Exception {
        ImageLoader loader = ImageLoader.create(RuntimeEnvironment.getApplication());
        String path = GalleryPagesTest.ASSETS + "photo_1.jpg";
        loadAndWait(loader, path);
        assertEquals(1, loaded.size());
        assertNotNull(loaded.get(0).getBitmap());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertTrue(loader.cache.contains(path));

        loadAndWait(loader, path);
        assertEquals(2, loaded.size());
        // The same Bitmap object, not just equal pixels, shows that the second load came from the
        // cache.
        assertSame(loaded.get(0).getBitmap(), loaded.get(1).getBitmap());
    }

    @Test
    public void missingAssetGivesNoCallback() throws Exception {
        ImageLoader loader = ImageLoader.create(RuntimeEnvironment.getApplication());
        loadAndWait(loader, "Gallery92377/missing.jpg");
        assertEquals(0, loaded.size());
        // The failed path must not stay queued as pending work.
        assertTrue(loader.pendingQueue.isEmpty());
    }
}
