// Stand-in for Fragmentation(x) (me.yokeyword:fragmentationx, not served here): anim.DefaultHorizontalAnimator.
package me.yokeyword.fragmentation.anim;

/**
 * The horizontal animator. The library's slide animations are resources of its AAR, which this
 * stand-in does not have, so every transition here runs without animation.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(0, 0, 0, 0);
    }
}
