/*
 * Builder for a view whose params are FrameLayout.LayoutParams; it edits that same params object
 * in place.
 */
package app.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class FrameBuilder extends LayoutBuilder<FrameBuilder, FrameLayout.LayoutParams> {
    public FrameBuilder(Context context, View view) {
        this.context = context;
        this.view = view;
        // Any other or null params throw at once, with the current params appended to the message.
        if(isFrameLayout(view)) {
            this.params = (FrameLayout.LayoutParams)view.getLayoutParams();
        } else {
            throw new IllegalArgumentException("必须同属于FrameLayout节点下 " + view.getLayoutParams());
        }
    }
}
