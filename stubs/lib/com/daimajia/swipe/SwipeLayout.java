// Stand-in for AndroidSwipeLayout (com.daimajia.swipe:library, not served here): SwipeLayout.
package com.daimajia.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose last child (the surface) slides to the left over the first child (the bottom view,
 * laid at the right edge), by a sideways drag or by open/close. Released past half the bottom
 * view's width it opens, else it closes. With click-to-close a tap on an open surface closes it.
 */
public class SwipeLayout extends FrameLayout {
    public enum Status {
        Middle, Open, Close
    }

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean clickToClose;
    private int surfaceOffset;
    private int startOffset;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int dragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isClickToClose() {
        return clickToClose;
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public Status getOpenStatus() {
        if (surfaceOffset == 0) {
            return Status.Close;
        }
        return surfaceOffset == -dragDistance() ? Status.Open : Status.Middle;
    }

    public void open(boolean smooth) {
        moveTo(-dragDistance(), smooth);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    private void moveTo(int target, boolean smooth) {
        int from = surfaceOffset + (getSurfaceView() == null ? 0 : (int) getSurfaceView().getTranslationX());
        surfaceOffset = target;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.animate().cancel();
            surface.setTranslationX(0);
            surface.offsetLeftAndRight(getPaddingLeft() + surfaceOffset - surface.getLeft());
            if (smooth && from != target) {
                surface.setTranslationX(from - target);
                surface.animate().translationX(0).setDuration(200).start();
            }
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = Math.min(child.getMeasuredHeight(), height - getPaddingTop() - getPaddingBottom());
            int t = getPaddingTop();
            if (child == getSurfaceView()) {
                // In this stub the surface only ever slides left over a bottom view pinned to the
                // right edge; the library's SwipeLayout also has other drag edges and show modes,
                // set with setDragEdge and setShowMode.
                int l = getPaddingLeft() + surfaceOffset;
                child.layout(l, t, l + w, t + h);
            } else {
                int r = width - getPaddingRight();
                child.layout(r - w, t, r, t + h);
            }
        }
        if (surfaceOffset != 0 && surfaceOffset < -dragDistance()) {
            surfaceOffset = -dragDistance();
        }
    }

    private boolean onSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        Rect r = new Rect();
        surface.getHitRect(r);
        return r.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = surfaceOffset;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swipeEnabled && !dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (!dragging && clickToClose && getOpenStatus() != Status.Close && onSurface(ev)) {
                    close(true);
                    return true;
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = surfaceOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int offset = (int) (startOffset + event.getX() - downX);
                    moveTo(Math.max(-dragDistance(), Math.min(0, offset)), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (surfaceOffset < -dragDistance() / 2) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
