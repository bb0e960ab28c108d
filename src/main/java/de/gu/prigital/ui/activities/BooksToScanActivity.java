package de.gu.prigital.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.logic.BookProvider;
import de.gu.prigital.ui.fragments.BooksFragment;
import de.gu.prigital.ui.fragments.FavoriteBooksFragment;
import de.gu.prigital.ui.fragments.IUpdateableFragment;
import de.gu.prigital.util.DialogFactory;
import de.gu.prigital.util.PrepareBookToScanTask;

/**
 * Hosts the favorites and all-books tabs and runs the camera-permission flow that precedes
 * scanning a selected book.
 */
public class BooksToScanActivity extends BooksBaseActivity {
    private Book mBookToScan;

    protected ViewPager mViewPager;

    protected BooksPagerAdapter mViewPagerAdapter;

    //Overridden methods

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup done by the base class
        // already finds this layout's views.
        setContentView(R.layout.activity_books_to_scan);
        super.onCreate(savedInstanceState);
        // A book chosen before recreation is still awaited by the permission result.
        if (savedInstanceState != null && savedInstanceState.containsKey("key.book.id")) {
            mBookToScan = PrigitalApplication.getDaoSession().getBookDao().load(savedInstanceState.getLong("key.book.id"));
        }

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        TabLayout.Tab favorite = tabLayout.newTab();
        favorite.setText(R.string.books_favorites);
        tabLayout.addTab(favorite);

        TabLayout.Tab all = tabLayout.newTab();
        all.setText(R.string.books_all);
        tabLayout.addTab(all);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mViewPagerAdapter = new BooksPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mViewPagerAdapter);

        // show "All books" tab by default, if there are no favorites available
        if (BookProvider.getInstance().loadFavouriteBooks().size() == 0) {
            // This jump runs before the listeners below are added, so it does not trigger the
            // initUpdate in onTabSelected.
            mViewPager.setCurrentItem(1, true);
        }

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // setupWithViewPager rebuilds the tabs from the adapter, so the tabs added above are
        // replaced and the titles come from getPageTitle. Keep both in the same order.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // instantiateItem returns the fragment the FragmentManager actually holds.
                Object fragment = mViewPagerAdapter.instantiateItem(mViewPager, tab.getPosition());
                if (fragment instanceof IUpdateableFragment) {
                    ((IUpdateableFragment) fragment).initUpdate(null);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                /* do nothing */
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                /* do nothing */
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay reappears on every resume until closeOverlay clears the flag.
        if (PrigitalApplication.getFirstAppStart()) {
            findViewById(R.id.overlay_first_appstart).setVisibility(View.VISIBLE);
        }
    }

    public void closeOverlay(View view) {
        PrigitalApplication.setFirstAppStart(false);
        findViewById(R.id.overlay_first_appstart).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mBookToScan != null) {
            outState.putLong("key.book.id", mBookToScan.getId());
        }
    }

    @Override
    public void onBooksLoaded(boolean wasUpdated) {
        super.onBooksLoaded(wasUpdated);

        // getItem returns the fragments the pager shows, restored ones after recreation too.
        Fragment fragment = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
        ((IUpdateableFragment) fragment).initUpdate(null);
    }

    @Override
    public void onBooksLoadingFailure(int errorCode) {
        BooksFragment fragment = (BooksFragment) mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
        handleLoadingError(errorCode, fragment.getDisplayedBooksCount());
    }

    /**
     * Called from the fragments when a book is selected to be scanned. Checks the camera
     * permission before the book is prepared for scanning.
     * @param bookToScan The {@link Book} to be scanned.
     */
    public void checkCameraPermission(Book bookToScan) {
        // Kept in a field (and its id in the saved state) because the permission result and
        // onBookPrepared arrive later and read it. A second selection before then replaces it.
        mBookToScan = bookToScan;

        trackBookClick(mBookToScan.getBackendId(), mBookToScan.getTitle());

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // camera permission is given
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            // The task reports back through onBookPrepared.
            new PrepareBookToScanTask(this, mBookToScan.getId()).execute();
        } else {
            boolean shouldExplainPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

            // explain to the user why the permission is required, then ask for it
            if (shouldExplainPermission) {

                try {
                    // Request code 1 must match the check in onRequestPermissionsResult.
                    DialogFactory.createInfoDialog(this, R.string.permission_camera_explanation_title, R.string.permission_camera_explanation_text, R.string.general_ok, v -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1)).show();
                } catch (IllegalStateException | WindowManager.BadTokenException e) {
                    // the dialog could not be shown, fall back to a toast
                    Toast.makeText(PrigitalApplication.getContext(), R.string.permission_camera_explanation_text, Toast.LENGTH_LONG).show();
                    // If the dialog cannot be shown, the permission is still requested, so
                    // selecting the book is not silently lost.
                    ActivityCompat.requestPermissions(BooksToScanActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                }
            }

            // no explanation needed, ask for camera permission directly
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    /*
     * Remaining steps to prepare to book => onRequestPermissionsResult first, then new
     * PrepareBookToScanTask -> onBookPrepared
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // permission granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new PrepareBookToScanTask(BooksToScanActivity.this, mBookToScan.getId()).execute();
            }
        }
    }

    /**
     * Callback from {@link PrepareBookToScanTask} when the book is prepared; starts the scanner.
     */
    public void onBookPrepared() {
        Intent intent = new Intent(this, ScanActivity.class);
        // This key must match the one the receiving activity reads.
        intent.putExtra("key.book.backend.id", mBookToScan.getBackendId());
        startActivity(intent);
    }



    /*
     * Pager adapter class for the favorites and all books tab.
     */

    private class BooksPagerAdapter extends FragmentPagerAdapter {
        /**
         * Each fragment is created once with the adapter, and getItem always returns these same
         * instances. instantiateItem replaces them with the fragments the FragmentManager restored
         * after recreation, so they are always the ones the pager shows.
         */
        private FavoriteBooksFragment mFavorites = FavoriteBooksFragment.newInstance();
        private BooksFragment mAll = BooksFragment.newInstance();

        /**
         * Constructor
         * @param fragmentManager The {@link FragmentManager} to be used.
         */
        public BooksPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mFavorites;
                default:
                    // Every position other than 0 maps to the all-books fragment.
                    return mAll;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                mFavorites = (FavoriteBooksFragment) fragment;
            } else {
                mAll = (BooksFragment) fragment;
            }
            return fragment;
        }

        /**Callback method to be invoked to add a title to each page based
         * on the knowledge of its position.
         * @param position The position of the tab to get the name from.
         * @return A string containing the title, or an empty string for unknown positions.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.books_favorites);
                case 1:
                    return getString(R.string.books_all);
                default:
                    return "";
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle.
            return 2;
        }
    }
}
