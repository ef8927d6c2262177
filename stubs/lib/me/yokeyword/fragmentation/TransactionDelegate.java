// Stand-in for Fragmentation(x) (me.yokeyword:fragmentationx, not served here): the fragment transactions behind
// SupportActivity and SupportFragment.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Every fragment of a stack is added under its class name as tag and back-stack entry name; a
 * started fragment is added to its starter's container and the starter is hidden, so a pop shows
 * the starter again (onHiddenChanged(false)).
 */
final class TransactionDelegate {
    static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";
    static final String ARG_RESULT_FROM = "fragmentation_arg_result_from";
    static final String ARG_RESULT_CODE = "fragmentation_arg_result_code";
    static final String ARG_RESULT_BUNDLE = "fragmentation_arg_result_bundle";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TransactionDelegate() {
    }

    static String tagOf(Object fragment) {
        return fragment.getClass().getName();
    }

    private static FragmentTransaction begin(FragmentManager fm, FragmentAnimator animator) {
        FragmentTransaction ft = fm.beginTransaction();
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        return ft;
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to, boolean addToBackStack,
                         FragmentAnimator animator) {
        Fragment f = (Fragment) to;
        FragmentTransaction ft = begin(fm, animator);
        ft.add(containerId, f, tagOf(f));
        if (addToBackStack) {
            ft.addToBackStack(tagOf(f));
        }
        ft.commitAllowingStateLoss();
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... tos) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tos.length; i++) {
            Fragment f = (Fragment) tos[i];
            ft.add(containerId, f, tagOf(f));
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /** Shows one fragment; with no fragment to hide given, hides every other one of its container. */
    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        Fragment s = (Fragment) show;
        FragmentTransaction ft = fm.beginTransaction().show(s);
        if (hide != null) {
            if (hide != show) {
                ft.hide((Fragment) hide);
            }
        } else {
            for (Fragment f : fm.getFragments()) {
                if (f != s && f.getId() == s.getId() && !f.isHidden()) {
                    ft.hide(f);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    /** The last added, still visible fragment of the stack, or null. */
    static ISupportFragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden() && !f.isRemoving()) {
                return (ISupportFragment) f;
            }
        }
        return null;
    }

    /** The fragment added just before the given one in its container, or null. */
    static Fragment getPreFragment(Fragment fragment) {
        List<Fragment> fragments = fragment.getParentFragmentManager().getFragments();
        int index = fragments.indexOf(fragment);
        for (int i = index - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.getId() == fragment.getId() && !f.isRemoving()) {
                return f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> fragmentClass) {
        Fragment f = fm.findFragmentByTag(fragmentClass.getName());
        return fragmentClass.isInstance(f) ? (T) f : null;
    }

    static void start(Fragment from, ISupportFragment to, int launchMode, Integer requestCode, boolean withPop,
                      FragmentAnimator animator) {
        FragmentManager fm = from.getParentFragmentManager();
        Fragment toFragment = (Fragment) to;
        String name = tagOf(toFragment);
        if (launchMode == ISupportFragment.SINGLETOP) {
            ISupportFragment top = getTopFragment(fm);
            if (top != null && top.getClass() == to.getClass()) {
                top.onNewBundle(toFragment.getArguments());
                return;
            }
        } else if (launchMode == ISupportFragment.SINGLETASK) {
            Fragment existing = fm.findFragmentByTag(name);
            if (existing instanceof ISupportFragment && existing.isAdded()) {
                fm.popBackStack(name, 0);
                ((ISupportFragment) existing).onNewBundle(toFragment.getArguments());
                return;
            }
        }
        if (requestCode != null) {
            Bundle args = toFragment.getArguments();
            if (args == null) {
                args = new Bundle();
                toFragment.setArguments(args);
            }
            args.putInt(ARG_REQUEST_CODE, requestCode);
            fm.putFragment(args, ARG_RESULT_FROM, from);
        }
        Fragment below = from;
        if (withPop) {
            below = getPreFragment(from);
            fm.popBackStack();
        }
        FragmentTransaction ft = begin(fm, animator);
        ft.add(from.getId(), toFragment, name);
        if (below != null) {
            ft.hide(below);
        }
        ft.addToBackStack(name);
        ft.commitAllowingStateLoss();
    }

    static void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    static void popTo(FragmentManager fm, Class<?> targetClass, boolean includeTarget) {
        fm.popBackStack(targetClass.getName(), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    static void setResult(Fragment fragment, int resultCode, Bundle bundle) {
        Bundle args = fragment.getArguments();
        if (args == null || !args.containsKey(ARG_REQUEST_CODE)) {
            return; // not started for a result
        }
        args.putInt(ARG_RESULT_CODE, resultCode);
        args.putBundle(ARG_RESULT_BUNDLE, bundle);
    }

    /**
     * Called when a fragment is destroyed: if it was started for a result and is being removed
     * (popped), its result goes to the fragment that started it, once the pop has finished.
     */
    static void deliverResult(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null || !args.containsKey(ARG_REQUEST_CODE) || !fragment.isRemoving()) {
            return;
        }
        final Fragment from;
        try {
            from = fragment.getParentFragmentManager().getFragment(args, ARG_RESULT_FROM);
        } catch (IllegalStateException e) {
            return;
        }
        if (!(from instanceof ISupportFragment)) {
            return;
        }
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        final int resultCode = args.getInt(ARG_RESULT_CODE, ISupportFragment.RESULT_CANCELED);
        Bundle bundle = args.getBundle(ARG_RESULT_BUNDLE);
        final Bundle data = bundle != null ? bundle : new Bundle();
        args.remove(ARG_REQUEST_CODE);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (from.isAdded()) {
                    ((ISupportFragment) from).onFragmentResult(requestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * Gives the back press to the visible top fragment of the stack, its own child stack first.
     * @return true when a fragment consumed it
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        ISupportFragment top = getTopFragment(fm);
        if (top == null) {
            return false;
        }
        Fragment f = (Fragment) top;
        if (dispatchBackPressed(f.getChildFragmentManager())) {
            return true;
        }
        return top.onBackPressedSupport();
    }
}
