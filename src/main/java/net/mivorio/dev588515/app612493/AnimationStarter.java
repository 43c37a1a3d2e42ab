package net.mivorio.dev588515.app612493;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Task for starting a specified animation on a particular view.
 */
final class AnimationStarter implements Runnable {
    /**
     * Held weakly so a delayed post does not keep a discarded view alive.
     */
    private final WeakReference<View> viewRef;
    private final Animation animation;

    /**
     * Creates a new AnimationStarter to kick off the specified animation on the specified view.
     *
     * @param view The view to start the animation on.
     * @param anim The animation to start on the specified view.
     */
    public AnimationStarter(final View view, final Animation anim) {
        viewRef = new WeakReference<>(view);
        animation = anim;
    }

    @Override
    public final void run() {
        final View view = viewRef.get();
        final Animation anim = animation;
        // Nothing starts if the view has been collected, no animation was given, or the view is
        // GONE.
        if ((view != null) && (anim != null) && (view.getVisibility() != View.GONE)) {
            view.startAnimation(anim);
        }
    }
}
