/*
 * A ViewPager with the two standard constructors, so it can be built in code or inflated from XML,
 * plus a package-private activeView reference.
 */
package com.mivorio.dev730033.app845160;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager; the viewer clears activeView when another page is selected.
 */
public class PhotoViewPager extends ViewPager {

    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
