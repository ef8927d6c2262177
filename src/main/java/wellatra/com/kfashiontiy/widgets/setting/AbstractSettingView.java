/*
 * Builds a settings row in code: a vertical layout holding an optional top divider, a
 * RelativeLayout container and an optional bottom divider. Subclasses call the init methods to
 * create the children they need inside the container. Each child gets a fixed id of
 * Integer.MAX_VALUE minus an offset, used both as its view id for relative rules and as the key
 * callers pass to the setters. The setters find a child through the id lookup methods, do nothing
 * when the id is unknown or the child was never created, and return this as T for chaining.
 */
package wellatra.com.kfashiontiy.widgets.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ixlenor.fawholesale.R;

import app.ui.layout.LayoutBuilders;
import app.ui.layout.LinearBuilder;
import app.ui.layout.RelativeBuilder;

/**
 * T is the concrete subclass, so chained setters keep its type.
 */
public abstract class AbstractSettingView<T extends AbstractSettingView> extends LinearLayout {

    protected Context context;
    protected RelativeLayout container;

    protected View topLine, bottomLine;

    public ImageView leftImageView, rightImageView;
    public TextView titleView, descTextView, numberView;

    public AbstractSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Maps only the left and right image ids; any other id gives null, which the image setters
     * treat as a no-op.
     */
    private ImageView getImageViewById(int id) {
        ImageView view = null;
        switch (id) {
            case Integer.MAX_VALUE - 100:
                view = leftImageView;
                break;
            case Integer.MAX_VALUE - 301:
                view = rightImageView;
                break;
        }
        return view;
    }

    /**
     * Only the title and description ids resolve, so the text setters cannot reach numberView.
     */
    private TextView getTextViewById(int id) {
        TextView view = null;
        switch (id) {
            case Integer.MAX_VALUE - 101:
                view = titleView;
                break;
            case Integer.MAX_VALUE - 201:
                view = descTextView;
                break;
        }
        return view;
    }

    // 按约定的 id 查找子控件
    private View getViewById(int id) {
        // Covers every child plus the container, which uses Integer.MAX_VALUE itself; unknown ids,
        // or children not yet created, give null.
        View view = null;
        switch (id) {
            case Integer.MAX_VALUE - 501:
                view = topLine;
                break;
            case Integer.MAX_VALUE - 601:
                view = bottomLine;
                break;
            case Integer.MAX_VALUE - 101:
                view = titleView;
                break;
            case Integer.MAX_VALUE - 201:
                view = descTextView;
                break;
            case Integer.MAX_VALUE - 100:
                view = leftImageView;
                break;
            case Integer.MAX_VALUE - 301:
                view = rightImageView;
                break;
            case Integer.MAX_VALUE:
                view = container;
                break;
            case Integer.MAX_VALUE - 701:
                view=numberView;
                break;
        }
        return view;
    }

    /**
     * Runs inside the constructor, before any subclass constructor body, so only the dividers and
     * the container exist until the subclass calls its init methods.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        container = new RelativeLayout(this.context);

        // Adding in this order puts the top line above the container and the bottom line below it.
        initTopLine();
        addView(container);
        initBottomLine();

        // Five arguments select the varargs setPadding below; id Integer.MAX_VALUE is the
        // container, which gets 13dp of padding on every side.
        setPadding(Integer.MAX_VALUE, 13, 13, 13, 13);


        // 定义高度
        container.setMinimumHeight(dpToPx(48));
        container.setGravity(Gravity.CENTER_VERTICAL);  // 子 view 默认 垂直居中

    }

    protected int dpToPx(float dp) {
        // The float result is truncated: 48dp at density 1.5 gives 72px, and 13dp at 1.5 gives
        // 19.5, so 19px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.context.getResources().getDisplayMetrics());
    }

    /**
     * A 1dp divider, hidden by default and shown through setViewsVisible.
     */
    protected void initBottomLine() {
        bottomLine = new View(getContext());
        bottomLine.setVisibility(GONE);// 默认不显示
        bottomLine.setBackgroundColor(Color.parseColor("#aae0e0e0"));
        addView(bottomLine);
        LinearBuilder builder = LayoutBuilders.linear(context, bottomLine);
        builder.setHeightDp(1);
        builder.apply();
    }



