/*
 * Shows an ad in a slot by asking the shared AdNetworkA banner first and, only when its show call
 * returns false, handing the activity and container to the shared FallbackManager for the next
 * network.
 */
package net.mivorio.dev588515.app612493;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Shows an ad in a slot: the main network's banner, else the next fallback network's.
 */
public final class AdManager {
    private static final AdBanner banner = new AdNetworkA();
    private static final FallbackManager fallbacks = new FallbackManager();

    private AdManager() { }

    /**
     * @param slot One of ViewFinder.AdSlot.
     */
    public static void showAd(final Activity activity, final ViewGroup container, final int slot) {
        if (!banner.show(activity, container, slot)) {
            fallbacks.loadNextFallback(activity, container);
        }
    }
}
