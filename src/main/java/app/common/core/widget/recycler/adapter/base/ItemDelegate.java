package app.common.core.widget.recycler.adapter.base;

/**
 * One row type of a MultiTypeAdapter: its layout, which items it shows, and how it fills a row.
 */
public interface ItemDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
