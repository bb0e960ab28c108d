/*
 * Shows one merged ingredient of a shopping list with a checkbox whose state is stored in the
 * item. The holder accepts any shopping list item but binds only merged ingredients; other types
 * are logged and skipped.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.shopping.ShoppingListItem;
import de.gu.prigital.logic.model.shopping.ShoppingListMergedIngredient;

import timber.log.Timber;

public class ShoppingListItemViewHolder extends BaseViewHolder<ShoppingListItem> {

    private TextView mTextView;
    private CheckBox mCheckBox;

    public ShoppingListItemViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.item_shopping_list_title);
        mCheckBox = itemView.findViewById(R.id.item_shopping_list_checkbox);
    }

    @Override
    public void bind(ShoppingListItem item, int position) {
        // On any other item type, bind returns after logging and leaves the views as they were.
        if (!(item instanceof ShoppingListMergedIngredient)) {
            Timber.e("%s not instance of %s", item.getClass().getSimpleName(), ShoppingListMergedIngredient
                    .class.getSimpleName());
            return;
        }
        final ShoppingListMergedIngredient ingredientItem = ((ShoppingListMergedIngredient) item);

        mTextView.setText(ingredientItem.getTitle());
        // The listener is replaced before setChecked is called. In the other order, setChecked
        // could fire the old listener and change the checked state of the item bound earlier to
        // this recycled row.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ingredientItem.setChecked(b);
            }
        });
        // Because the new listener is already attached, this call may fire it, which writes the
        // item's own value back into it.
        mCheckBox.setChecked(ingredientItem.isChecked());
    }
}