    /**
     * Starts hidden, and setText shows it again; needs the container created in init.
     */
    protected void initDescTextView() {
        descTextView = new TextView(context);
        descTextView.setVisibility(GONE);// 默认不显示
        descTextView.setId(Integer.MAX_VALUE - 201);
        descTextView.setTextSize(12);
        descTextView.setTextColor(Color.parseColor("#e0e0e0"));
        descTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        container.addView(descTextView);

        // 布局
        RelativeBuilder builder = LayoutBuilders.relative(context, descTextView);
        builder.setMarginsDp(0, 3, 3, 3);
        builder.apply();

    }

    /**
     * Hidden until setImageResource or setImageDrawable gives it an image; it is 24dp square and
     * centered vertically.
     */
    protected void initLeftImageView() {
        leftImageView = new ImageView(context);
        leftImageView.setId(Integer.MAX_VALUE - 100);
        leftImageView.setVisibility(GONE);// 默认不显示
        leftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(leftImageView);

        // 配置布局
        RelativeBuilder builder = LayoutBuilders.relative(context, leftImageView);
        builder.centerVertical();
        builder.setSizeDp(24, 24);
        builder.apply();
    }

    public TextView getDescTextView() {
        return descTextView;
    }

    public ImageView getLeftImgView() {
        return leftImageView;
    }

    public TextView getNumberView() {
        return numberView;
    }

    public ImageView getRightImgView() {
        return rightImageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Its layout is placed right of titleView, so titleView must be created first.
     */
    protected void initNumberView() {
        numberView = new TextView(context);
        numberView.setVisibility(GONE);// 默认不显示
        numberView.setId(Integer.MAX_VALUE - 701);
        numberView.setTextSize(9);
        numberView.setTextColor(ContextCompat.getColor(context, R.color.y_text_white));
        numberView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        numberView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.font_regular_bold));
        numberView.setBackground(ContextCompat.getDrawable(context, R.drawable.base_cart_badge));
        numberView.setPadding(1, 1, 1, 1);
        numberView.setGravity(Gravity.CENTER);
        container.addView(numberView);

