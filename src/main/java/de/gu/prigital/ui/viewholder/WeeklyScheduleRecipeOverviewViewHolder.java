package de.gu.prigital.ui.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.WeeklyScheduleRecipeItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Recipe row of a week plan in the recipe overview layout: recipe title, the meal name in the
 * book name slot, and an image from the web or a local file.
 */
public class WeeklyScheduleRecipeOverviewViewHolder extends BaseViewHolder<WeeklyScheduleRecipeItem> {

    private TextView mRecipeTitle;
    private TextView mMealName;
    private ImageView mImageView;

    public WeeklyScheduleRecipeOverviewViewHolder(View view) {
        super(view);
        mRecipeTitle = view.findViewById(R.id.item_recipes_overview_recipe_title);
        mMealName = view.findViewById(R.id.item_recipes_overview_book_name);
        mImageView = view.findViewById(R.id.item_recipes_overview_image);
    }

    @Override
    public void bind(WeeklyScheduleRecipeItem item, int position) {
        mRecipeTitle.setText(item.getTitle());
        mMealName.setText(item.getMealName());
        String imageUrl = item.getImageUrl();
        Timber.d("Image URL = %s", imageUrl);
        // http or https goes to the loader.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.toLowerCase().startsWith("http")) {
            ImageLoader.getInstance().displayImage(imageUrl, mImageView);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            // Any other value is treated as a local path. A missing file is caught and logged,
            // and no image is shown.
            File file = new File(imageUrl);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                mImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                mImageView.setImageDrawable(null);
                Timber.d("Could not display image from file %s because file was not found.", imageUrl);
            }
        }
    }
}
