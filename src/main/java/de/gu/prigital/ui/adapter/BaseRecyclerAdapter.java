/*
 * Generic base for the app's RecyclerView adapters. It holds the list of AdapterItem elements,
 * reports its size, binds each row through BaseViewHolder.bind and attaches one shared click
 * listener to each bound row. Subclasses supply onCreateViewHolder and, for mixed lists,
 * getItemViewType, while setItems replaces the whole list and redraws every row.
 */
package de.gu.prigital.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.gu.prigital.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T extends AdapterItem> extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<T> mItems = new ArrayList<>();
    private OnItemClickListener<T> mItemClickListener;

    /**
     * A null list is ignored, so the previous items stay shown. The given list is stored by
     * reference, so later changes the caller makes to it show up here.
     */
    public void setItems(List<T> items) {
        if (items != null) {
            mItems = items;
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public List<T> getItems() {
        return mItems;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Null entries are neither bound nor given a click listener.
        T item = mItems.get(position);
        if (item != null) {
            setClickListenerToHolder(holder, item);
            holder.bind(item, position);
        }
    }

    private void setClickListenerToHolder(BaseViewHolder holder, final T item) {
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up with indexOf when the click happens, so it follows
                    // later inserts and removals; for equal items it reports the first match.
                    mItemClickListener.onItemClicked(item, mItems.indexOf(item));
                }
            });
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClicked(T item, int position);
    }
}
