/*
 * Static entry points that create the matching builder for a view, plus a batch width setter.
 */
package app.ui.layout;

import android.content.Context;
import android.view.View;

public class  LayoutBuilders {
    public LayoutBuilders() {
    }

    public static RelativeBuilder relative(Context context, View view) {
        return new RelativeBuilder(context, view);
    }

    public static LinearBuilder linear(Context context, View view) {
        return new LinearBuilder(context, view);
    }

    /**
     * Picks a builder by the view's params type, checking frame, relative, then linear, and
     * returns null for any other type rather than letting a constructor throw.
     */
    private static LayoutBuilder forView(Context context, View view) {
        return LayoutBuilder.isFrameLayout(view)?new FrameBuilder(context, view): (LayoutBuilder.isRelativeLayout(view)?new RelativeBuilder(context, view): (LayoutBuilder.isLinearLayout(view)? new LinearBuilder(context, view): null));
    }

    /**
     * Width is in pixels; null views and views that no builder fits are skipped without error.
     */
    public static void setWidthAll(Context context, float width, View... views) {
        for (View view : views) {
            if (view != null) {
                LayoutBuilder builder = forView(context, view);
                if (builder != null) {
                    builder.setWidth(width).apply();
                }
            }
        }
    }
}
