/*
 * Shows BookItem entries with a single row type: every row inflates the item_book layout into a
 * BookViewHolder, while storing, binding and click handling come from BaseRecyclerAdapter.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.BookItem;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.BookViewHolder;

public class BooksRecyclerAdapter extends BaseRecyclerAdapter<BookItem> {

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false);
        return new BookViewHolder(v);
    }
}
