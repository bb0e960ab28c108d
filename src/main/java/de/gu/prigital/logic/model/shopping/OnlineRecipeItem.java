/*
 * Adapter entry for a recipe fetched from the server, paired at construction with the locally
 * stored book it belongs to. The book lookup runs once, in the constructor. The getters then read
 * from the recipe and that book, and fall back to empty strings when no book was found.
 */
package de.gu.prigital.logic.model.shopping;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.BookDao;
import de.gu.prigital.networking.models.recipes.ApiRecipeOverviewItem;
import de.gu.prigital.ui.adapter.AdapterItem;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class OnlineRecipeItem implements AdapterItem {

    private ApiRecipeOverviewItem mRecipe;
    private Book mBook = null;

    public OnlineRecipeItem(@android.support.annotation.NonNull ApiRecipeOverviewItem recipe) {

        if(recipe == null) {
            throw new IllegalArgumentException("Recipe must not be null!");
        }

        this.mRecipe = recipe;

        // Only the first book ID is used; with no IDs, or no stored book whose backend ID matches
        // it, mBook stays null.
        if(mRecipe.getBookIds() != null && mRecipe.getBookIds().length > 0) {

            QueryBuilder<Book> queryBuilder = PrigitalApplication.getDaoSession().getBookDao().queryBuilder();
            queryBuilder.where(BookDao.Properties.BackendId.eq(mRecipe.getBookIds()[0]));
            List<Book> books = queryBuilder.list();

            if(books != null && books.size() > 0) {
                // If several books match, the first row returned by the query is kept.
                mBook = books.get(0);
            }

        }

    }

    @android.support.annotation.NonNull
    public String getTitle() {
        return mRecipe.getRecipeTitle();
    }

    public String getBookTitle() {
        return mBook != null && mBook.getTitle() != null ? mBook.getTitle() : "";
    }

    public String getImageUrl() {
        return mRecipe.getRecipeImage() != null ? mRecipe.getRecipeImage().getImageURL() : "";
    }

    public String getIAPId() {
        return mBook != null ? mBook.getInAppPurchaseId() : "";
    }

    @Override
    public String toString() {
        return mRecipe.toString();
    }

}
