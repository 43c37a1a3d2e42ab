package net.mivorio.dev588515.app612493;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class for loading images otherwise not available or not suited to be loaded from
 * Android's resource system.
 */
public class ImageLoader  {
    private static final String TAG = ImageLoader.class.getName();
    /**
     * A Handler built with no Looper binds to the creating thread, which must have a Looper. All
     * load callbacks are posted to that thread.
     */
    private final Handler handler = new Handler();
    final RequestWorker worker = new RequestWorker();
    /**
     * Held weakly so the loader does not keep the Context alive. Once the Context is gone, asset
     * loads are dropped.
     */
    private WeakReference<Context> contextRef = null;
    Thread workerThread;
    final BitmapCache cache;
    final ArrayList<LoadRequest> pendingQueue;

    private ImageLoader(final BitmapCache defaultCache, final Context context) {
        workerThread = new Thread(worker);
        cache = defaultCache;
        pendingQueue = new ArrayList<>();
        contextRef = new WeakReference<>(context);
    }

    /**
     * Instantiates a new instance of the ImageLoader.
     *
     * @return Returns a new instance of the ImageLoader.
     */
    public static ImageLoader create(final Context context) {
        return new ImageLoader(new SoftBitmapCache(), context);
    }

    /**
     * Asks for the image at the given asset path; the callback gets it on the thread that created
     * this loader.
     * The request is queued and drained on a worker thread, under the worker's lock.
     */
    public final void load(final String url, final LoadCallback callback) {
        final LoadRequest request = new LoadRequest(url, callback);
        workerThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                synchronized (worker) {
                    pendingQueue.add(request);
                    worker.run();
                }
            }
        });
        workerThread.start();
    }

    /**
     * Cache allowing stored bitmaps to be deallocated as needed by the garbage collector.
     */
    protected static final class SoftBitmapCache implements BitmapCache {
        /**
         * Read on the handler thread and written on the worker thread, so every access holds the
         * cache's lock.
         * Values are soft, so an entry's key stays in the map after its bitmap is reclaimed.
         * contains can then be true while get yields null.
         */
        private final HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<>();

        public SoftBitmapCache() {
            // do nothing
        }

        @Override
        public final synchronized Bitmap get(final String url) {
            // Callers check contains first. The returned bitmap may be null if it has been
            // reclaimed.
            return softCache.get(url).get();
        }

        @Override
        public final synchronized void put(final String url, final Bitmap b) {
            softCache.put(url, new SoftReference<>(b));
        }

        @Override
        public final synchronized boolean contains(final String url) {
            return softCache.containsKey(url);
        }
    }

    /**
     * Thread-based worker for processing and handling a queue of pending asset image requests.
     */
    final class RequestWorker implements Runnable {
        private RequestWorker() {
            // do nothing
        }

        @Override
        public final void run() {
            // Runs hold the worker's lock, so two runs never drain the queue at the same time.
            synchronized (this) {
                while (pendingQueue.size() > 0) {
                    // Requests are taken oldest first.
                    final LoadRequest request = pendingQueue.remove(0);
                    // A null entry ends this pass and leaves any later entries queued.
                    if (request == null) {
                        break;
                    }
                    // we have image in cache
                    if (cache.contains(request.url) && (cache.get(request.url) != null)) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // With no callback, a request only warms the cache.
                                if (request.callback != null) {
                                    // The bitmap is read again on the handler thread. It may have
                                    // been reclaimed since the check above, so it is null-checked.
                                    final Bitmap b = cache.get(request.url);
                                    if (b != null) {
                                        request.callback.onLoaded(new BitmapDrawable(b));
                                    }
                                }
                            }
                        });
                    } else {
                        // load the image from the app's assets
                        Context context = null;
                        // Without a live Context the request is dropped and no callback is made.
                        if (contextRef != null) {
                            context = contextRef.get();
                        }
                        if (context != null) {
                            // An IOException from open or close drops the request silently.
                            try {
                                // The request url is used as a path inside the app's assets.
                                final InputStream istream = context.getResources().getAssets().open(request.url);
                                try {
                                    final Bitmap b = BitmapDecoder.decode(istream);
                                    // If decoding yields no bitmap, nothing is cached and no
                                    // callback is made.
                                    if (b != null) {
                                        cache.put(request.url, b);
                                        // Passing the resources sets the drawable's density from
                                        // them.
                                        final BitmapDrawable icon = new BitmapDrawable(context.getResources(), b);
                                        handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (request.callback != null) {
                                                    request.callback.onLoaded(icon);
                                                }
                                            }
                                        });
                                    }
                                } finally {
                                    // The stream is closed even if decoding throws.
                                    istream.close();
                                }
                            } catch (final IOException exc) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Interface that classes implement to utilize bitmap cache strategy.
     */
    @SuppressWarnings("ProtectedMemberInFinalClass")
    protected interface BitmapCache {
        Bitmap get(final String url);

        void put(final String url, final Bitmap b);

        boolean contains(final String url);
    }

    /**
     * Contains all the information necessary to make an asynchronous request for an image.
     */
    final class LoadRequest {
        final String url;
        final LoadCallback callback;

        /**
         * Constructor
         *
         * @param url      Location of the image we should load.
         * @param callback Callback that will process the image once loaded.
         */
        public LoadRequest(final String url, final LoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    /**
     * Interface for a callback interested in requesting an image.
     */
    public interface LoadCallback {
        void onLoaded(final BitmapDrawable icon);
    }
}
