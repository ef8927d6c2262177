// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, JitPack only, not served here): OnViewTapListener.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    /** A confirmed single tap anywhere on the view, at view coordinates x, y. */
    void onViewTap(View view, float x, float y);
}
