/*
 * Base of fluent builders that edit a view's existing LayoutParams: subclass constructors set
 * view, context and params, each setter changes params and returns the concrete builder, and
 * apply() hands params back to the view so the change is laid out.
 */
package app.ui.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * T is the concrete subclass, which the (T) casts in the setters rely on; K is the params type
 * that the subclass accepts.
 */
public abstract class LayoutBuilder<T extends LayoutBuilder, K extends ViewGroup.LayoutParams> {
    protected View view;
    protected Context context;
    protected K params;

    LayoutBuilder() {
    }

    /**
     * A view that has no params yet fails all three checks, since instanceof on null is false.
     */
    public static boolean isRelativeLayout(View view) {
        return view.getLayoutParams() instanceof RelativeLayout.LayoutParams;
    }

    public static boolean isLinearLayout(View view) {
        return view.getLayoutParams() instanceof LinearLayout.LayoutParams;
    }

    public static boolean isFrameLayout(View view) {
        return view.getLayoutParams() instanceof FrameLayout.LayoutParams;
    }

    /**
     * A params type other than these four is left unchanged.
     */
    private void applyMargins(int left, int top, int right, int bottom) {
        if(this.params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)this.params).setMargins(left, top, right, bottom);
        }

        if(this.params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)this.params).setMargins(left, top, right, bottom);
        }

        if(this.params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams)this.params).setMargins(left, top, right, bottom);
        }

        if(this.params instanceof GridLayout.LayoutParams) {
            ((GridLayout.LayoutParams)this.params).setMargins(left, top, right, bottom);
        }

    }

    public void apply() {
        this.view.setLayoutParams(this.params);
    }

    /**
     * Multiplies by the display density and truncates the result; at density 1.5, 10dp gives 15px
     * and 3dp gives 4px.
     */
    protected int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.context.getResources().getDisplayMetrics());
    }

    /**
     * The value is in pixels and its fraction is dropped; -1 and -2 give MATCH_PARENT and
     * WRAP_CONTENT.
     */
    public T setHeight(float height) {
        this.params.height = (int)height;
        return (T) this;
    }

    public T setHeightDp(float height) {
        this.params.height = this.dpToPx(height);
        return (T) this;
    }

    /**
     * Values are dp in left, top, right, bottom order; missing ones become 0 and extras are
     * ignored, so setMarginsDp(8, 4) sets left 8dp and top 4dp.
     */
    public T setMarginsDp(int... margins) {
        int left = margins.length > 0?margins[0]:0;
        int top = margins.length > 1?margins[1]:0;
        int right = margins.length > 2?margins[2]:0;
        int bottom = margins.length > 3?margins[3]:0;
        this.applyMargins(this.dpToPx((float)left), this.dpToPx((float)top), this.dpToPx((float)right), this.dpToPx((float)bottom));
        return (T) this;
    }

    public T setWidth(float width) {
        this.params.width = (int)(width);
        return (T) this;
    }

    public T setSize(float width, float height) {
        this.params.width = (int)(width);
        this.params.height = (int)height;
        return (T) this;
    }

    public T setSizeDp(float width, float height) {
        this.params.width = this.dpToPx(width);
        this.params.height = this.dpToPx(height);
        return (T) this;
    }
}
