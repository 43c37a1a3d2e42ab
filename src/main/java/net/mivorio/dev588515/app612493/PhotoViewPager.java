/*
 * A ViewPager that adds only the pendingPageState field; the two constructors are the ones needed
 * for building in code and for XML inflation.
 */
package net.mivorio.dev588515.app612493;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The galleries' pager (R.id.pager in photo_main); they clear pendingPageState when a page is
 * selected.
 */
public class PhotoViewPager extends ViewPager {
    Object pendingPageState;

    public PhotoViewPager(final Context context) {
        super(context);
    }

    public PhotoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
