/*
 * Shows an advertising banner item as a single image, loading it by URL through the shared image
 * loader on every bind.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.ad.BannerItem;

public class BannerViewHolder extends BaseViewHolder<BannerItem> {

    private ImageView mImageView;

    public BannerViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.banner_image_view);
    }

    /**
     * Binds the given Banner item to the view holder.
     */
    @Override
    public void bind(BannerItem item, int position) {
        // Appending the current time as a query parameter gives each bind a different URL, so a
        // copy cached under an earlier URL is not reused.
        ImageLoader.getInstance().displayImage(item.getImageUrl() + "?q=" + System.currentTimeMillis(), mImageView);
    }
}
