/*
 * Stops an app bar's ongoing fling as soon as a new touch goes down. On ACTION_DOWN,
 * onInterceptTouchEvent asks readField for the object held in a field named "scroller" somewhere
 * up the Behavior's class chain. It aborts that object when it is an OverScroller, then passes the
 * event to the inherited handling unchanged.
 */
package wellatra.com.kfashiontiy.widgets.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class FixScrolling extends AppBarLayout.Behavior {
    public FixScrolling() {
        super();
    }

    /**
     * Needed when the behavior is named in layout XML, which creates it through this two-argument
     * constructor.
     */
    public FixScrolling(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 通过反射读取父类链中声明的字段
    private Object readField(Object thisObj, String fieldName) {
        Object result = null;
        try {
            Class<?> c = thisObj.getClass();
            // Walks up from the superclass of the runtime class until one declares the field.
            // getDeclaredField sees only fields declared on that class, not inherited ones. Any
            // failure prints the trace and returns null.
            Class<?> s = c.getSuperclass();
            Field f = null;
            while (f == null) {
                try {
                    f = s.getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                    s = s.getSuperclass();
                    if (s == null) {
                        throw e;
                    }
                }
            }
            f.setAccessible(true);
            result = f.get(thisObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // 按下时停止正在进行的惯性滚动
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Object scroller = this.readField(this, "scroller");
            if (scroller != null) {
                // readField yields null on any reflection failure, so both checks leave the touch
                // handled as usual when no OverScroller is found.
                if (scroller instanceof OverScroller) {
                    OverScroller mScroller = (OverScroller) scroller;
                    mScroller.abortAnimation();
                }
            }
        }

        // The result always comes from the inherited method, so stopping the fling never changes
        // whether the event is intercepted.
        return super.onInterceptTouchEvent(parent, child, ev);
    }

}
