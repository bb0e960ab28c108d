/*
 * Shows ImageGalleryItem entries with a single row type: every holder wraps an inflated
 * item_image_gallery layout, while storing, binding and click handling come from
 * BaseRecyclerAdapter.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.ImageGalleryItem;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.ImageGalleryViewHolder;

public class ImageGalleryRecyclerAdapter extends BaseRecyclerAdapter<ImageGalleryItem> {

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageGalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_gallery, parent, false));
    }
}
