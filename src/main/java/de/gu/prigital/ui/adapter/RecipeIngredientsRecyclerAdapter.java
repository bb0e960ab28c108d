/*
 * Lists a recipe's ingredients under group titles. IngredientGroupItem entries get type 0 and the
 * group-title layout, and IngredientItem entries get type 1 and the ingredient layout. The numbers
 * returned by getItemViewType are the cases of onCreateViewHolder, so adding a kind means
 * extending both.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.IngredientGroupItem;
import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.RecipeIngredientGroupViewHolder;
import de.gu.prigital.ui.viewholder.RecipeIngredientViewHolder;

public class RecipeIngredientsRecyclerAdapter extends BaseRecyclerAdapter<AdapterItem> {

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType){
            case 0: return new RecipeIngredientGroupViewHolder(layoutInflater.inflate(R.layout.item_ingredient_group_title, parent, false));
            case 1: return new RecipeIngredientViewHolder(layoutInflater.inflate(R.layout.item_ingredient, parent, false));
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Other item classes get -1, which matches no holder case.
        if (getItems().get(position) instanceof IngredientGroupItem){
            return 0;
        } else if (getItems().get(position) instanceof IngredientItem){
            return 1;
        }

        return -1;
    }
}
