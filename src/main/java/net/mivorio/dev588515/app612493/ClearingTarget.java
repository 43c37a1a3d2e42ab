package net.mivorio.dev588515.app612493;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * Glide target that keeps its request in a {@link TargetHolder} rather than in itself.
 *
 * @param <Z> Type of resource delivered to this target.
 */
public final class ClearingTarget<Z> implements Target<Z> {
    /**
     * The request lives in the holder, so this target keeps no request state of its own.
     */
    private TargetHolder holder;

    /**
     * Constructor.
     *
     * @param holder Holder that stores this target's request.
     */
    public ClearingTarget(final TargetHolder holder) { this.holder = holder; }

    @Override
    public final void getSize(final SizeReadyCallback cb) {
        // This call always ends in IllegalArgumentException, after the callback is given
        // Integer.MIN_VALUE for both values.
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    /**
     * Stores the request in the holder.
     *
     * @param request The request to keep.
     */
    @Override
    public final void setRequest(final Request request) { holder.setRequest(request); }

    /**
     * Reads from the holder, so it returns the last request stored there.
     */
    @Override
    public final Request getRequest() { return holder.getRequest(); }

    /**
     * This and the callbacks below do nothing, so the target never displays a resource.
     */
    @Override
    public final void onStart() { }

    @Override
    public final void onStop() { }

    @Override
    public final void onDestroy() { }

    @Override
    public final void onLoadStarted(final Drawable placeholder) { }

    @Override
    public final void onLoadFailed(final Exception exception, final Drawable placeholder) { }

    @Override
    public final void onLoadCleared(final Drawable placeholder) { }

    @Override
    public final void onResourceReady(final Z resource, final GlideAnimation<? super Z> transition) { }
}
