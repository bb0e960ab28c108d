package de.gu.prigital.logic.model;

import de.gu.prigital.ui.adapter.AdapterItem;

public class ImageGalleryItem implements AdapterItem {

	private String mImageUrl = "";
	private String mTitle = "";
	private String mSubtitle = "";
	private String mCopyRight = "";

	/**
	 * No null check is made: the empty-string defaults are overwritten by whatever is passed, so a
	 * null argument makes the matching getter return null.
	 */
	public ImageGalleryItem(String imageUrl, String title, String subtitle, String copyRight) {
		mImageUrl = imageUrl;
		mTitle = title;
		mSubtitle = subtitle;
		mCopyRight = copyRight;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public String getCopyRight() {
		return mCopyRight;
	}

	@Override
	public String toString() {
		return "ImageGalleryItem{" +
				"mImageUrl='" + mImageUrl + '\'' +
				", mTitle='" + mTitle + '\'' +
				", mSubtitle='" + mSubtitle + '\'' +
				", mCopyRight='" + mCopyRight + '\'' +
				'}';
	}
}
