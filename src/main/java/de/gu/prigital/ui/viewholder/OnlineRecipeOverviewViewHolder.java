/*
 * Shows a recipe found by online search as a row with the recipe title, the book title and an
 * image. The image is loaded only when its value is a web URL; otherwise the image view is
 * cleared.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.shopping.OnlineRecipeItem;

public class OnlineRecipeOverviewViewHolder extends BaseViewHolder<OnlineRecipeItem>{

    private TextView mRecipeTitle;
    private TextView mBookTitle;
    private ImageView mImageView;

    public OnlineRecipeOverviewViewHolder(View view){
        super(view);
        mRecipeTitle = view.findViewById(R.id.item_recipes_overview_recipe_title);
        mBookTitle = view.findViewById(R.id.item_recipes_overview_book_name);
        mImageView = view.findViewById(R.id.item_recipes_overview_image);
    }

    @Override
    public void bind(OnlineRecipeItem item, int position) {
        mRecipeTitle.setText(item.getTitle());
        mBookTitle.setText(item.getBookTitle());
        // Only http or https URLs are loaded; any other value shows no image. getImageUrl must not
        // be null.
        if (item.getImageUrl().toLowerCase().startsWith("http")) {
            ImageLoader.getInstance().displayImage(item.getImageUrl(), mImageView);
        } else {
            // Cancelling the pending load keeps a late result for the row's previous recipe from
            // appearing. Clearing the drawable then removes an image still shown from that earlier
            // bind.
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            mImageView.setImageDrawable(null);
        }
    }

}
