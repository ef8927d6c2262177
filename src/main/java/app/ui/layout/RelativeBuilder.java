/*
 * Builder for a view in a RelativeLayout: its methods add positioning rules to the view's own
 * params, the anchor-based ones first checking that the anchor is a sibling, and the base apply()
 * pushes the result to the view. Rules build up until clearRules removes them.
 */
package app.ui.layout;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeBuilder extends LayoutBuilder<RelativeBuilder, RelativeLayout.LayoutParams> {
    public RelativeBuilder(Context context, View view) {
        this.context = context;
        this.view = view;
        if(isRelativeLayout(view)) {
            this.params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        } else {
            throw new IllegalArgumentException("必须同属于同一RelativeLayout节点下");
        }
    }

    /**
     * Two views count as siblings only if their parents are the same object and the other view's
     * params are RelativeLayout params; on failure this throws before any rule is added, and
     * callers ignore the true result.
     */
    private boolean validateSibling(View other) {
        boolean sameParent = other.getParent() == this.view.getParent();
        boolean isRelative = isRelativeLayout(other);
        if(sameParent && isRelative) {
            return true;
        } else {
            throw new IllegalArgumentException("必须同属于同一RelativeLayout节点下");
        }
    }

    /**
     * A null anchor is a no-op; otherwise the rule stores the anchor's id rather than the view, so
     * RelativeLayout finds the anchor by that id.
     */
    public RelativeBuilder below(View below) {
        if(below == null) {
            return this;
        } else {
            this.validateSibling(below);
            this.params.addRule(3, below.getId());
            return this;
        }
    }

    /**
     * addRule with no anchor switches the rule on as a boolean rule.
     */
    public RelativeBuilder centerVertical() {
        this.params.addRule(15);
        return this;
    }

    /**
     * A false condition adds nothing and also removes nothing that is already set.
     */
    public RelativeBuilder centerVerticalIf(boolean condition) {
        if(condition) {
            this.params.addRule(15);
        }

        return this;
    }

    public RelativeBuilder alignLeft(View other) {
        if(other == null) {
            return this;
        } else {
            this.validateSibling(other);
            this.params.addRule(5, other.getId());
            return this;
        }
    }

    public RelativeBuilder leftOf(View other) {
        if(other == null) {
            return this;
        } else {
            this.validateSibling(other);
            this.params.addRule(0, other.getId());
            return this;
        }
    }

    public RelativeBuilder alignParentLeft() {
        this.params.addRule(9);
        return this;
    }

    /**
     * removeRule exists only from API 17, so on older devices this returns without clearing
     * anything.
     */
    public RelativeBuilder clearRules() {
        if(Build.VERSION.SDK_INT >= 17) {
            this.params.removeRule(2);
            this.params.removeRule(3);
            this.params.removeRule(13);
            this.params.removeRule(15);
            this.params.removeRule(14);
            this.params.removeRule(1);
            this.params.removeRule(17);
            this.params.removeRule(16);
            this.params.removeRule(0);
            this.params.removeRule(4);
            this.params.removeRule(8);
            this.params.removeRule(19);
            this.params.removeRule(7);
            this.params.removeRule(5);
            this.params.removeRule(6);
            this.params.removeRule(12);
            this.params.removeRule(21);
            this.params.removeRule(9);
            this.params.removeRule(11);
            this.params.removeRule(20);
            this.params.removeRule(10);
        }

        return this;
    }

    public RelativeBuilder rightOf(View other) {
        if(other == null) {
            return this;
        } else {
            this.validateSibling(other);
            this.params.addRule(1, other.getId());
            return this;
        }
    }

    public RelativeBuilder alignParentRight() {
        this.params.addRule(11);
        return this;
    }

    /**
     * As with centerVerticalIf, a false condition leaves the params as they were.
     */
    public RelativeBuilder alignParentRightIf(boolean condition) {
        if(!condition) {
            return this;
        } else {
            this.params.addRule(11);
            return this;
        }
    }
}
