/*
 * Entry point and constants for the animation builder. Each with method makes a new
 * AnimatorComposer, with or without a PropertyListener, and returns the Builder for its first
 * step, so separate with calls never share steps. The string constants are View property names
 * that ObjectAnimator resolves to the matching setters, such as alpha to setAlpha.
 */
package com.ixlenor.falibrary.anim;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import java.io.Serializable;
import java.util.List;

public class MoAnimator implements Serializable {
    public static final int ANCHOR_BOTTOM = 204;
    public static final int ANCHOR_BOTTOM_LEFT = 102;
    public static final int ANCHOR_BOTTOM_RIGHT = 103;
    public static final int ANCHOR_LEFT = 202;
    public static final int ANCHOR_NONE = 0;
    public static final int ANCHOR_RIGHT = 203;
    public static final int ANCHOR_TOP = 201;
    public static final int ANCHOR_TOP_LEFT = 100;
    public static final int ANCHOR_TOP_RIGHT = 101;
    public static final String ALPHA = "alpha";
    public static final String BG_COLOR = "BackgroundColor";
    public static final String PIVOTX = "pivotX";
    public static final String PIVOTY = "pivotY";
    public static final String ROTATION = "rotation";
    public static final String ROTATION_X = "rotationX";
    public static final String ROTATION_Y = "rotationY";
    public static final String SCALE = "scale";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
    public static final String TRANSLATION_X = "translationX";
    public static final String TRANSLATION_Y = "translationY";
    public static final String X = "x";
    public static final String Y = "y";

    /**
     * Called once per view each time a property is added to a Builder, with the holder that is
     * about to be stored.
     */
    public interface PropertyListener {
        void onPropertyApplied(View view, PropertyValuesHolder propertyValuesHolder, String propertyName);
    }



    /**
     * Copies the list into an array in list order. The list must not be null, and the Builder
     * drops null entries later.
     */
    public static AnimatorComposer.Builder with(final Context context, final List<View> animatedViews) {
        AnimatorComposer animatorComposer = new AnimatorComposer(context);
        View[] billList = new View[animatedViews.size()];
        for (int i = 0; i < animatedViews.size(); i++) {
            billList[i] = animatedViews.get(i);
        }
        return animatorComposer.animate(billList);
    }


    public static AnimatorComposer.Builder with(Context context,  View... animatedViews) {
        return new AnimatorComposer(context).animate(animatedViews);
    }

    public static AnimatorComposer.Builder with(Context context, MoAnimator.PropertyListener propertyListener, View... animatedViews) {
        return new AnimatorComposer(context, propertyListener).animate(animatedViews);
    }
}
