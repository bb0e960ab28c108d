/*
 * Builds the cover page of a recipe's detail view: the recipe image, the title, a subtitle built
 * by Printer.printRecipeCoverInfo and a share button. The recipe comes from newInstance or, after
 * recreation, from the hosting RecipeDetailActivity. Without a recipe it shows an error toast and
 * triggers the activity's back navigation. It still returns the unfilled view, because
 * onCreateView must return something.
 */
package de.gu.prigital.ui.fragments.recipe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.ui.activities.RecipeDetailActivity;
import de.gu.prigital.util.Printer;
import de.gu.prigital.util.ShareUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import timber.log.Timber;

public class RecipeDetailCoverFragment extends Fragment {

    private RecipeItem mRecipe;

    public static RecipeDetailCoverFragment newInstance(RecipeItem recipe) {
        RecipeDetailCoverFragment fragment = new RecipeDetailCoverFragment();
        fragment.mRecipe = recipe;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recipe_detail_cover, container, false);

        // A fragment that the system restored takes the recipe from its activity.
        if (mRecipe == null && getActivity() instanceof RecipeDetailActivity) {
            mRecipe = ((RecipeDetailActivity) getActivity()).getRecipe();
        }

        // Guards each call on context and activity, since either can be null if the fragment is
        // not attached.
        if (mRecipe == null) {
            if (getContext() != null) Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            if (getActivity() != null) getActivity().onBackPressed();
        } else {
            if (mRecipe.getImageUrl().toLowerCase().startsWith("http")) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(mRecipe.getImageUrl(), (ImageView) rootView.findViewById(R.id.recipe_detail_image_view));
            } else {
                File file = new File(mRecipe.getImageUrl());
                // try-with-resources closes the stream on every path. A missing file throws
                // FileNotFoundException, an IOException, which is caught, and the image view keeps
                // its layout default. An unreadable file makes decodeStream return null, which
                // clears the image.
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    ((ImageView)rootView.findViewById(R.id.recipe_detail_image_view)).setImageBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                    Timber.d("Could not display image from file %s because file was not found.", mRecipe.getImageUrl());
                }
            }
            ((TextView) rootView.findViewById(R.id.recipe_detail_cover_title)).setText(mRecipe.getTitle());
            ((TextView) rootView.findViewById(R.id.recipe_detail_cover_subtitle)).setText(Printer.printRecipeCoverInfo(mRecipe));

            rootView.findViewById(R.id.recipe_detail_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mRecipe at click time, so it shares whatever recipe the fragment holds
                    // then.
                    ShareUtility.shareRecipe(getActivity(), mRecipe.getRecipe(), mRecipe.getBookTitle());
                }
            });
        }

        return rootView;
    }


}
