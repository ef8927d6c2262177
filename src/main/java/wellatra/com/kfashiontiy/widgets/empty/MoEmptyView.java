/*
 * Placeholder view for empty or error states. It inflates a layout with an image, title, message,
 * action button and progress bar, and stays hidden until shown. Setters for the image, title,
 * message and action fill the child view and raise a matching flag; the other setters only style
 * it. show makes visible only the parts whose flags are set, hides the progress bar and fades the
 * view in. hide clears the flags, so content must be set again before the next show.
 */
package wellatra.com.kfashiontiy.widgets.empty;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixlenor.fawholesale.R;

import app.common.base.widget.click.AvoidRepeatClickListener;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MoEmptyView extends RelativeLayout {
    private Context context;
    private RelativeLayout container;
    private MaterialProgressBar progressBar;
    private ImageView imageView;
    private TextView titleText;
    private TextView msgText;
    private Button actionButton;

    /**
     * These flags record which parts got content since the last reset. Only show reads them, and
     * only setImage, setTitle, setMsg and setAction set them.
     */
    private boolean hasImage = false;
    private boolean hasTitle = false;
    private boolean hasMsg = false;
    private boolean hasAction = false;

    public MoEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        // Inflated without a parent, so the root layout params in the XML are not applied; the
        // match-parent params given to addView decide its size.
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mo_widget_emptyview, null);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout parent = (LinearLayout) container.findViewById(R.id.mo_empty_parent);
        titleText = (TextView) container.findViewById(R.id.mo_empty_title);
        msgText = (TextView) container.findViewById(R.id.mo_empty_msg);
        imageView = (ImageView) container.findViewById(R.id.mo_empty_img);
        actionButton = (Button) container.findViewById(R.id.mo_empty_action);
        progressBar = (MaterialProgressBar) container.findViewById(R.id.mo_empty_progress);

        // Starts hidden, so nothing appears until show is called.
        setVisibility(View.GONE);

        resetState();
    }

    int dpToPx(final int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public void hide() {
        setVisibility(View.GONE);
        // Because the flags are cleared here, calling show again without the setters shows no
        // image, title, message or action.
        resetState();
    }

    /**
     * Only the flags are cleared; the text, drawable and click listener set earlier stay on the
     * child views.
     */
    public MoEmptyView resetState() {
        hasAction = false;
        hasImage = false;
        hasMsg = false;
        hasTitle = false;
        return this;
    }

    public MoEmptyView setAction(String title, AvoidRepeatClickListener click) {
        hasAction = true;
        actionButton.setText(title);
        // The listener stays on the button after resetState; only the button's visibility follows
        // hasAction.
        actionButton.setOnClickListener(click);
        return this;
    }

    public MoEmptyView setActionBackgroundColor(int color) {
        actionButton.setBackgroundColor(color);
        return this;
    }

    public MoEmptyView setActionPadding(int left, int top, int right, int bottom) {
        actionButton.setPadding(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
        return this;
    }

    public Button getActionBtn() {
        return actionButton;
    }

    public ImageView getImgView() {
        return imageView;
    }

    public TextView getMsgTextView() {
        return msgText;
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public MoEmptyView setActionTextColor(int color) {
        actionButton.setTextColor(color);
        return this;
    }

    public MoEmptyView setActionTypeface(int type) {
        // type is a font resource id that ResourcesCompat resolves, not a Typeface style constant.
        Typeface typeface = ResourcesCompat.getFont(context, type);
        actionButton.setTypeface(typeface);
        return this;
    }

    public MoEmptyView setActionTextSize(int size) {
        actionButton.setTextSize(size);
        return this;
    }

    public MoEmptyView setContainerBackgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public MoEmptyView setImage(Drawable img) {
        hasImage = true;

        imageView.setImageDrawable(img);
        return this;
    }

    public MoEmptyView setMsg(String msg) {
        hasMsg = true;
        msgText.setText(msg);
        return this;
    }

    public MoEmptyView setMsgTextColor(int color) {
        msgText.setTextColor(color);
        return this;
    }

    public MoEmptyView setMsgTypeface(int typeFaceRes) {
        Typeface typeface = ResourcesCompat.getFont(context, typeFaceRes);
        msgText.setTypeface(typeface);
        return this;
    }

    public MoEmptyView setMsgTextSize(int size) {
        msgText.setTextSize(size);
        return this;
    }

    /**
     * Api Level 大于等于21时该方法才有效
     */
    public MoEmptyView setMsgLetterSpacing (float letterSpacing){
        if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
            msgText.setLetterSpacing(letterSpacing);
        }
        return this;
    }

    public MoEmptyView setTitle(String title) {
        hasTitle = true;

        titleText.setText(title);
        return this;
    }

    /**
     * 设置标题颜色
     */
    public MoEmptyView setTitleTextColor(int color){
        titleText.setTextColor(color);
        return this;
    }

    public MoEmptyView setTitleTypeface(int typeface){
        Typeface typeface2 = ResourcesCompat.getFont(context, typeface);
        titleText.setTypeface(typeface2);
        return this;
    }

    /**
     * 设置标题文字大小
     */
    public MoEmptyView setTitleTextSize(int size){
        titleText.setTextSize(size);
        return this;
    }

    /**
     * Api Level 大于等于21时该方法才有效
     */
    public MoEmptyView setTitleLetterSpacing(float letterSpacing){
        if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
            titleText.setLetterSpacing(letterSpacing);
        }
        return this;
    }


    public void showDefault() {
        show(0);
    }

    public void show(int animation) {
        // The progress bar is hidden each time show runs.
        progressBar.setVisibility(View.GONE);

        imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        titleText.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        msgText.setVisibility(hasMsg ? View.VISIBLE : View.GONE);

        actionButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);

        // The view starts at alpha 0.1 and the animator takes alpha to 1. With a single target
        // value, ObjectAnimator reads the current alpha as its start, so the view fades in over
        // the default duration.
        setAlpha(0.1f);
        setVisibility(View.VISIBLE);

        ObjectAnimator.ofFloat(this, "alpha", 1f).start();
    }
}
