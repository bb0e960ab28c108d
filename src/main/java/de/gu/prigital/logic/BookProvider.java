/*
 * Reads books from the greenDAO session and wraps each Book row in a BookItem for callers. Every
 * query result goes through asBookItems, which turns a null result into an empty list. A single
 * lazily created instance serves all calls and holds no other state.
 */
package de.gu.prigital.logic;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.BookDao;
import de.gu.prigital.logic.model.BookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class BookProvider {

    private static BookProvider instance = null;

    private BookProvider() {
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static BookProvider getInstance() {
        if (instance == null) {
            instance = new BookProvider();
        }
        return instance;
    }

    public List<BookItem> loadFavouriteBooks() {
        QueryBuilder<Book> lastScannedQueryBuilder = PrigitalApplication.getDaoSession().getBookDao().queryBuilder();
        // Only books with a positive last-scan timestamp count as favourites, newest scan first,
        // so a book scanned at 200 comes before one scanned at 150.
        lastScannedQueryBuilder.where(BookDao.Properties.LastScannedTimestamp.gt(0));
        lastScannedQueryBuilder.orderDesc(BookDao.Properties.LastScannedTimestamp);
        return this.asBookItems(lastScannedQueryBuilder.list());
    }

    public List<BookItem> loadAllBooks() {
        return this.asBookItems(PrigitalApplication.getDaoSession().getBookDao().loadAll());
    }

    public List<BookItem> loadFavouriteBooksForQuery(String query) {
        QueryBuilder<Book> queryBuilder = PrigitalApplication.getDaoSession().getBookDao().queryBuilder();
        queryBuilder.where(BookDao.Properties.LastScannedTimestamp.gt(0));
        // The query is wrapped in % so it matches anywhere in the title; any % or _ the user types
        // also act as LIKE wildcards.
        queryBuilder.where(BookDao.Properties.Title.like("%" + query + "%"));
        queryBuilder.orderDesc(BookDao.Properties.LastScannedTimestamp);
        return this.asBookItems(queryBuilder.list());

    }

    public List<BookItem> loadBooksForQuery(String query) {
        QueryBuilder<Book> queryBuilder = PrigitalApplication.getDaoSession().getBookDao().queryBuilder();
        queryBuilder.where(BookDao.Properties.Title.like("%" + query + "%"));
        return this.asBookItems(queryBuilder.list());
    }

    private List<BookItem> asBookItems(List<Book> loadedBooks) {
        if (loadedBooks == null) {
            return Collections.emptyList();
        }

        // Sized to the input, so the list keeps the database order with one BookItem per Book.
        List<BookItem> itemList = new ArrayList<>(loadedBooks.size());
        for (Book book : loadedBooks) {
            itemList.add(new BookItem(book));
        }
        return itemList;
    }
}
