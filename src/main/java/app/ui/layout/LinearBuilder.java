/*
 * Builder for a view whose params are LinearLayout.LayoutParams; it edits that same params object
 * in place.
 */
package app.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class LinearBuilder extends LayoutBuilder<LinearBuilder, LinearLayout.LayoutParams> {
    public LinearBuilder(Context context, View view) {
        this.context = context;
        this.view = view;
        // Any other or null params throw IllegalArgumentException, with the current params
        // appended to the message.
        if(isLinearLayout(view)) {
            this.params = (LinearLayout.LayoutParams)view.getLayoutParams();
        } else {
            throw new IllegalArgumentException("必须同属于LinearLayout节点下" + view.getLayoutParams());
        }
    }
}
