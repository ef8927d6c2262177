// Stand-in for Fragmentation(x) (me.yokeyword:fragmentationx, not served here): the fragment side of its API.
package me.yokeyword.fragmentation;

import android.os.Bundle;

/**
 * What the activity and the other fragments call on a fragment of the stack: back handling and
 * the result of a fragment started for a result.
 */
public interface ISupportFragment {
    /** Launch modes of {@link SupportFragment#start(ISupportFragment, int)}. */
    int STANDARD = 0;
    int SINGLETOP = 1;
    int SINGLETASK = 2;

    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    /** @return true when the fragment consumed the back press */
    boolean onBackPressedSupport();

    void setFragmentResult(int resultCode, Bundle bundle);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    /** Called on an existing fragment reached again by a SINGLETOP or SINGLETASK start. */
    void onNewBundle(Bundle args);
}
