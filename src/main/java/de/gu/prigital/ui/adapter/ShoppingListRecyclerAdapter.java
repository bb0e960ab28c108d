/*
 * Shows a shopping list of headers and merged ingredient entries and lets the user reorder entries
 * by drag. The Mode given at construction is fixed for the adapter's life and is handed to
 * ShoppingListItem.isMovable, which decides whether a drag from one position onto another is
 * allowed. An allowed move shifts the item, renumbers all ranks by list index and re-sorts before
 * the move is reported; a refused move leaves both list and view unchanged.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.shopping.ShoppingListHeader;
import de.gu.prigital.logic.model.shopping.ShoppingListItem;
import de.gu.prigital.logic.model.shopping.ShoppingListMergedIngredient;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.ShoppingListHeaderViewHolder;
import de.gu.prigital.ui.viewholder.ShoppingListItemViewHolder;

import java.util.Collections;

public class ShoppingListRecyclerAdapter extends BaseRecyclerAdapter<ShoppingListItem> {
    private ShoppingListItem.Mode mMode;

    public ShoppingListRecyclerAdapter(ShoppingListItem.Mode mode) {
        // A null mode is rejected up front, because every changeItemPosition call passes it to
        // isMovable.
        if (mode == null) {
            throw new IllegalArgumentException(ShoppingListItem.Mode.class.getSimpleName() + " may not be null!");
        }
        mMode = mode;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new ShoppingListHeaderViewHolder(inflater.inflate(R.layout.item_shopping_list_header, parent, false));
            case 1:
                return new ShoppingListItemViewHolder(inflater.inflate(R.layout.item_shopping_list_item, parent, false));
        }

        return null;
    }

    public void changeItemPosition(int oldPosition, int newPosition) {
        // The target is read before anything moves, so isMovable sees the item that currently sits
        // at the drop position.
        ShoppingListItem targetItem = getItems().get(newPosition);
        ShoppingListItem currentItem = getItems().get(oldPosition);
        if (currentItem.isMovable(oldPosition, newPosition, targetItem, mMode)) {
            // Change position of item
            getItems().remove(oldPosition);
            getItems().add(newPosition, currentItem);
            // Change rank of all elements
            for (int i = 0; i < getItems().size(); i++) {
                // For example, moving index 2 to 0 in [H,A,B] gives [B,H,A], ranked 0 to 2.
                getItems().get(i).setRank(i);
            }
            // Resort items
            Collections.sort(getItems());
            notifyItemMoved(oldPosition, newPosition);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only ShoppingListMergedIngredient counts as a row item; any other ShoppingListItem class
        // gets -1.
        if (getItems().get(position) instanceof ShoppingListHeader) {
            return 0;
        } else if (getItems().get(position) instanceof ShoppingListMergedIngredient) {
            return 1;
        }

        return -1;
    }
}
