// Stand-in for Fragmentation(x) (me.yokeyword:fragmentationx, not served here): SupportFragment.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A fragment of a stack kept with real fragment transactions: start, start for a result, pop,
 * back handling, soft-input hiding and the visibility callbacks (first visible, visible, invisible).
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    private boolean supportVisible;
    private boolean firstVisible = true;
    private Bundle savedState;

    private FragmentAnimator animator() {
        FragmentActivity activity = getActivity();
        return activity instanceof ISupportActivity ? ((ISupportActivity) activity).getFragmentAnimator() : null;
    }

    /** Adds the fragment on top of this one in the same container; this one is hidden until it pops. */
    public void start(ISupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        TransactionDelegate.start(this, toFragment, launchMode, null, false, animator());
    }

    /** As start; when the started fragment pops, its result reaches {@link #onFragmentResult}. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        TransactionDelegate.start(this, toFragment, STANDARD, requestCode, false, animator());
    }

    /** Pops this fragment and starts the given one in its place. */
    public void startWithPop(ISupportFragment toFragment) {
        TransactionDelegate.start(this, toFragment, STANDARD, null, true, animator());
    }

    /** Pops the top entry of the stack this fragment is in. */
    public void pop() {
        TransactionDelegate.pop(getParentFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        TransactionDelegate.popTo(getParentFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Only meaningful on a fragment started for a result: the result it hands back when it pops. */
    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        TransactionDelegate.setResult(this, resultCode, bundle);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void onNewBundle(Bundle args) {
    }

    /** Called once, the first time the fragment becomes visible, before onSupportVisible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Called each time the fragment becomes visible: resumed while not hidden, or shown again while resumed. */
    public void onSupportVisible() {
    }

    /** Called each time a visible fragment stops being visible: paused or hidden. */
    public void onSupportInvisible() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    private void dispatchVisible(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (firstVisible) {
                firstVisible = false;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
    }

    protected void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = getView();
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        TransactionDelegate.deliverResult(this);
        super.onDestroy();
    }
}
