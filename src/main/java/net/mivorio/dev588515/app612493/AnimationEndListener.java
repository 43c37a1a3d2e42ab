/*
 * Sets the given view to GONE when the animation it listens to ends, and ignores start and repeat
 * events.
 */
package net.mivorio.dev588515.app612493;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a banner once its slide-out animation has ended.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    private final View view;

    AnimationEndListener(final View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) { }

    @Override
    public void onAnimationRepeat(final Animation animation) { }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // GONE rather than INVISIBLE, so the banner also gives up its space in the layout.
        view.setVisibility(View.GONE);
    }
}
