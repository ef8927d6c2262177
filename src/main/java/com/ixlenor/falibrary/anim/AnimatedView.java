package com.ixlenor.falibrary.anim;

import android.view.View;

/**
 * Has no fields or methods beyond this constructor.
 */
public class AnimatedView {

    public AnimatedView(View view) {
    }
}
