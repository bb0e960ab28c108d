/*
 * Base for view holders that fill a recycled row from one adapter item of type T: subclasses look
 * up their views once and implement bind.
 */
package de.gu.prigital.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.gu.prigital.ui.adapter.AdapterItem;

public abstract class BaseViewHolder<T extends AdapterItem> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);
}
