/*
 * Robolectric tests of a gallery's pages, run with native graphics so that assets decode to real
 * pixels. The shown page is the child whose left edge matches the pager's scroll. Photos are
 * awaited by polling the main looper. A photo is identified by comparing its top-left pixel with
 * the same asset decoded directly. The tests cover swiping, recreation and the long-press menu.
 */
package net.mivorio.dev588515.app612493;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPagesTest {
    /**
     * Asset folder of Gallery92377; ImageLoaderTest loads from it too.
     */
    static final String ASSETS = "Gallery92377/gallery_612493_588515_92377/";

    static Intent galleryIntent(Class<? extends Activity> gallery) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), gallery.getName());
    }

    /** The page that the pager shows now. */
    static View currentPage(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit one pager width apart, so only the displayed page has a left edge equal to
            // scrollX. Example: on item 1 with width 480, page 1 has left 480 and scrollX is 480.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page in view");
    }

    /** Waits for the loader's worker and its callback on the main thread. */
    static Bitmap awaitPhoto(View page) throws InterruptedException {
        ImageView photo = page.findViewById(R.id.photo);
        // Up to 500 tries of 10 ms each, about 5 s in all. Each idle runs the callback the loader
        // posted. If the photo never arrives, getBitmap on the null drawable throws and fails the
        // test.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    static int assetColor(String file) throws Exception {
        // Decodes straight from the assets, bypassing ImageLoader, to get the expected pixel.
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(ASSETS + file))
            .getPixel(0, 0);
    }

    static void assertPage(Activity gallery, String title, String file) throws Exception {
        View page = currentPage(gallery);
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(assetColor(file), awaitPhoto(page).getPixel(0, 0));
    }

    @Test
    public void pagesShowTheirPhotosAndSwipingChangesPages() throws Exception {
        Activity gallery = StartApp.start(galleryIntent(Gallery92377.class));
        // Guards the test: if both photos shared a first pixel, the page checks could not tell
        // them apart.
        assertNotEquals(assetColor("photo_1.jpg"), assetColor("photo_2.jpg"));
        assertPage(gallery, "Bus 1.1", "photo_1.jpg");
        TextView caption = currentPage(gallery).findViewById(R.id.caption);
        assertEquals("First photo of Bus Gallery 1", caption.getText().toString());
        // The caption text is set even while the caption is hidden.
        assertEquals(View.GONE, caption.getVisibility());

        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1, false);
        // With smoothScroll false the switch is immediate; idling lets the pager lay out the new
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(gallery, "Bus 1.2", "photo_2.jpg");
    }

    @Test
    public void pageAndCaptionStateSurviveRecreation() throws Exception {
        ActivityController<Gallery92701> controller =
            Robolectric.buildActivity(Gallery92701.class, galleryIntent(Gallery92701.class)).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1, false);
        // Page 1 is chosen so that a restored pager differs from the default of 0.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Activity gallery = controller.get();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
        View page = currentPage(gallery);
        assertEquals("Bus 11.2", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Hidden captions stay hidden, read from the rebuilt page's arguments.
        assertEquals(View.GONE, page.findViewById(R.id.caption).getVisibility());
        // The photo must load again, through the loader the rebuilt page creates for itself.
        awaitPhoto(page);
    }

    @Test
    public void longPressOpensThePhotoMenu() throws Exception {
        Activity gallery = StartApp.start(galleryIntent(Gallery92468.class));
        // performLongClick returns true only when something handled the press, here the context
        // menu registered on the photo.
        assertTrue(currentPage(gallery).findViewById(R.id.photo).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("Set as wallpaper", items.getItem(0).toString());
        assertEquals("Share", items.getItem(1).toString());
    }
}
