/*
 * Supplies the load-more row for HeaderFooterWrapperAdapter. The row is an inflated
 * base_loading_more layout whose title text and progress bar follow the load state. Clicking it
 * retries loading, and its threshold is one inner item.
 */
package wellatra.com.kfashiontiy.widgets.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlenor.fawholesale.R;

import app.common.base.widget.click.AvoidRepeatClickListener;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * LoadMore 项目，使用 Material 进度条
 */
public class LoadMoreWrapperAdapter extends HeaderFooterWrapperAdapter {

    public LoadMoreWrapperAdapter(Context context, RecyclerView.Adapter adapter, boolean loadMoreEnabled) {
        super(context, adapter, loadMoreEnabled);
        // initViews must run after the super constructor, which is where footerView is created;
        // footerView stays null when loading more is disabled.
        initViews();
    }

    TextView titleView;
    MaterialProgressBar progressBar;

    private void initViews() {

        if (footerView != null) {
            footerView.setOnClickListener(new AvoidRepeatClickListener() {

                @Override
                public void onAvoidRepeatClick(View view) {
                    // loadMore still refuses while loading or after no-more, so a tap retries only
                    // after an error or from the idle states.
                    loadMore();
                }
            });
            titleView = (TextView) footerView.findViewById(R.id.base_loadmore_title);
            progressBar = (MaterialProgressBar) footerView.findViewById(R.id.base_loadmore_progress);
        }
    }

    @Override
    protected View createLoadMoreView() {
        // Inflating with a null root leaves the view without LayoutParams, which the wrapper adds
        // when it builds the holder.
        return LayoutInflater.from(context).inflate(R.layout.base_loading_more, null);
    }

    @Override
    protected void updateLoadMoreState(int state) {

        switch (state) {
            case 200: // 加载中
                titleView.setText(context.getText(R.string.y_loading));
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 300: // 没有更多

                titleView.setText(context.getString(R.string.y_no_more));
                progressBar.setVisibility(View.GONE);
                break;
            case 500: // 加载错误

                titleView.setText(context.getText(R.string.y_load_error));
                progressBar.setVisibility(View.GONE);
                break;
            // Covers 100 and the initial 400, which both offer to load more.
            default:

                titleView.setText(context.getText(R.string.y_load_more));
                progressBar.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 返回 1，原项目数达到该值时显示分页 view
     */
    @Override
    protected int getLoadMoreSpanSize() {
        return 1;
    }

}
