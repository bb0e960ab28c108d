/*
 * Shows only group headers so the user can drag them into a new order. update builds the headers
 * from the stored recipes according to mMode: one per recipe in Recipe mode, or one per goods
 * category of marked ingredients in Goods mode. It sorts them by ascending rank, sets the matching
 * title and passes them to the adapter, which also applies drag moves. onResume and setMode both
 * call update, and before onCreateView has run update only stores a param. Recipes are set only
 * through update's param.
 */
package de.gu.prigital.ui.fragments.shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.logic.model.shopping.ShoppingListHeader;
import de.gu.prigital.logic.model.shopping.ShoppingListItem;
import de.gu.prigital.ui.adapter.ShoppingListGroupsRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class SortGroupsFragment extends Fragment {

    /**
     * Decides which headers update builds; Recipe until setMode changes it.
     */
    private ShoppingListItem.Mode mMode = ShoppingListItem.Mode.Recipe;

    private List<RecipeItem> mRecipes;
    private RecyclerView mRecyclerView;
    private ShoppingListGroupsRecyclerAdapter mAdapter;
    /**
     * Holds only headers, so getDragDirs is not restricted and every row can be dragged.
     */
    private ArrayList<ShoppingListHeader> mData;
    private TextView mHeader;

    public SortGroupsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_sort_trade_groups, container, false);

        // Find the views
        mHeader = view.findViewById(R.id.sort_groups_title);

        // Configure RecyclerView
        mRecyclerView = view.findViewById(R.id.sort_groups_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Configure DataSet
        mData = new ArrayList<>(0);
        mAdapter = new ShoppingListGroupsRecyclerAdapter();
        mAdapter.setItems(mData);
        mRecyclerView.setAdapter(mAdapter);

        // Configure drag and swipe actions
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                // The adapter reorders the headers; returning true keeps the drag going from the
                // new position.
                mAdapter.changeItemPosition(fromPos, toPos);
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Swiping is off, so the LEFT flag never triggers onSwiped.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Return
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from the stored recipes and the current mode each time the fragment resumes.
        update(null);
    }

    public void update(Object param) {
        if (param != null) {
            try {
                // A param that is not a List is logged and mRecipes is kept; element types are not
                // checked by the cast.
                mRecipes = (List<RecipeItem>) param;
            } catch (ClassCastException e) {
                Timber.e("initUpdate: class = %s", param.getClass().getSimpleName());
            }
        }

        // mHeader is set in the same onCreateView as mRecyclerView, so this check also guards the
        // title update below.
        if (mRecyclerView != null) {

            // Add the header depending on the mode.
            mData = new ArrayList<>();
            if (mRecipes != null) {
                for (RecipeItem r : mRecipes) {
                    // Goods mode adds one header per goods category of marked ingredients,
                    // deduplicated with equals. Recipe mode adds one header per recipe without
                    // looking at its ingredients.
                    if (mMode == ShoppingListItem.Mode.Goods) {
                        // Add goods category groups
                        final List<IngredientItem> ingredients = r.getShoppingListIngredientSet() == 2
                                ? r.getSecondIngredientsSet() : r.getFirstIngredientsSet();
                        for (IngredientItem i : ingredients) {
                            if (i.getIsInShoppingList()) {
                                ShoppingListHeader item = new ShoppingListHeader(ShoppingListItem.Mode.Goods, i.getGoodsCategoryId(), null);
                                if (!mData.contains(item)) {
                                    mData.add(item);
                                }
                            }
                        }
                    } else {
                        // Recipe mode
                        mData.add(new ShoppingListHeader(ShoppingListItem.Mode.Recipe, r.getId(), null));
                    }
                }
                Collections.sort(mData, new Comparator<ShoppingListHeader>() {
                    @Override
                    public int compare(ShoppingListHeader t0, ShoppingListHeader t1) {
                        // Ascending rank in both modes, so the lowest-ranked group is listed
                        // first.
                        return Double.compare(t0.getRank(), t1.getRank());
                    }
                });
            }

            // Set Title
            mHeader.setText(mMode == ShoppingListItem.Mode.Recipe
                    ? R.string.shopping_list_sort_groups_recipes
                    : R.string.shopping_list_sort_groups);
            mAdapter.setItems(mData);
        }
    }

    /**
     * Rebuilds at once if the view exists; before that the mode is only stored and onResume
     * applies it.
     */
    public void setMode(ShoppingListItem.Mode mode) {
        mMode = mode;
        update(null);
    }
}
