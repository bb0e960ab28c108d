/*
 * Shows books from BookProvider in a two-column grid, either all books or only favourites,
 * depending on a flag read from the fragment arguments. Every load goes through updateBooks,
 * whether it comes from onResume, initUpdate or a search query. updateBooks hands the list to the
 * adapter and shows or hides an empty-state panel. Typing or submitting in the search view reloads
 * the list with the query, and an empty query falls back to the unfiltered list. Tapping a book
 * stores its cover locally and, inside a BooksToScanActivity, passes the book to that activity's
 * camera permission check.
 */
package de.gu.prigital.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.BookProvider;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.logic.model.BookItem;
import de.gu.prigital.ui.activities.BooksToScanActivity;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;
import de.gu.prigital.ui.adapter.BooksRecyclerAdapter;
import de.gu.prigital.ui.views.ItemDecorationAlbumColumns;
import de.gu.prigital.util.Converter;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class BooksFragment extends Fragment implements IUpdateableFragment, BaseRecyclerAdapter.OnItemClickListener<BookItem> {

    /**
     * Argument key for the favourites-only flag; it is protected so FavoriteBooksFragment's
     * factory can set it to true.
     */
    protected static final String ARG_ONLY_SHOW_FAVORITES = "arg.only_show_favorites";

    private boolean mOnlyShowFavorites;
    private RecyclerView mRecyclerView;
    /**
     * Protected so FavoriteBooksFragment can read the displayed count; it stays null until
     * onViewCreated runs.
     */
    protected BooksRecyclerAdapter mAdapter;
    private LinearLayout mEmptyScreenInfo;

    public BooksFragment() {
        // Required empty public constructor
    }

    public static BooksFragment newInstance() {
        BooksFragment fragment = new BooksFragment();
        Bundle args = new Bundle();
        // The plain factory shows all books; FavoriteBooksFragment.newInstance sets the same key
        // to true.
        args.putBoolean(ARG_ONLY_SHOW_FAVORITES, false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation; the flag then picks between the all-books and favourites loaders
        // in every later load.
        mOnlyShowFavorites = getArguments().getBoolean(ARG_ONLY_SHOW_FAVORITES, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_books, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyScreenInfo = view.findViewById(R.id.empty_screen_info);

        mRecyclerView = view.findViewById(R.id.books_recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration's column count matches the grid's span count of 2, and its spacing is 1dp
        // converted to pixels.
        mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(Converter.dpToPx(1), 2));

        mAdapter = new BooksRecyclerAdapter();
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        final SearchView searchView = view.findViewById(R.id.books_search_view);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query (null or zero length) means no filter, so the full list for the
                // current mode is reloaded.
                if (TextUtils.isEmpty(query)) {
                    if (mOnlyShowFavorites) {
                        updateBooks(BookProvider.getInstance().loadFavouriteBooks());
                    } else {
                        updateBooks(BookProvider.getInstance().loadAllBooks());
                    }
                } else {
                    if (mOnlyShowFavorites) {
                        updateBooks(BookProvider.getInstance().loadFavouriteBooksForQuery(query));
                    } else {
                        updateBooks(BookProvider.getInstance().loadBooksForQuery(query));
                    }
                }
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change runs the same lookup as a submit, so the grid is filtered live
                // as the user types.
                return onQueryTextSubmit(newText);
            }
        });
        searchView.setOnClickListener(v -> {
            searchView.onActionViewExpanded();
        });


    }

    /**
     * Calls made before onViewCreated has built the adapter are ignored. A null list and an empty
     * list both count as empty: the panel then shows a message chosen by mode and hides its
     * button. Otherwise the panel is hidden.
     */
    private void updateBooks(List<BookItem> newItems) {
        if (mAdapter != null) {
            mAdapter.setItems(newItems);
            if (mEmptyScreenInfo != null) {
                if ((newItems == null) ||
                        (newItems.size() == 0)) {
                    if (mOnlyShowFavorites) {
                        ((TextView) mEmptyScreenInfo.findViewById(R.id.empty_screen_info_message))
                                .setText(R.string.favorites_explanation);
                    } else {
                        ((TextView) mEmptyScreenInfo.findViewById(R.id.empty_screen_info_message))
                                .setText(R.string.error_no_books_available);
                    }
                    mEmptyScreenInfo.findViewById(R.id.empty_screen_info_button)
                            .setVisibility(View.GONE);
                    mEmptyScreenInfo.setVisibility(View.VISIBLE);
                } else {
                    mEmptyScreenInfo.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume without any search query, so coming back to the fragment shows
        // the unfiltered list of the current mode.
        initUpdate(null);
    }

    @Override
    public void initUpdate(Object data) {
        if (mOnlyShowFavorites) {
            updateBooks(BookProvider.getInstance().loadFavouriteBooks());
        } else {
            updateBooks(BookProvider.getInstance().loadAllBooks());
        }
    }

    @Override
    public void onItemClicked(BookItem item, int position) {
        // The cover is stored before the activity check, so this happens in any host activity;
        // only a BooksToScanActivity goes on to the camera permission check.
        NetworkManager.storeBookCoverLocally(item.getBook().getId());
        if ((getActivity() != null) &&
                (getActivity() instanceof BooksToScanActivity)) {
            ((BooksToScanActivity) getActivity()).checkCameraPermission(item.getBook());
        }
    }

    public int getDisplayedBooksCount() {
        // Returns 0 before the adapter exists.
        return (mAdapter != null) ? mAdapter.getItemCount() : 0;
    }

}
