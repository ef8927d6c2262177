/*
 * Wraps an inner RecyclerView adapter so its items sit between fixed header views and footer
 * views, with an optional load-more row last. A wrapper position maps to an inner position by
 * subtracting the header count. Headers and the load-more row get reserved view types, so
 * onCreateViewHolder and the grid span lookup can tell them apart. Loads are started by the scroll
 * listener or by binding the load-more row; loadMore checks loadState, and subclasses supply the
 * row's view, its threshold and how each state is shown.
 */
package wellatra.com.kfashiontiy.widgets.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.core.widget.recycler.adapter.utils.WrapperUtils;
import app.common.core.widget.recycler.adapter.base.ViewHolder;

/**
 * RecyclerView 包装器，支持 header、footer 及分页 view，支持对GridLayoutManager的智能适配.
 */
public abstract class HeaderFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String tag = "MoRecyclerWrapper";
    /**
     * 分页状态监听器
     */
    protected OnLoadMoreListener loadMoreListener;
    /**
     * 要操作的 RecyclerAdapter
     */
    protected RecyclerView.Adapter adapter;
    protected Context context;
    /**
     * header views
     */
    private final SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    /**
     * footer views
     */
    private final SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    /**
     * 分页 footer view
     */
    protected View footerView;
    /**
     * 原项目数达到该值时才显示分页 view
     */
    protected int loadMoreThreshold = 10;
    /**
     * 是否有底部按钮
     */
    private boolean loadMoreEnabled = true;
    /**
     * 当前状态（200 加载中，300 没有更多，500 加载错误），默认 400
     */
    protected int loadState = 400;

    /**
     * Set true just before the scroll listener calls loadMore, and loadMore sets it back to false
     * at its start.
     */
    private Boolean isLoading = false;
    /**
     * 构造方法
     *
     * @param context         上下文
     * @param adapter         要操作的 RecyclerAdapter
     * @param loadMoreEnabled 是否有分页
     */
    public HeaderFooterWrapperAdapter(Context context, RecyclerView.Adapter adapter, boolean loadMoreEnabled) {
        // init calls the abstract createLoadMoreView and getLoadMoreSpanSize from this
        // constructor, so subclass versions run before the subclass's own fields and constructor
        // body are set; the threshold ends up as whatever getLoadMoreSpanSize returns.
        init(context, adapter, loadMoreEnabled);
    }

    /**
     * 确保 LayoutParams 的存在.
     *
     * @param view The view to ensure LayoutParams
     * @return the view.
     */
    private View ensureLayoutParams(View view) {
        // Views created without a parent, such as one inflated with a null root, have no
        // LayoutParams; this fills in full width and wrap-content height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            );
        }
        return view;
    }

    /**
     * 如果 footerView 不为空，且原项目总数大于等于 threshold 值才会显示.
     */
    private boolean shouldShowLoadMore() {
        // Example: with threshold 10 and 9 inner items the row is hidden and getItemCount leaves
        // it out; at 10 items it appears.
        return null != footerView && adapter.getItemCount() >= loadMoreThreshold;
    }

    /**
     * 确保参数被初始化.
     */
    private void init(Context context, RecyclerView.Adapter adapter, boolean loadMoreEnabled) {
        this.context = context;
        this.adapter = adapter;
        this.loadMoreEnabled = loadMoreEnabled;
        footerView = loadMoreEnabled ? createLoadMoreView() : null;
        loadMoreThreshold = getLoadMoreSpanSize();
    }

    private boolean isFooterViewPosition(int position) {
        // Footers follow all header and inner positions, and the load-more slot after them is
        // excluded. Example: 2 headers, 5 items and 1 footer put the footer at 7 and load-more at
        // 8.
        return position >= headerViews.size() + adapter.getItemCount() && !isLoadMorePosition(position);
    }

    private boolean isHeaderViewPosition(int position) {
        return position < headerViews.size();
    }

    private boolean isLoadMorePosition(int position) {
        return shouldShowLoadMore() && position >= adapter.getItemCount() + headerViews.size() + footerViews.size();
    }


    /**
     * 滚动监听器
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                // canScrollVertically(1) being false means the list has reached its bottom, so a
                // load is asked for without the distance check.
                if (!recyclerView.canScrollVertically(1)) {

                    loadMore();

                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    // Requires a LinearLayoutManager or a subclass such as GridLayoutManager;
                    // other managers skip this check.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // Items left below the visible window: total 30, 8 visible and first visible
                    // 15 give 30 - 8 - 15 = 7, under 10, so a load starts. Repeat starts are held
                    // back by loadState, which loadMore keeps at 200 until a state setter changes
                    // it.
                    if ((totalItemCount - visibleItemCount - pastVisibleItems) < 10) { // Threshold
                        if (!isLoading) {
                            isLoading = true;
                            loadMore();
                        }
                    }
                }
            }
        }
    };

    /**
     * 将滚动监听器添加到 RecyclerView 中.
     *
     * @param recyclerView The RecyclerView to add ScrollListener.
     */
    private void addScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 如果处于交错 LayoutManager 中，将视图设置为完全跨度.
     *
     * @param holder The RecyclerView#ViewHolder which hold the LoadMore View
     */
    private void setStaggeredFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only StaggeredGridLayoutManager params carry a full-span flag; other layouts are left as
        // they are.
        if (null != lp && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    /**
     * 添加一个视图作为 header view。将被添加到当前 header views 的尾部.
     */
    public HeaderFooterWrapperAdapter addHeaderView(View view) {
        int nextKey;
        // Keys run 100000, 100001 and so on in insertion order, and each key doubles as that
        // header's view type, so keyAt(position) in getItemViewType returns it.
        nextKey = headerViews.size() + 100000;
        headerViews.put(nextKey, view);
        return this;
    }

    /**
     * 清空底部布局
     */
    public HeaderFooterWrapperAdapter clearFooterViews() {
        footerViews.clear();
        return this;
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 items, no footers and a shown load-more row give 2 + 5 + 0 + 1 =
        // 8.
        return adapter.getItemCount() + (shouldShowLoadMore() ? 1 : 0) + headerViews.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            // A fixed type that onCreateViewHolder matches to the load-more view.
            return Integer.MAX_VALUE - 2; // 分页 view 的类型
        }
        if (isHeaderViewPosition(position)) {
            return headerViews.keyAt(position);
        }
        if (isFooterViewPosition(position)) {
            // Footer types are looked up by the index inside the footer block, past the headers
            // and inner items.
            return footerViews.keyAt(position - headerViews.size() - adapter.getItemCount());
        }

        // Inner items get the inner adapter's own types at the shifted position; with 2 headers,
        // wrapper position 4 is inner position 2.
        return adapter.getItemViewType(position - headerViews.size());
    }

    /**
     * 将分页状态重置为 100，可再次加载
     *
     * @return HeaderFooterWrapperAdapter
     */
    public HeaderFooterWrapperAdapter hideLoadMore() {
        // 100 falls outside the 200 and 300 states that loadMore refuses, so loading is allowed
        // again.
        loadState = 100;
        updateLoadMoreState(100);
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        addScrollListener(recyclerView);
        // With a GridLayoutManager, headers, footers and the load-more row take the full span
        // count; inner items keep the previous lookup's size, or 1 when there was none.
        WrapperUtils.onAttachedToRecyclerView(adapter, recyclerView, new WrapperUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldSpanSizeLookup, int position) {
                if (isLoadMorePosition(position)) {
                    return layoutManager.getSpanCount();
                }
                int adapterType = getItemViewType(position);
                if (null != headerViews.get(adapterType)) {
                    return layoutManager.getSpanCount();
                }
                if (null != footerViews.get(adapterType)) {
                    return layoutManager.getSpanCount();
                }
                return oldSpanSizeLookup != null ? oldSpanSizeLookup.getSpanSize(position) : 1;
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (isLoadMorePosition(position)) {
            if (null != loadMoreListener) {
                // Binding the load-more row, which happens as it comes into view, starts a load
                // when a listener is set.
                loadMore();
            }
        } else if (isHeaderViewPosition(position) || isFooterViewPosition(position)) {
        } else {
            // Only inner items are bound, at their shifted position; header and footer views are
            // shown as they were given.
            adapter.onBindViewHolder(holder, position - headerViews.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The load-more view, headers and footers become the holder's item view directly, each
        // matched by its reserved type.
        if (viewType == Integer.MAX_VALUE - 2
                && null != footerView) {
            footerView = ensureLayoutParams(footerView);
            return ViewHolder.createViewHolder(parent.getContext(), footerView);
        }
        if (null != headerViews.get(viewType)) {
            View headerView = headerViews.get(viewType);
            headerView = ensureLayoutParams(headerView);
            return ViewHolder.createViewHolder(parent.getContext(), headerView);
        }
        if (null != footerViews.get(viewType)) {
            View footerView = footerViews.get(viewType);
            footerView = ensureLayoutParams(footerView);
            return ViewHolder.createViewHolder(parent.getContext(), footerView);
        }
        // Any other type belongs to the inner adapter, which creates its own holder.
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removes the listener added on attach, so a detached list no longer triggers loads.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        adapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
         String msg= "position " + position;

        if (isLoadMorePosition(position)) {
            setStaggeredFullSpan(holder);
        }
        if (isHeaderViewPosition(position) || isFooterViewPosition(position)) {
            WrapperUtils.setFullSpan(holder);
        }
    }

    /**
     * 显示加载错误
     *
     * @return HeaderFooterWrapperAdapter
     */
    public HeaderFooterWrapperAdapter showLoadError() {
        loadState = 500;
        updateLoadMoreState(500);
        return this;
    }

    /**
     * 显示没有更多了
     *
     * @return HeaderFooterWrapperAdapter
     */
    public HeaderFooterWrapperAdapter showNoMore() {
        loadState = 300;
        updateLoadMoreState(300);
        return this;
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        // Clearing isLoading first means it is false after every call, whether or not a load
        // starts.
        isLoading = false;
        // 加载中或没有更多时不再加载
        if (null == loadMoreListener || loadState == 200 ||
                loadState == 300) {
            return;
        }
        // Any other state (100, the default 400, 500) proceeds when a loadMoreListener is set.
        loadState = 200;
        updateLoadMoreState(200);
        // The listener runs after the state is 200, so a call back into loadMore from inside it
        // returns at once.
        loadMoreListener.onLoadMore();
    }

    /**
     * Called from the constructor; a null result hides the load-more row, as does loadMoreEnabled
     * being false.
     */
    protected abstract View createLoadMoreView();

    /**
     * Its result becomes loadMoreThreshold, the inner item count at which the row appears.
     */
    protected abstract int getLoadMoreSpanSize();

    /**
     * Receives 100, 200, 300 or 500 from the state methods and from loadMore.
     */
    protected abstract void updateLoadMoreState(int state);

    public HeaderFooterWrapperAdapter setOnLoadMoreListener(OnLoadMoreListener listener) {
        // A null listener is ignored, so once a listener is set it cannot be cleared this way.
        if (null != listener) {
            loadMoreListener = listener;
        }
        return this;
    }

    public interface OnLoadMoreListener {
        /**
         * 需要加载更多时调用此方法.
         */
        void onLoadMore();
    }
}
