/*
 * A variant of the books list limited to favourites, with its own layout that holds a banner. The
 * banner is shown only while one to three favourites are listed. Its visibility is set after the
 * base class has built the view and set again after the base onResume has reloaded the list.
 */
package de.gu.prigital.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;

public class FavoriteBooksFragment extends BooksFragment {

    private View mFavoritesBanner;

    public static FavoriteBooksFragment newInstance() {
        FavoriteBooksFragment fragment = new FavoriteBooksFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ONLY_SHOW_FAVORITES, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_books, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFavoritesBanner = view.findViewById(R.id.favorites_banner);
        updateBannerVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBannerVisibility();
    }

    private void updateBannerVisibility() {
        // Example: 3 favourites shown gives VISIBLE, 4 gives GONE, and 0 gives GONE while the base
        // class's empty panel appears.
        if (mAdapter.getItemCount() > 0 && mAdapter.getItemCount() < 4) {
            mFavoritesBanner.setVisibility(View.VISIBLE);
        } else {
            mFavoritesBanner.setVisibility(View.GONE);
        }
    }
}
