package de.gu.prigital.logic.model;

import android.text.TextUtils;

import de.gu.prigital.ui.adapter.AdapterItem;

/**
 * Header row for a named group of ingredients.
 */
public class IngredientGroupItem implements AdapterItem {

	private String mTitle;

	/**
	 * Null and empty titles are both rejected, so getTitle never returns a bare colon.
	 */
	public IngredientGroupItem(String title) {
		if (TextUtils.isEmpty(title)) {
			throw new IllegalArgumentException("Title must not be null!");
		}
		mTitle = title;
	}

	public String getTitle() {
		// append a colon to the title since this is a short description of a group
		// of ingredients such as "For cake decoration"
		return mTitle + ":";
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
