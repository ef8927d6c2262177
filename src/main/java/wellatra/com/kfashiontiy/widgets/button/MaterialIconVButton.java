/*
 * Compound button that inflates an icon-above-title layout into itself and keeps references to
 * both child views. Callers then fill both at once through a chainable setter.
 */
package wellatra.com.kfashiontiy.widgets.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlenor.fawholesale.R;

/**
 * Description: 垂直布局的ImageButton, 标题在图标下面 <br>
 * Function: MaterialIconVButton <br>
 */
public class MaterialIconVButton extends RelativeLayout {
    public ImageView iconView;
    public TextView titleView;

    public MaterialIconVButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.base_materialiconvbutton, this);

        titleView = (TextView) findViewById(R.id.icontitle);
        iconView = (ImageView) findViewById(R.id.iconTop);
    }

    /**
     * Returns this so calls can be chained; it relies on initViews having set both views, which
     * the constructor does.
     */
    public MaterialIconVButton setIconAndTitle(Drawable drawable, String title) {
        iconView.setImageDrawable(drawable);
        titleView.setText(title);
        return this;
    }
}
