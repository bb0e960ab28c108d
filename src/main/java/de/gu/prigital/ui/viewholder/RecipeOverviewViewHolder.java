/*
 * Shows a recipe in an overview list with its title, book title, an optional checkbox and an
 * image. The image comes from a web URL through the image loader or is decoded from a local file.
 * The checkbox both shows the item's checked state and writes clicks back into the item.
 */
package de.gu.prigital.ui.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.RecipeItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import timber.log.Timber;

public class RecipeOverviewViewHolder extends BaseViewHolder<RecipeItem> {

    private TextView mRecipeTitle;
    private TextView mBookTitle;
    private ImageView mImageView;

    private CheckBox mCheckbox;
    private LinearLayout mCheckboxLayout;

    public RecipeOverviewViewHolder(View view) {
        super(view);
        mRecipeTitle = view.findViewById(R.id.item_recipes_overview_recipe_title);
        mBookTitle = view.findViewById(R.id.item_recipes_overview_book_name);
        mImageView = view.findViewById(R.id.item_recipes_overview_image);
        mCheckbox = view.findViewById(R.id.item_recipe_checkbox);
        mCheckboxLayout = view.findViewById(R.id.item_recipe_checkbox_layout);

    }

    @Override
    public void bind(RecipeItem item, int position) {
        mRecipeTitle.setText(item.getTitle());
        mBookTitle.setText(item.getBookTitle());
        // The checkbox and its surrounding layout are shown or hidden together from the same flag,
        // so a hidden box leaves no empty space.
        mCheckbox.setVisibility(item.isCheckboxVisible() ? View.VISIBLE : View.GONE);
        mCheckboxLayout.setVisibility(item.isCheckboxVisible() ? View.VISIBLE : View.GONE);
        // Each bind shows the item's state; clicks then write the checkbox state into the item.
        mCheckbox.setChecked(item.isCheckBoxChecked());
        // The listener is replaced on each bind and captures the current item, so a click on a
        // recycled row updates this recipe, not the one bound before.
        mCheckbox.setOnClickListener(view -> item.setCheckBoxChecked(mCheckbox.isChecked()));
        Timber.d("Image URL = %s", item.getImageUrl());
        // Any value starting with "http", ignoring case, is loaded as a URL. getImageUrl must not
        // return null.
        if (item.getImageUrl().toLowerCase().startsWith("http")) {
            ImageLoader.getInstance().displayImage(item.getImageUrl(), mImageView);
        } else {
            // Cancelling first keeps a web image still loading for the row's previous recipe from
            // replacing the local one.
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            // Any other value is treated as a local path. A missing file is caught and logged,
            // and no image is shown.
            File file = new File(item.getImageUrl());
            // A missing file throws FileNotFoundException, a subclass of IOException, so it ends
            // in the catch below. try-with-resources closes the stream in every case.
            try (FileInputStream inputStream = new FileInputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                mImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // Clearing the image on failure removes a picture left from an earlier bind of
                // this recycled row.
                mImageView.setImageDrawable(null);
                e.printStackTrace();
                Timber.d("Could not display image from file %s because file was not found.", item.getImageUrl());
            }
        }
    }
}
