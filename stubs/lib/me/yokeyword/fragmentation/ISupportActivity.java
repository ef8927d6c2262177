// Stand-in for Fragmentation(x) (me.yokeyword:fragmentationx, not served here): the activity side of its API.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {
    FragmentAnimator getFragmentAnimator();

    FragmentAnimator onCreateFragmentAnimator();

    /** Back press that no fragment consumed. */
    void onBackPressedSupport();
}
