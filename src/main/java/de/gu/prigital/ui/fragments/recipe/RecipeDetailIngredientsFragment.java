/*
 * Shows a recipe's ingredients as a list with group headers, plus the recipe image. When the
 * recipe has a second ingredient set, two tabs labelled with the base and half portion count swap
 * the list. mCurrentMode records which tab is shown, the click listeners change it, and
 * getCurrentIngredientSet reports it as 1 or 2 to other code. getAdapterItems turns a raw
 * ingredient list into the sorted, header-separated rows the adapter displays. Without a recipe
 * the fragment shows an error toast and navigates back.
 */
package de.gu.prigital.ui.fragments.recipe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Amount;
import de.gu.prigital.logic.model.IngredientGroupItem;
import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.ui.activities.RecipeDetailActivity;
import de.gu.prigital.ui.adapter.AdapterItem;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;
import de.gu.prigital.ui.adapter.RecipeIngredientsRecyclerAdapter;
import de.gu.prigital.util.Printer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class RecipeDetailIngredientsFragment extends Fragment {

    private RecipeItem mRecipe;
    /**
     * Starts at LEFT to match the first set that onCreateView loads. It is not saved, so a
     * recreated fragment is back on the first set.
     */
    private Mode mCurrentMode = Mode.LEFT;

    public static RecipeDetailIngredientsFragment newInstance(RecipeItem recipe) {
        RecipeDetailIngredientsFragment fragment = new RecipeDetailIngredientsFragment();
        fragment.mRecipe = recipe;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recipe_detail_ingredients, container, false);

        // A fragment that the system restored takes the recipe from its activity.
        if (mRecipe == null && getActivity() instanceof RecipeDetailActivity) {
            mRecipe = ((RecipeDetailActivity) getActivity()).getRecipe();
        }

        if (mRecipe == null) {
            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            if (getActivity() != null) getActivity().onBackPressed();
        } else {
            RecyclerView recyclerView = rootView.findViewById(R.id.recipe_detail_recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            FlexibleDividerDecoration decor = new HorizontalDividerItemDecoration.Builder(getContext())
                    .color(ContextCompat.getColor(PrigitalApplication.getContext(), R.color.divider_color_darker))
                    .sizeResId(R.dimen.divider_default)
                    .build();
            recyclerView.addItemDecoration(decor);

            final RecipeIngredientsRecyclerAdapter adapter = new RecipeIngredientsRecyclerAdapter();
            // The first set is always loaded initially, which keeps the list in step with the
            // initial LEFT mode.
            adapter.setItems(getAdapterItems(mRecipe.getFirstIngredientsSet()));
            recyclerView.setAdapter(adapter);

            // Same image rule as the cover page: a case-insensitive "http" prefix uses
            // ImageLoader, anything else is decoded from a local file.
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

            final LinearLayout leftContainer = rootView.findViewById(R.id.recipe_detail_portions_container_left);
            final TextView leftPortions = rootView.findViewById(R.id.recipe_detail_portions_text_left);
            final View leftUnderline = rootView.findViewById(R.id.recipe_detail_underline_left);
            LinearLayout rightContainer = rootView.findViewById(R.id.recipe_detail_portions_container_right);
            final TextView rightPortions = rootView.findViewById(R.id.recipe_detail_portions_text_right);
            final View rightUnderline = rootView.findViewById(R.id.recipe_detail_underline_right);

            // A null or empty second set hides the right tab and attaches no listeners, so the
            // mode stays LEFT. The left label then shows the recipe's own serving text.
            if (mRecipe.getSecondIngredientsSet() == null || mRecipe.getSecondIngredientsSet().size() == 0) {
                // Hide second set
                rightContainer.setVisibility(View.GONE);

                // Update text for first set
                leftPortions.setText(mRecipe.getServingText());
                // The underline is made visible only here and in the click handlers, so in two-tab
                // mode neither underline is set until a tab is clicked.
                leftUnderline.setVisibility(View.VISIBLE);
            } else {
                // Update text for base portions
                leftPortions.setText(Printer.printAmount(mRecipe.getBaseServingSize(), Amount.Unit.Portion));

                // Update text for half portions
                rightPortions.setText(Printer.printAmount((mRecipe.getBaseServingSize()/2.0), Amount.Unit.Portion));

                // Add listener
                leftContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the rebuild when the tapped tab is already shown. Otherwise the
                        // underlines swap, the list is rebuilt from the matching set and the mode
                        // is updated.
                        if (mCurrentMode != Mode.LEFT) {
                            rightUnderline.setVisibility(View.GONE);
                            leftUnderline.setVisibility(View.VISIBLE);
                            adapter.setItems(getAdapterItems(mRecipe.getFirstIngredientsSet()));
                            mCurrentMode = Mode.LEFT;
                        }
                    }
                });

                rightContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentMode != Mode.RIGHT) {
                            rightUnderline.setVisibility(View.VISIBLE);
                            leftUnderline.setVisibility(View.GONE);
                            adapter.setItems(getAdapterItems(mRecipe.getSecondIngredientsSet()));
                            mCurrentMode = Mode.RIGHT;
                        }
                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Sorts the given list in place, so the recipe's own list keeps the new order. It then walks
     * the list and inserts an IngredientGroupItem whenever an ingredient's group differs, ignoring
     * case, from the previous one. For example, sorted groups Dough, dough, Filling give: header
     * Dough, two ingredients, header Filling, one ingredient. Because currentGroup starts as "",
     * leading ingredients with an empty group get no header. A group that reappears after a
     * different one gets a second header.
     */
    private List<AdapterItem> getAdapterItems(List<IngredientItem> ingredients) {

        List<AdapterItem> items = new ArrayList<>();

        // Sort by ingredient index
        Collections.sort(ingredients, new Comparator<IngredientItem>() {
            @Override
            public int compare(IngredientItem o1, IngredientItem o2) {
                // Orders by ascending ingredient index, so equal indices keep their relative order
                // under Collections.sort's stable sort.
                return o1.getIngredient().getIndex() - o2.getIngredient().getIndex();
            }
        });

        String currentGroup = "";
        for (IngredientItem ingredient : ingredients) {
            if (!currentGroup.equalsIgnoreCase(ingredient.getGroup())) {
                items.add(new IngredientGroupItem(ingredient.getGroup()));
                currentGroup = ingredient.getGroup();
            }
            items.add(ingredient);
        }
        return items;
    }

    private enum Mode {
        LEFT, RIGHT
    }

    /**
     * Maps LEFT to 1 and RIGHT to 2, the values RecipeDetailInstructionsFragment uses, where 2
     * picks the second instructions set.
     */
    public int getCurrentIngredientSet() {
        return mCurrentMode == Mode.LEFT ? 1 : 2;
    }
}
