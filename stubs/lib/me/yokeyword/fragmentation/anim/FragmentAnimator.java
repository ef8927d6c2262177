// Stand-in for Fragmentation(x) (me.yokeyword:fragmentationx, not served here): anim.FragmentAnimator.
package me.yokeyword.fragmentation.anim;

/**
 * The four animation resources (0 = none) that the fragment transactions of an activity use:
 * entering and leaving on start, and on pop.
 */
public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator() {
    }

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
