/*
 * Holds the mutable view state of a divider row: whether its button and its progress bar are
 * shown.
 */
package de.gu.prigital.logic.model;

import de.gu.prigital.ui.adapter.AdapterItem;

public class OnlineSearchDividerItem implements AdapterItem {

	/**
	 * It starts with the button shown and the progress bar hidden; the two flags are set
	 * independently of each other.
	 */
	private boolean mButtonVisible = true;
	private boolean mProgressBarVisible = false;

	public boolean isButtonVisible() {
		return mButtonVisible;
	}

	public void setButtonVisible(boolean buttonVisible) {
		mButtonVisible = buttonVisible;
	}

	public boolean isProgressBarVisible() {
		return mProgressBarVisible;
	}

	public void setProgressBarVisible(boolean progressBarVisible) {
		mProgressBarVisible = progressBarVisible;
	}

}
