/*
 * Shows a recipe's image and a list of its instruction steps, drawn from the first or second
 * instructions set. A button lets the adapter switch its text sizes. mInstructionsSet chooses the
 * set when the view is built. initUpdate, from IUpdateableFragment, switches the set on the
 * existing adapter without rebuilding the view. mAdapter is only created when onCreateView finds a
 * recipe, so initUpdate relies on that having happened. Without a recipe the fragment shows an
 * error toast and navigates back.
 */
package de.gu.prigital.ui.fragments.recipe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.ui.activities.RecipeDetailActivity;
import de.gu.prigital.ui.adapter.RecipeInstructionsRecyclerAdapter;
import de.gu.prigital.ui.fragments.IUpdateableFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import timber.log.Timber;

public class RecipeDetailInstructionsFragment extends Fragment implements IUpdateableFragment{

    private RecipeItem mRecipe;
    /**
     * A value of 2 selects the second set and any other value selects the first, including 0, the
     * default a recreated fragment starts with.
     */
    private int mInstructionsSet;
    private RecipeInstructionsRecyclerAdapter mAdapter;

    public static RecipeDetailInstructionsFragment newInstance(RecipeItem recipe, int instructionsSet) {
        RecipeDetailInstructionsFragment fragment = new RecipeDetailInstructionsFragment();
        fragment.mRecipe = recipe;
        fragment.mInstructionsSet = instructionsSet;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recipe_detail_instructions, container, false);

        // A fragment that the system restored takes the recipe from its activity.
        if (mRecipe == null && getActivity() instanceof RecipeDetailActivity) {
            mRecipe = ((RecipeDetailActivity) getActivity()).getRecipe();
        }

        // Guards the toast and back navigation against a missing context or activity.
        if (mRecipe == null) {
            if (getContext() != null) Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            if (getActivity() != null) getActivity().onBackPressed();
        } else {
            // A case-insensitive "http" prefix loads the image through ImageLoader; anything else
            // is decoded from a local file path, and a failure leaves the layout default.
            if (mRecipe.getImageUrl().toLowerCase().startsWith("http")) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(mRecipe.getImageUrl(), (ImageView) rootView.findViewById(R.id.recipe_detail_image_view));
            } else {
                File file = new File(mRecipe.getImageUrl());
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    ((ImageView)rootView.findViewById(R.id.recipe_detail_image_view)).setImageBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                    Timber.d("Could not display image from file %s because file was not found.", mRecipe.getImageUrl());
                }
            }

            RecyclerView recyclerView = rootView.findViewById(R.id.recipe_detail_recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Kept in a field because initUpdate and the text size button both act on this same
            // adapter after onCreateView returns.
            mAdapter = new RecipeInstructionsRecyclerAdapter(getContext());
            if (mInstructionsSet == 2) {
                mAdapter.setItems(mRecipe.getSecondInstructionsSet());
            } else {
                mAdapter.setItems(mRecipe.getFirstInstructionsSet());
            }
            recyclerView.setAdapter(mAdapter);

            rootView.findViewById(R.id.recipe_detail_text_size_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.toggleTextSizes();
                }
            });
        }

        return rootView;
    }

    @Override
    public void initUpdate(Object updateObject) {
        // Only an Integer payload is handled; any other object, or null, is ignored without
        // effect.
        if (updateObject instanceof Integer) {

            mInstructionsSet = (int) updateObject;
            // Uses the same rule as onCreateView: 2 shows the second set and anything else the
            // first. mAdapter and mRecipe must already be set by an onCreateView that found a
            // recipe.
            if (mInstructionsSet == 2) {
                mAdapter.setItems(mRecipe.getSecondInstructionsSet());
            } else {
                mAdapter.setItems(mRecipe.getFirstInstructionsSet());
            }
        }
    }
}
