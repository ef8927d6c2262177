// Stand-in for Fragmentation(x) swipe-back (me.yokeyword:fragmentationx-swipeback, not served here): SwipeBackFragment.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * The fragment base of the swipe-back module. A fragment swipes only once it attaches its view to
 * a swipe-back layout, which this project never does, so it is a SupportFragment here.
 */
public class SwipeBackFragment extends SupportFragment {
    private boolean swipeBackEnable = true;

    /** Whether the fragment may be swiped away once it is attached to a swipe-back layout. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }
}
