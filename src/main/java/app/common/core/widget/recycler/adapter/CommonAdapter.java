/*
 * Turns MultiTypeAdapter into a one-layout list. The constructor registers a single delegate that
 * accepts every item, so every row has view type 0, inflates mLayoutId and is filled by the
 * subclass's convert.
 */
package app.common.core.widget.recycler.adapter;

import android.content.Context;

import java.util.List;

import app.common.core.widget.recycler.adapter.base.ItemDelegate;
import app.common.core.widget.recycler.adapter.base.ViewHolder;

/**
 * A list adapter with one row layout; subclasses fill each row in convert.
 */
public abstract class CommonAdapter<T> extends MultiTypeAdapter<T> {
    protected int mLayoutId;

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
        addDelegate(new ItemDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                // Read each time a holder is created, so a later change to mLayoutId affects only
                // rows built afterwards.
                return mLayoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
