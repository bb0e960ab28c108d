/*
 * Shows the trade group headers of a shopping list and supports reordering them by drag.
 * changeItemPosition moves one header, renumbers every header's rank to its new index and re-sorts
 * the list before telling the RecyclerView about the move.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.shopping.ShoppingListHeader;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.TradeGroupViewHolder;

import java.util.Collections;

public class ShoppingListGroupsRecyclerAdapter extends BaseRecyclerAdapter<ShoppingListHeader> {
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TradeGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_group, parent, false));
    }

    public void changeItemPosition(int oldPosition, int newPosition) {
        ShoppingListHeader header = getItems().get(oldPosition);
        getItems().remove(oldPosition);
        getItems().add(newPosition, header);
        // Change rank of all elements
        for (int i = 0; i < getItems().size(); i++) {
            // Ranks follow the list index after the move. For example, moving index 3 to 0 in
            // [A,B,C,D] gives [D,A,B,C], ranked 0 to 3.
            getItems().get(i).setRank(i);
        }
        // Resort items
        Collections.sort(getItems());
        notifyItemMoved(oldPosition, newPosition);
    }
}
