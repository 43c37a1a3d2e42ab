/*
 * Configures Glide to prefer full 32-bit ARGB_8888 decoding for images, giving more color depth at
 * the cost of memory, and registers no custom components.
 */
package net.mivorio.dev588515.app612493;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
