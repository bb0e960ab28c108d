/*
 * Book list screen that shows books in a two-column grid with a search field, where a mode decides
 * what a tap does. In BUY_BOOK mode a tap opens the purchase detail for the book's in-app purchase
 * id; in WEEK_PLAN mode it opens the weekly schedules for that book. The mode is read from the
 * "key.mode" extra before super.onCreate, because the base classes mark the bottom bar from
 * getMode and start loading books during that call. Load results arrive through onBooksLoaded and
 * onBooksLoadingFailure, and both refill the grid with all books from BookProvider.
 */
package de.gu.prigital.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.logic.BookProvider;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.logic.model.BookItem;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;
import de.gu.prigital.ui.adapter.BooksRecyclerAdapter;
import de.gu.prigital.ui.views.ItemDecorationAlbumColumns;
import de.gu.prigital.util.Converter;

import java.util.List;

import timber.log.Timber;

public class BookChooserActivity extends BooksBaseActivity implements BaseRecyclerAdapter.OnItemClickListener<BookItem> {

    /**
     * The constant names must match the strings sent under "key.mode"; BaseActivity sends
     * WEEK_PLAN.name().
     */
    enum Mode { BUY_BOOK, WEEK_PLAN }
    /**
     * Stays BUY_BOOK when the intent carries no mode.
     */
    private Mode mMode = Mode.BUY_BOOK;
    private BooksRecyclerAdapter mBooksAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BooksBaseActivity.onCreate looks up the
        // toolbar, progress bar and empty screen in it.
        setContentView(R.layout.activity_books_to_buy);

        // the mode must be known before the bottom toolbar is initialized in super.onCreate
        if (null != getIntent() && !TextUtils.isEmpty(getIntent().getStringExtra("key.mode"))) {
            try {
                // valueOf throws IllegalArgumentException for an unknown name, and the catch then
                // falls back to BUY_BOOK.
                mMode = Mode.valueOf(getIntent().getStringExtra("key.mode"));
            } catch (IllegalArgumentException | NullPointerException ex) {
                Timber.e("Could not find correct enum constant for name %s", getIntent().getStringExtra("key.mode"));
                mMode = Mode.BUY_BOOK;
            }
        }

        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.books_recycler_view);

        // The two columns here match the column count given to the item decoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spaces the grid cells by 1 dp, converted to pixels.
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                Converter.dpToPx(1), 2));

        mBooksAdapter = new BooksRecyclerAdapter();
        mBooksAdapter.setItemClickListener(this);

        recyclerView.setAdapter(mBooksAdapter);

        // SEARCH

        final SearchView searchView = findViewById(R.id.books_search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query shows every book, and any other query filters through
                // BookProvider.
                if (TextUtils.isEmpty(query)) {
                    updateBooks(BookProvider.getInstance().loadAllBooks());
                } else {
                    updateBooks(BookProvider.getInstance().loadBooksForQuery(query));
                }
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Delegating to submit makes the grid filter on every keystroke.
                return onQueryTextSubmit(newText);
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the search view expands it, not just on its icon.
                searchView.onActionViewExpanded();
            }
        });

    }

    @Override
    public void onItemClicked(BookItem book, int position) {
        // The click is tracked and the cover stored before navigating, in both modes.
        trackBookClick(book.getBook().getBackendId(), book.getBook().getTitle());

        NetworkManager.storeBookCoverLocally(book.getBook().getId());

        if (mMode.equals(Mode.BUY_BOOK)) {
            Timber.d("Book to buy = %s", book.getBook().toString());
            // A book with no in-app purchase id gets an error toast instead of the purchase
            // screen.
            if (!TextUtils.isEmpty(book.getBook().getInAppPurchaseId())) {
                Intent intent = new Intent(this, BuyBookDetailActivity.class);
                intent.putExtra("key_book_iap_id", book.getBook().getInAppPurchaseId());
                startActivity(intent);
            } else {
                Toast.makeText(PrigitalApplication.getContext(),
                        R.string.error_in_app_purchase_book_no_id, Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(this, WeeklySchedulesActivity.class);
            // In WEEK_PLAN mode the book is passed under "key.book.id" by its local id.
            intent.putExtra("key.book.id", book.getBook().getId());
            startActivity(intent);
        }
    }

    private void updateBooks(List<BookItem> itemList) {
        mBooksAdapter.setItems(itemList);
    }

    @Override
    public void onBooksLoaded(boolean wasUpdated) {
        super.onBooksLoaded(wasUpdated);

        // A successful load refills the grid with every book, replacing any filtered result that
        // is on screen.
        List<BookItem> bookItemList = BookProvider.getInstance().loadAllBooks();
        updateBooks(bookItemList);

        // With zero books the empty screen shows a no-books message, its retry button is hidden,
        // and bringToFront puts it above the grid.
        if (bookItemList.size() == 0) {
            ((TextView) mEmptyScreenInfo.findViewById(R.id.empty_screen_info_message))
                    .setText(R.string.error_no_books_available);
            mEmptyScreenInfo.findViewById(R.id.empty_screen_info_button).setVisibility(View.GONE);

            mEmptyScreenInfo.setVisibility(View.VISIBLE);
            mEmptyScreenInfo.bringToFront();
        } else {
            mEmptyScreenInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBooksLoadingFailure(int errorCode) {
        // On failure the grid still shows the locally held books, and their count decides in
        // handleLoadingError between a toast and the error screen.
        List<BookItem> bookItemList = BookProvider.getInstance().loadAllBooks();

        updateBooks(bookItemList);

        handleLoadingError(errorCode, bookItemList.size());
    }

    public Mode getMode() {
        return mMode;
    }
}
