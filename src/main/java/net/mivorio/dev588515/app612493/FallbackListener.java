/*
 * Contract for stepping through fallback ad networks: reset the index, or load the next network
 * into a container.
 */
package net.mivorio.dev588515.app612493;

import android.app.Activity;
import android.view.View;

/**
 * Owner of a banner: picks the next ad network when one has nothing to show.
 */
public interface FallbackListener {
    void resetFallbackIndex();

    void loadNextFallback(Activity activity, View container);
}
