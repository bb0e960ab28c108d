/*
 * Wraps a Book as an adapter list item and passes its title, image URL and string form straight
 * through to it.
 */
package de.gu.prigital.logic.model;

import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.ui.adapter.AdapterItem;

public class BookItem implements AdapterItem {

	private Book book;

	/**
	 * A null book is rejected here, so each getter can call the book without a null check.
	 */
	public BookItem(Book book) {
		if (book == null) {
			throw new IllegalArgumentException("Book must not be null!");
		}
		this.book = book;
	}

	public String getTitle() {
		return book.getTitle();
	}

	public String getImageUrl() {
		return book.getImageUrl();
	}

	public Book getBook() {
		return book;
	}

	@Override
	public String toString() {
		return book.toString();
	}
}
