/*
 * A settings row that creates all five children up front. When refresh is called, it lays out the
 * title and description around whichever side images are visible. The description sits on the
 * title's line in mode Integer.MAX_VALUE or below it in Integer.MIN_VALUE; mode starts at the
 * former and nothing in this class assigns it.
 */
package wellatra.com.kfashiontiy.widgets.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import app.ui.layout.LayoutBuilders;
import app.ui.layout.RelativeBuilder;

/**
 * 将 view 分为3列
 * 第1列 容纳左图标
 * 第2列 容纳主文本和描述文本
 * 第3列 容纳右图标
 */
public class MoSettingTextView extends AbstractSettingView<MoSettingTextView> {


    // 描述文本的显示方式
    private int mode = Integer.MAX_VALUE;

    public MoSettingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews();
    }

    /**
     * initTitleView must come before initNumberView, whose layout anchors to the right of the
     * title.
     */
    private void initChildViews() {
        initLeftImageView();
        initRightImageView();
        initTitleView();
        initDescTextView();
        initNumberView();
    }


    /**
     * Layout reads visibility at call time, so refresh has to follow any change to image or
     * description visibility.
     */
    private void updateLayout() {
        boolean rightCompletelyGone = isGone(rightImageView);
        boolean leftCompletelyGone = isGone(leftImageView);
        boolean descGone = isGone(descTextView);

        // Margins are in dp: 40 leaves room for a visible image and 13 is used when it is gone, so
        // a left image with no right image gives 40 and 13.
        int marginLeft = 40, marginRight = 40;
        if (leftCompletelyGone) {
            marginLeft = 13;
        }
        if (rightCompletelyGone) {
            marginRight = 13;
        }

        // 布局标题
        RelativeBuilder builder = LayoutBuilders.relative(context, titleView);
        builder.clearRules();
        builder.setMarginsDp(marginLeft, 0, marginRight, 0);

        builder.centerVerticalIf(mode == Integer.MAX_VALUE);
        builder.apply();

        // A hidden description keeps whatever rules it had.
        if (descGone) {
            return;
        }

        // 布局描述
        switch (mode) {
            case Integer.MAX_VALUE: {
                RelativeBuilder descBuilder = LayoutBuilders.relative(context, descTextView);
                descBuilder.clearRules();
                descBuilder.rightOf(titleView);
                // The description sits between the title and the right image, or against the
                // parent's right edge when that image is gone.
                descBuilder.leftOf(rightCompletelyGone ? null : rightImageView);   // rightImageTextView 不显示时，右对齐到父容器
                descBuilder.alignParentRightIf(rightCompletelyGone);
                descBuilder.centerVertical();
                descBuilder.apply();

                setGravity2(Integer.MAX_VALUE - 201, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            break;

            case Integer.MIN_VALUE: {
                RelativeBuilder descBuilder = LayoutBuilders.relative(context, descTextView);
                descBuilder.clearRules();
                descBuilder.below(titleView);
                descBuilder.alignLeft(titleView);
                descBuilder.alignParentRightIf(rightCompletelyGone);
                descBuilder.apply();

                setGravity2(Integer.MAX_VALUE - 201, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            break;
        }

    }


    /**
     * 执行 updateLayout
     */
    public void refresh() {
        updateLayout();
    }


}
