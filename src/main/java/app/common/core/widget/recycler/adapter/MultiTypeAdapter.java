/*
 * Routes each row to one ItemDelegate. getItemViewType picks the delegate and returns its index,
 * onCreateViewHolder inflates that delegate's layout, and onBindViewHolder reaches the same
 * delegate through the holder's view type. Delegates are only ever appended, so an index, once
 * given, keeps meaning the same delegate.
 */
package app.common.core.widget.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.core.widget.recycler.adapter.base.ItemDelegate;
import app.common.core.widget.recycler.adapter.base.ViewHolder;

/**
 * A list adapter whose rows come from delegates: the view type of a row is the index of the first
 * delegate, in the order added, that accepts its item.
 */
public class MultiTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();

    public MultiTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiTypeAdapter<T> addDelegate(ItemDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        // Order matters: with a catch-all delegate at index 0 and a specific one at index 1, index
        // 1 is never chosen.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemDelegate accepts the item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // When mContext is null, the parent's context is used both for inflating and for the
        // holder.
        Context context = mContext != null ? mContext : parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false);
        return ViewHolder.createViewHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder's view type is the delegate index from getItemViewType, so binding reaches
        // the delegate that built the row.
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }
}
