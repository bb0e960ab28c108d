package de.gu.prigital.logic.model.shopping;

import de.gu.prigital.ui.adapter.AdapterItem;

/**
 * Base for shopping list rows, which are ordered by a stored rank that subclasses read and write.
 */
public abstract class ShoppingListItem implements AdapterItem, Comparable<ShoppingListItem> {

	public enum Mode {Recipe, Goods}

	/**
	 * Returns rank of this item.
	 * @return rank
	 */
	public abstract int getRank();

	/**
	 * Sets the rank of this item.
	 * @param newRank new rank
	 */
	public abstract void setRank(int newRank);

	@Override
	public int compareTo(@android.support.annotation.NonNull ShoppingListItem other) {
		// Sorts ascending by rank, so rank 1 comes before rank 3. Equal ranks compare as 0.
		return Integer.valueOf(getRank()).compareTo(other.getRank());
	}

	/**
	 * Checks if an item is allowed to be moved.
	 * Can be used to make divider-like elements unmovable.
	 * @param fromRank old rank
	 * @param toRank target rank
	 * @param itemToPlace item at target rank
	 * @param mode currently active mode
	 * @return true if movement is allowed
	 */
	public abstract boolean isMovable(int fromRank, int toRank, ShoppingListItem itemToPlace, ShoppingListItem.Mode mode);

}
