/*
 * Always ready, and fills R.layout.ad_banner's TextView with "Ad: " and the class's simple name.
 */
package net.mivorio.dev588515.app612493;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for an ad network's SDK (ad services are not rebuilt here): always ready, its banner
 * is a plain placeholder (R.layout.ad_banner) naming the network, so that AdBanner.show runs the
 * app's own code.
 */
abstract class StandInBanner extends AdBanner {
    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected boolean fillView(final Activity context, final View view) {
        ((TextView) view).setText("Ad: " + getClass().getSimpleName());
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_banner;
    }
}
