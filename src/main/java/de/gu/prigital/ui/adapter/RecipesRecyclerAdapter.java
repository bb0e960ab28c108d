/*
 * Drives the recipe overview list, which mixes local recipes, banners, an online-search divider
 * and online recipes; each class maps to a view type and a holder. Edit mode shows checkboxes on
 * local recipes, and selected or all local recipes can be hidden through the recipe DAO. For
 * online search, the divider is appended at the end, online results are appended behind it with
 * addItems, and removeOnlineSearchPart takes only the divider out again.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.logic.model.OnlineSearchDividerItem;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.logic.model.ad.BannerItem;
import de.gu.prigital.logic.model.shopping.OnlineRecipeItem;
import de.gu.prigital.ui.viewholder.BannerViewHolder;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.OnlineRecipeOverviewViewHolder;
import de.gu.prigital.ui.viewholder.OnlineSearchDividerViewHolder;
import de.gu.prigital.ui.viewholder.RecipeOverviewViewHolder;

import java.util.List;

public class RecipesRecyclerAdapter extends BaseRecyclerAdapter<AdapterItem> {
    /**
     * This is a single divider instance, created lazily by addOnlineSearchDivider and reused for
     * later searches; the show methods do nothing until it exists.
     */
    private OnlineSearchDividerItem mOnlineSearchDivider;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View v = inflater.inflate(R.layout.item_recipes_overview, parent, false);
                return new RecipeOverviewViewHolder(v);
            case 1:
                return new BannerViewHolder(inflater.inflate(R.layout.item_banner, parent, false));
            case 2:
                return new OnlineSearchDividerViewHolder(inflater.inflate(R.layout.item_recipes_online_search_divider, parent, false));
            case 3:
                // Online recipes reuse the local recipe overview layout but get their own holder.
                return new OnlineRecipeOverviewViewHolder(inflater.inflate(R.layout.item_recipes_overview, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItems().get(position) instanceof RecipeItem) {
            return 0;
        } else if (getItems().get(position) instanceof BannerItem) {
            return 1;
        } else if (getItems().get(position) instanceof OnlineSearchDividerItem) {
            return 2;
        } else if (getItems().get(position) instanceof OnlineRecipeItem) {
            return 3;
        }

        return -1;
    }

    /**
     * Only RecipeItem rows get the checkbox flag; banners, the divider and online recipes are left
     * as they are, yet the whole list is redrawn.
     */
    public void switchEditMode(boolean isEditMode) {
        for (AdapterItem item : mItems) {
            if (item instanceof RecipeItem) {
                ((RecipeItem) item).setCheckboxVisible(isEditMode);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * This is a soft delete: each checked recipe is marked invisible and written back through the
     * DAO. The items stay in mItems, and no notify call is made here.
     */
    public void deleteSelectedItems() {
        for (AdapterItem item : mItems) {
            if (item instanceof RecipeItem) {
                RecipeItem recipeItem = (RecipeItem) item;
                if (recipeItem.isCheckBoxChecked()) {
                    recipeItem.getRecipe().setVisible(false);
                    PrigitalApplication.getDaoSession().getRecipeDao().update(recipeItem.getRecipe());
                }
            }
        }
    }

    /**
     * This is the same soft delete as deleteSelectedItems, but it applies to every local recipe
     * regardless of its checkbox.
     */
    public void deleteAllItems() {
        for (AdapterItem item : mItems) {
            if (item instanceof RecipeItem) {
                RecipeItem recipeItem = (RecipeItem) item;
                recipeItem.getRecipe().setVisible(false);
                PrigitalApplication.getDaoSession().getRecipeDao().update(recipeItem.getRecipe());
            }
        }
    }

    public void addOnlineSearchDivider() {
        if (mOnlineSearchDivider == null) {
            mOnlineSearchDivider = new OnlineSearchDividerItem();
        }
        mOnlineSearchDivider.setButtonVisible(true);
        // No membership check is made, so each call appends the divider to the end of the list
        // again.
        mItems.add(mOnlineSearchDivider);
        notifyItemInserted(mItems.size() - 1);
    }

    public void removeOnlineSearchPart() {
        if (mOnlineSearchDivider != null) {
            // The index is read before removal because notifyItemRemoved needs the old position.
            // If the divider is not in the list, remove returns false and nothing is notified.
            // Online results behind the divider stay in the list.
            int position = mItems.indexOf(mOnlineSearchDivider);
            if (mItems.remove(mOnlineSearchDivider)) {
                notifyItemRemoved(position);
            }
        }
    }

    public void showOnlineSearchDividerButton(boolean show) {
        if (mOnlineSearchDivider != null) {
            mOnlineSearchDivider.setButtonVisible(show);
            // The last position is notified, which is the divider's row only as long as no items
            // follow it.
            notifyItemChanged(mItems.size() - 1);
        }
    }

    public void showProgressBar(boolean show) {
        if (mOnlineSearchDivider != null) {
            mOnlineSearchDivider.setProgressBarVisible(show);
            // Online results may follow the divider by now, so it is looked up.
            notifyItemChanged(mItems.indexOf(mOnlineSearchDivider));
        }
    }

    public void addItems(List<AdapterItem> items) {
        // The inserted range starts at the old size. For example, with 12 rows and 5 new items,
        // positions 12 to 16 are reported as inserted.
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }
}