        // 配置布局
        RelativeBuilder builder = LayoutBuilders.relative(context, numberView);
        builder.rightOf(titleView);
        builder.setSizeDp(20, 20);
        builder.setMarginsDp(3, 3, 3, 3);
        builder.apply();
    }

    protected void initRightImageView() {
        rightImageView = new ImageView(context);
        rightImageView.setId(Integer.MAX_VALUE - 301);
        rightImageView.setVisibility(GONE);// 默认不显示
        rightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(rightImageView);

        // 配置布局
        RelativeBuilder builder = LayoutBuilders.relative(context, rightImageView);
        builder.centerVertical();
        builder.alignParentRight();
        builder.setSizeDp(24, 24);
        builder.apply();

    }

    /**
     * Unlike the other children, the title starts visible and gets no layout rules here;
     * subclasses place it.
     */
    protected void initTitleView() {
        titleView = new TextView(context);
        titleView.setId(Integer.MAX_VALUE - 101);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#757575"));
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        container.addView(titleView);
    }

    protected void initTopLine() {
        topLine = new View(getContext());
        topLine.setVisibility(GONE);// 默认不显示
        topLine.setBackgroundColor(Color.parseColor("#aae0e0e0"));
        addView(topLine);
        LinearBuilder builder = LayoutBuilders.linear(context, topLine);
        builder.setHeightDp(1);
        builder.apply();
    }



    /**
     * 是否完全消失
     */
    protected boolean isGone(View view) {

        // Only GONE counts; an INVISIBLE view still returns false.
        return view.getVisibility() == GONE;
    }


    /**
     * 设置指定的子控件可见性，未指定时为上下分割线
     */
    public T setViewsVisible(boolean visible, int... ids) {
        // With no ids, both divider lines are toggled.
        if (ids.length <= 0) {
            ids = new int[]{Integer.MAX_VALUE - 601, Integer.MAX_VALUE - 501};
        }
        for (int id : ids) {
            View view = getViewById(id);
            if (view != null) view.setVisibility(visible ? VISIBLE : GONE);
        }
        return (T) this;
    }



    /**
     * The title and container are left as they are.
     */
    public T hideAllViews() {
        if (leftImageView != null) leftImageView.setVisibility(GONE);
        if (rightImageView != null) rightImageView.setVisibility(GONE);
        if (descTextView != null) descTextView.setVisibility(GONE);
        if (topLine != null) topLine.setVisibility(GONE);
        if (bottomLine != null) bottomLine.setVisibility(GONE);
        if (numberView != null) numberView.setVisibility(GONE);
        return (T) this;
    }

    public T setImageResource(int id, int resId) {
        ImageView imageView = getImageViewById(id);
        // Setting an image also makes the view visible, since the images start GONE.
        if (imageView != null) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(resId);
        }
        return (T) this;
    }

    public T setImageDrawable(int id, Drawable drawable) {
        ImageView imageView = getImageViewById(id);
        if (imageView != null) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(drawable);
        }
        return (T) this;
    }

    public T setNumber(int count) {
        if (numberView != null) {
            // Up to 99 the count is shown as is, and 150 shows "150+". Zero hides the badge, while
            // any other value, negative ones included, shows it.
            if (count <= 99) {
                numberView.setText("" + count);
            } else {
                numberView.setText(count + "+");
            }
            if(count == 0 ){
                numberView.setVisibility(GONE);
            }else{
                numberView.setVisibility(VISIBLE);
            }

        }
        return (T) this;
    }

    /**
     * Calls with exactly four ints bind to View.setPadding instead, because Java prefers the
     * non-varargs overload; this version needs the id plus one to three values, or all five.
     */
    public T setPadding(int id, int... ints) {
        View view = getViewById(id);
        if (view == null) {
            return (T) this;
        }
        // Missing values default to 0 and all are in dp: setPadding(id, 8) pads 8dp on the left
        // only.
        int left = 0, top = 0, right = 0, bottom = 0;
        if (ints.length > 0) {
            left = ints[0];
        }
        if (ints.length > 1) {
            top = ints[1];
        }
        if (ints.length > 2) {
            right = ints[2];
        }
        if (ints.length > 3) {
            bottom = ints[3];
        }
        view.setPadding(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
        return (T) this;
    }

    /**
     * Showing text also makes the view visible; setTextColor, setGravity2 and setTextSize leave
     * visibility alone.
     */
    public T setText(int id, String text) {
        TextView textView = getTextViewById(id);
        if (textView != null) {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
        return (T) this;
    }

    public T setTextColor(int id, int color) {
        TextView textView = getTextViewById(id);
        if (textView != null) {
            textView.setTextColor(color);
        }
        return (T) this;
    }

    /**
     * Like setText, this makes the view visible.
     */
    public T setTypeface(int id, int resId) {
        TextView view = getTextViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            Typeface typeface = ResourcesCompat.getFont(context, resId);
            view.setTypeface(typeface);
        }
        return (T) this;
    }

    public T setGravity2(int id, int gravity) {
        TextView view = getTextViewById(id);
        if (view != null) {
            view.setGravity(gravity);
        }
        return (T) this;
    }


    public T setTextSize(int id, float size) {
        TextView view = getTextViewById(id);
        if (view != null) {
            view.setTextSize(size);
        }
        return (T) this;
    }

    public T setLetterSpacing(int id, float spacing) {
        TextView view = getTextViewById(id);
        // setLetterSpacing exists from Lollipop on; older versions skip the call.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setLetterSpacing(spacing);
        }
        return (T) this;
    }

}
