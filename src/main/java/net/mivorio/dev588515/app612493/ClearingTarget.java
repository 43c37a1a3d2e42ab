package net.mivorio.dev588515.app612493;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Glide target that keeps its request in a {@link TargetHolder} rather than in itself.
 *
 * @param <Z> Type of resource delivered to this target.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.h<Z> {
    /**
     * The request lives in the holder, so this target keeps no request state of its own.
     */
    private TargetHolder request;

    /**
     * Constructor.
     *
     * @param holder Holder that stores this target's request.
     */
    public ClearingTarget(final TargetHolder holder) { request = holder; }

    @Override
    public final void a(final com.bumptech.glide.f.b.f cb) {
        // This call always ends in IllegalArgumentException, after the callback is given
        // Integer.MIN_VALUE for both values.
        cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    /**
     * Stores the request in the holder.
     *
     * @param request The request to keep.
     */
    @Override
    public final void a(final b_2 request) { this.request.setRequest(request); }

    /**
     * Reads from the holder, so it returns the last request stored there.
     */
    @Override
    public final b_2 e() { return request.getRequest(); }

    /**
     * This and the callbacks below do nothing, so the target never displays a resource.
     */
    @Override
    public final void a_() { }

    @Override
    public final void b() { }

    @Override
    public final void c() { }

    @Override
    public final void a(final Drawable placeholder) { }

    @Override
    public final void a(final Exception exception, final Drawable placeholder) { }

    @Override
    public final void b(final Drawable placeholder) { }

    @Override
    public final void a(final Z resource, final com.bumptech.glide.f.a.c<? super Z> transition) { }
}
