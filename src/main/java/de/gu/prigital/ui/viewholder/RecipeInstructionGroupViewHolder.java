/*
 * Shows the title of a group of recipe instructions. The text view is hidden when the group has no
 * title.
 */
package de.gu.prigital.ui.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.shopping.InstructionGroupItem;

public class RecipeInstructionGroupViewHolder extends BaseViewHolder<InstructionGroupItem> {

    private TextView mText;

    public RecipeInstructionGroupViewHolder(View view) {
        super(view);
        mText = view.findViewById(R.id.item_instruction_text_view);
    }

    @Override
    public void bind(InstructionGroupItem item, int position) {
        // A null or empty title hides the view. Otherwise the text is set and the view made
        // VISIBLE again, since a recycled row may still be hidden from an untitled group.
        if (TextUtils.isEmpty(item.getTitle())) {
            mText.setVisibility(View.GONE);
        } else {
            mText.setText(item.getTitle());
            mText.setVisibility(View.VISIBLE);
        }
    }
}
