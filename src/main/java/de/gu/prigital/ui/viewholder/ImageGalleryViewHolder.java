package de.gu.prigital.ui.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.ImageGalleryItem;

public class ImageGalleryViewHolder extends BaseViewHolder<ImageGalleryItem> {

    private TextView mTitle, mDescription, mCopyright;
    private ImageView mImageView;

    public ImageGalleryViewHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.item_image_gallery_title);
        mDescription = itemView.findViewById(R.id.item_image_gallery_description);
        mCopyright = itemView.findViewById(R.id.item_image_gallery_copyright);
        mImageView = itemView.findViewById(R.id.item_image_gallery_image);
    }

    @Override
    public void bind(ImageGalleryItem item, int position) {
        // Loading by URL on each bind replaces whatever a recycled row showed before.
        ImageLoader.getInstance().displayImage(item.getImageUrl(), mImageView);
        if (TextUtils.isEmpty(item.getTitle())) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(item.getTitle());
            mTitle.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.getSubtitle())) {
            mDescription.setVisibility(View.GONE);
        } else {
            mDescription.setText(item.getSubtitle());
            mDescription.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.getCopyRight())) {
            mCopyright.setVisibility(View.GONE);
        } else {
            mCopyright.setText(item.getCopyRight());
            mCopyright.setVisibility(View.VISIBLE);
        }
    }
}
