/*
 * Shows one stored image gallery in a vertical list. The gallery id comes from the launching
 * intent. onCreate builds the toolbars and the RecyclerView with its adapter, then asks
 * loadImageGallery for the items. loadImageGallery reads the gallery from the database, sets or
 * hides the headline, and maps each stored image to a list item.
 */
package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.ImageGallery;
import de.gu.prigital.greendaomodels.ImageGalleryImage;
import de.gu.prigital.logic.model.ImageGalleryItem;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;
import de.gu.prigital.ui.adapter.ImageGalleryRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to show an image gallery.
 */
public class ImageGalleryActivity extends BaseActivity {

    /** The stored gallery. */
    private ImageGallery mGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        // top toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_image_gallery);

        // bottom toolbar
        initBottomToolbar();

        // read gallery id from extras to show the correct gallery
        long galleryId = -1;
        // The extra is read only when present, so a missing extra keeps the -1 default.
        if (getIntent() != null && getIntent().hasExtra("key.image.gallery.id")) {
            galleryId = getIntent().getLongExtra("key.image.gallery.id", -1);
        }

        // -1 is the "no gallery" marker: a missing extra, or an extra that is itself -1, both land
        // here.
        if (galleryId == -1) {
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            // Leaves through onBackPressed instead of building the list, so no adapter is attached
            // on this path.
            onBackPressed();
        } else {

            // RecyclerView to show gallery images
            RecyclerView galleryRecyclerView = findViewById(R.id.image_gallery_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            galleryRecyclerView.setLayoutManager(layoutManager);

            // Adapter for RecyclerView
            BaseRecyclerAdapter<ImageGalleryItem> adapter = new ImageGalleryRecyclerAdapter();
            galleryRecyclerView.setAdapter(adapter);

            // add data to models
            List<ImageGalleryItem> galleryItems = loadImageGallery(galleryId);
            // An unknown id still reaches here, with an empty list, so the RecyclerView simply
            // shows nothing.
            adapter.setItems(galleryItems);
        }
    }

    /**
     * Loads the image gallery from database.
     *
     * @param galleryId Id of the gallery.
     * @return A List of ImageGalleryItems to be shown in an Adapters View.
     */
    private List<ImageGalleryItem> loadImageGallery(long galleryId) {

        List<ImageGalleryItem> list = new ArrayList<>();
        // Also stored in mGallery; a null result skips the headline and image steps and returns
        // the empty list.
        mGallery = PrigitalApplication.getDaoSession().getImageGalleryDao().load(galleryId);

        if (mGallery != null) {

            // headline
            if (TextUtils.isEmpty(mGallery.getTitle())) {
                // An empty or null title hides the headline view rather than showing blank text.
                findViewById(R.id.image_gallery_title).setVisibility(View.GONE);
            } else {
                TextView titleTv = findViewById(R.id.image_gallery_title);
                titleTv.setText(mGallery.getTitle());
            }

            for (ImageGalleryImage image: mGallery.getImages()) {
                list.add(new ImageGalleryItem(image.getUrl(), image.getTitle(), image.getSubtitle(), image.getCopyright()));
            }
        }
        return list;
    }
}
