/*
 * Robolectric tests of the ad path in a running gallery. The content banner slides out 20 seconds
 * after it appears, unless the animator scale is 0. A null container shows nothing and leaves
 * FallbackManager's static currentFallbackIndex alone. Activity lifecycle calls reach the first
 * network. Reflection reads and swaps FallbackManager's private static fields, and each test
 * writes them back.
 */
package net.mivorio.dev588515.app612493;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Test
    public void contentAdSlidesDownAfterTwentySeconds() throws Exception {
        Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(Gallery92700.class));
        ViewGroup slot = gallery.findViewById(R.id.contentAdLayout);
        // Exactly one child, the text banner of AdNetworkA, shows that the main network was used
        // rather than a fallback.
        assertEquals(1, slot.getChildCount());
        View banner = slot.getChildAt(0);
        assertEquals("Ad: AdNetworkA", ((TextView) banner).getText().toString());

        // Idling for 19 s runs only the tasks due by then. The slide has not started yet, so no
        // animation is attached.
        shadowOf(Looper.getMainLooper()).idleFor(19, TimeUnit.SECONDS);
        assertNull(banner.getAnimation());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // At 20 s the 500 ms slide starts; once it has run, the banner is gone.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void noSlideWhenAnimationsAreOff() throws Exception {
        // Set before the gallery starts, so ViewFinder.Animations.areEnabled is already false when
        // the banner is shown.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
            Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(Gallery92697.class));
        View banner = ((ViewGroup) gallery.findViewById(R.id.contentAdLayout)).getChildAt(0);
        // 30 s is well past the 20 s mark, so any slide would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertNull(banner.getAnimation());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void missingContainerShowsNothingAndKeepsTheFallbackIndex() throws Exception {
        Field index = FallbackManager.class.getDeclaredField("currentFallbackIndex");
        index.setAccessible(true);
        // The index is static and shared by all tests, so its starting value is recorded instead
        // of being assumed to be 0.
        int before = index.getInt(null);
        Activity gallery = StartApp.start(GalleryPagesTest.galleryIntent(Gallery92377.class));
        // AdNetworkC refuses a null container by returning false.
        assertEquals(false, new AdNetworkC().show(gallery, null, ViewFinder.SlideDirection.DOWN));
        AdManager.showAd(gallery, null, ViewFinder.AdSlot.CONTENT);
        assertEquals(before, index.getInt(null));
        // With a real container the index does move by one, which proves the field read above is
        // the one that changes.
        new FallbackManager().loadNextFallback(gallery, new LinearLayout(gallery));
        assertEquals(before + 1, index.getInt(null));
        index.setInt(null, before);
    }

    /** An ad network that records the lifecycle calls it gets. */
    static class RecordingNetwork extends AdNetworkH {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onStart(Activity context) {
            calls.add("start");
        }

        @Override
        protected void onResume(Activity context) {
            calls.add("resume");
        }

        @Override
        protected void onPause(Activity context) {
            calls.add("pause");
        }
    }

    @Test
    public void activityLifecycleReachesTheNetworks() throws Exception {
        Field first = FallbackManager.class.getDeclaredField("firstNetwork");
        first.setAccessible(true);
        RecordingNetwork network = new RecordingNetwork();
        // Puts the recorder in FallbackManager's static firstNetwork field; the finally block
        // resets it to null for later tests.
        first.set(null, network);
        try {
            ActivityController<Gallery92382> controller = Robolectric.buildActivity(Gallery92382.class,
                GalleryPagesTest.galleryIntent(Gallery92382.class)).setup();
            controller.pause();
            assertEquals("[start, resume, pause]", network.calls.toString());
        } finally {
            first.set(null, null);
        }
    }
}
