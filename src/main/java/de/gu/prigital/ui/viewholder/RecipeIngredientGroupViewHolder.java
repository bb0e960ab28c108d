/*
 * Shows the heading of an ingredient group in a recipe as one line of text, replaced from the
 * item's title on each bind.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.IngredientGroupItem;

public class RecipeIngredientGroupViewHolder extends BaseViewHolder<IngredientGroupItem>{

    private TextView mText;

    public RecipeIngredientGroupViewHolder(View view){
        super(view);
        mText = view.findViewById(R.id.item_ingredient_text_view);
    }

    @Override
    public void bind(IngredientGroupItem item, int position) {
        mText.setText(item.getTitle());
    }
}
