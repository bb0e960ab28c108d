/*
 * Provides the shared list screen for the shopping-list views. onCreateView inflates the layout
 * and sets up a vertical RecyclerView with an empty row list and an adapter built for the
 * subclass's mode. It also attaches drag-to-reorder handling that forwards each move to the
 * adapter. Each onResume calls initUpdate(null), through which the subclass rebuilds the rows from
 * mRecipes. Subclasses supply getMode and the initUpdate body, and they share mRecyclerView,
 * mAdapter and mData with the drag callback.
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

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.logic.model.shopping.ShoppingListItem;
import de.gu.prigital.ui.adapter.ShoppingListRecyclerAdapter;
import de.gu.prigital.ui.fragments.IUpdateableFragment;
import de.gu.prigital.ui.viewholder.ShoppingListHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ShoppingListBaseFragment extends Fragment implements IUpdateableFragment {

    /**
     * Recipes to show; set by the subclasses' newInstance or by initUpdate, and read on every
     * rebuild.
     */
    protected List<RecipeItem> mRecipes;
    protected RecyclerView mRecyclerView;
    protected ShoppingListRecyclerAdapter mAdapter;
    /**
     * Rows currently handed to the adapter; empty here and replaced by the subclass on each
     * rebuild.
     */
    protected ArrayList<ShoppingListItem> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_shopping_list, container, false);

        // Find Views
        mRecyclerView = view.findViewById(R.id.shopping_list_recycler_view);

        // Configure recyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Configure DataSet
        mData = new ArrayList<>(0);
        // Rows start empty; initUpdate fills them once the fragment resumes.
        mAdapter = new ShoppingListRecyclerAdapter(getMode());
        mAdapter.setItems(mData);
        mRecyclerView.setAdapter(mAdapter);

        // Configure drag and swipe actions
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                // The adapter reorders its rows; returning true tells ItemTouchHelper the move
                // happened, so dragging continues from the new position.
                mAdapter.changeItemPosition(fromPos, toPos);
                return true;
            }

            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Headers cannot be dragged
                if (viewHolder instanceof ShoppingListHeaderViewHolder) {
                    // Zero drag directions keeps header rows in place; all other rows get the UP
                    // and DOWN flags given to this callback.
                    return 0;
                } else {
                    return super.getDragDirs(recyclerView, viewHolder);
                }
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Swiping is off, so the LEFT swipe flag never fires and onSwiped has nothing to
                // handle.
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
        // A null param keeps mRecipes as it is, so each resume rebuilds the rows from the recipes
        // already held. onResume follows onCreateView, so the subclass's view check passes here.
        initUpdate(null);
    }

    protected abstract ShoppingListItem.Mode getMode();

}
