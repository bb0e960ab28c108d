/*
 * Shows the title of a trade group header in a shopping list as one text view, replaced on each
 * bind.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.shopping.ShoppingListHeader;

public class TradeGroupViewHolder extends BaseViewHolder<ShoppingListHeader> {

    private TextView mTextView;

    public TradeGroupViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.item_trade_group_title);
    }

    @Override
    public void bind(ShoppingListHeader item, int position) {
        mTextView.setText(item.getTitle());
    }
}
