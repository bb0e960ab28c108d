/*
 * Shows one recipe ingredient as a single line of text. The wording is produced entirely by
 * Printer.printIngredientUsingOriginalTextIfPossible from the whole item.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.util.Printer;

/**
 * ViewHolder for the ingredients of a recipe.
 */
public class RecipeIngredientViewHolder extends BaseViewHolder<IngredientItem>{

    private TextView mIngredientText;

    public RecipeIngredientViewHolder(View view){
        super(view);
        mIngredientText = view.findViewById(R.id.item_ingredient_text_view);
    }

    @Override
    public void bind(IngredientItem item, int position) {
        // The formatted text is built anew on each bind, so a recycled row never keeps the
        // previous ingredient.
        mIngredientText.setText(Printer.printIngredientUsingOriginalTextIfPossible(item));
    }

}
