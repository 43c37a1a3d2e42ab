package net.mivorio.dev588515.app612493;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base class for other ad networks.
 */
@SuppressWarnings("UnusedParameters")
public abstract class AdBanner {
    /**
     * Set by FallbackManager.loadNextFallback when it picks this banner.
     */
    FallbackListener owner;
    boolean shown = false;
    private boolean dismissed = false;

    protected void onStart(final Activity context) { }
    protected abstract boolean isReady();
    protected abstract boolean fillView(final Activity context, final View view);

    /**
     * Fill in the specified view and add it to the container.
     *
     * @param context Activity that will own the view.
     * @param container View into which the ad will be inserted.
     * @param direction Which way the ad slides out of view after a delay, if at all.
     * @return If the view was populated and added.
     */
    public boolean show(final Activity context, final ViewGroup container, final int direction) {
        // This local shadows the shown field. show never changes the field.
        boolean shown = false;
        if ((context != null) && (container != null)) {
            final LayoutInflater inflater = context.getLayoutInflater();
            final int id = getLayoutId();
            View view = null;
            // If the banner is not ready, nothing is added and show returns false.
            if (isReady() && (inflater != null)) {
                // Inflated with no parent, so the container's layout params are not applied while
                // inflating.
                view = inflater.inflate(id, null);
                // A view that fillView could not populate is dropped, so nothing is added.
                if ((view != null) && !fillView(context, view)) {
                    view = null;
                }
            }
            if (view != null) {
                container.addView(view);
                // DOWN: after 20000 ms (20 s), the view slides down by its own full height over
                // 500 ms. Animations must be enabled for this to happen.
                if (direction == ViewFinder.SlideDirection.DOWN) {
                    if (ViewFinder.Animations.areEnabled(context)) {
                        final Handler handler1 = new Handler();
                        final TranslateAnimation anim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                        anim1.setDuration(500L);
                        anim1.setInterpolator(new AccelerateInterpolator(1f));
                        anim1.setAnimationListener(new AnimationEndListener(view));
                        // The view is held weakly until the post runs. If it is GONE by then, no
                        // animation starts.
                        handler1.postDelayed(new AnimationStarter(view, anim1), 20000);
                        // Returning early gives the same result as falling through to shown =
                        // true.
                        return true;
                    }
                } else if (direction == ViewFinder.SlideDirection.UP) {
                    if (ViewFinder.Animations.areEnabled(context)) {
                        final Handler handler2 = new Handler();
                        final TranslateAnimation anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                        anim2.setDuration(500L);
                        anim2.setInterpolator(new AccelerateInterpolator(1f));
                        anim2.setAnimationListener(new AnimationEndListener(view));
                        handler2.postDelayed(new AnimationStarter(view, anim2), 20000);
                    }
                }
                shown = true;
            }
        }
        return shown;
    }

    protected abstract int getLayoutId();
    protected void onResume(final Activity context) { }
    protected void onPause(final Activity context) { }
}
