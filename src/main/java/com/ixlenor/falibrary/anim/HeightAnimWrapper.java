package com.ixlenor.falibrary.anim;

import android.view.View;

/**
 * Gives a view a "height" property, so ObjectAnimator.ofInt(wrapper, "height", h) animates its
 * layout height.
 */
public class HeightAnimWrapper {
    private final View view;

    public HeightAnimWrapper(View view) {
        this.view = view;
    }

    public int getHeight() {
        return view.getLayoutParams().height;
    }

    public void setHeight(int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }
}
