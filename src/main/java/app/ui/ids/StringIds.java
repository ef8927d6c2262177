/*
 * Resource ids of the three sort option labels, each named after its string resource.
 */
package app.ui.ids;

import com.ixlenor.fawholesale.R;

public final class StringIds {
    public static final int sort_default = R.string.sort_default;
    public static final int sort_price_up = R.string.sort_price_up;
    public static final int sort_price_down = R.string.sort_price_down;
}
