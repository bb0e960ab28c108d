/*
 * Shows a section header of a shopping list with a divider, an optional title and, in Recipe mode,
 * a checkbox that writes its state into the header. The holder accepts any shopping list item but
 * binds only headers; other types are logged and skipped.
 */
package de.gu.prigital.ui.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.shopping.ShoppingListHeader;
import de.gu.prigital.logic.model.shopping.ShoppingListItem;

import timber.log.Timber;

public class ShoppingListHeaderViewHolder extends BaseViewHolder<ShoppingListItem> {

    private TextView mTextView;
    private View mDivider;
    private CheckBox mCheckBox;

    public ShoppingListHeaderViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.item_shopping_list_section_title);
        mDivider = itemView.findViewById(R.id.item_shopping_list_section_divider);
        mCheckBox = itemView.findViewById(R.id.item_shopping_list_checkbox);
    }

    @Override
    public void bind(ShoppingListItem item, int position) {
        // On a non-header item, bind returns after logging, leaving the views as the previous bind
        // set them.
        if (!(item instanceof ShoppingListHeader)) {
            Timber.e("%s not instance of %s", item.getClass().getSimpleName(), ShoppingListHeader.class.getSimpleName());
            return;
        }
        ShoppingListHeader header = ((ShoppingListHeader) item);

        // The divider is hidden only for the first row (position 0), so the list does not start
        // with a line.
        if (position == 0) {
            mDivider.setVisibility(View.GONE);
        } else {
            mDivider.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(header.getTitle())) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(header.getTitle());
        }

        // The checkbox appears only when the header's mode is Recipe; in every other mode it is
        // hidden.
        if (header.getMode() == ShoppingListItem.Mode.Recipe) {
            mCheckBox.setChecked(header.isChecked());
            // The click listener is set again on each bind and captures this header, so a click
            // updates the section now shown. setChecked above does not trigger a click listener,
            // so binding writes nothing back.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null && view instanceof CheckBox) {
                        header.setChecked(((CheckBox) view).isChecked());
                    }
                }
            });
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }
    }
}
