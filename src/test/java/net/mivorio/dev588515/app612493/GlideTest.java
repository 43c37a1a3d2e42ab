/*
 * Checks the Glide setup. The manifest lists exactly one GlideModule, GlideConfiguration, and
 * Glide then prefers ARGB_8888 decoding. A ClearingTarget keeps its request in a TargetHolder, so
 * clearing a second target built on the same holder clears the first target's request and empties
 * the holder.
 */
package net.mivorio.dev588515.app612493;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideTest {
    @Test
    public void manifestRegistersTheConfiguration() throws Exception {
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        // getDecodeFormat is reached by reflection with setAccessible. It reports the format that
        // Glide.get built from the registered module.
        Method format = Glide.class.getDeclaredMethod("getDecodeFormat");
        format.setAccessible(true);
        assertSame(DecodeFormat.PREFER_ARGB_8888, format.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }

    /** A request that only records whether it was cleared. */
    static class RecordingRequest implements Request {
        /**
         * Set by clear(), the only call the test checks; every other method does nothing.
         */
        boolean cleared;

        @Override public void begin() { }
        @Override public void pause() { }
        @Override public void clear() { cleared = true; }
        @Override public boolean isPaused() { return false; }
        @Override public boolean isRunning() { return false; }
        @Override public boolean isComplete() { return false; }
        @Override public boolean isResourceSet() { return false; }
        @Override public boolean isCancelled() { return false; }
        @Override public boolean isFailed() { return false; }
        @Override public void recycle() { }
    }

    @Test
    public void clearingATargetClearsTheRequestInItsHolder() {
        TargetHolder holder = new TargetHolder();
        RecordingRequest request = new RecordingRequest();
        new ClearingTarget<Object>(holder).setRequest(request);
        assertSame(request, holder.getRequest());

        // Glide.clear asks the new target for its request, which comes from the shared holder. The
        // request set through the first target is therefore the one cleared.
        Glide.clear(new ClearingTarget<Object>(holder));
        assertTrue(request.cleared);
        assertNull(holder.getRequest());
    }
}
