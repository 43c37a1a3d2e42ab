/*
 * Constants and small helpers for ad banners: the slide directions, the slot that maps to one of
 * them, a check of the system animator scale, and a view lookup.
 */
package net.mivorio.dev588515.app612493;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

/**
 * Helpers and constants for placing ad banners.
 */
public final class ViewFinder {
    private ViewFinder() { }

    /**
     * Which way a banner slides out of view after a delay (AdBanner.show).
     */
    public static final class SlideDirection {
        public static final int DOWN = 1;
        public static final int UP = 2;

        private SlideDirection() { }
    }

    /**
     * Where an ad is shown; each slot is the direction its banner slides out in. The content ad
     * sits under the pager, so it slides down.
     */
    public static final class AdSlot {
        /**
         * showAd passes the slot straight to AdBanner.show as its direction, so CONTENT must equal
         * a SlideDirection value, here DOWN (1).
         */
        public static final int CONTENT = SlideDirection.DOWN;

        private AdSlot() { }
    }

    public static final class Animations {
        private Animations() { }

        /**
         * @return false when the user has turned the system's animations off.
         */
        public static boolean areEnabled(final Context context) {
            // The default of 1 applies when the setting is absent. Any nonzero scale, even 0.5,
            // counts as enabled; only exactly 0 turns animations off.
            return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
        }
    }

    /**
     * @return The view with the given id inside the container, or null.
     */
    public static View findView(final View container, final int id) {
        return container.findViewById(id);
    }
}
