/*
 * Turns an asset input stream into a Bitmap by passing it straight to BitmapFactory; the stream is
 * not closed here, so the caller closes it.
 */
package net.mivorio.dev588515.app612493;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes the images that ImageLoader reads from the assets.
 */
final class BitmapDecoder {
    private BitmapDecoder() { }

    /**
     * @return The decoded bitmap, or null when the stream holds no image.
     */
    static Bitmap decode(final InputStream in) {
        return BitmapFactory.decodeStream(in);
    }
}
