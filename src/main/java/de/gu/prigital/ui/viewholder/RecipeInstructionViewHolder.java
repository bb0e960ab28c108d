/*
 * Shows one numbered step of a recipe's instructions with its text and an image. The text size of
 * the step number and the instruction is read from the owning adapter on every bind, so a size
 * change takes effect on rows as they are bound again.
 */
package de.gu.prigital.ui.viewholder;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.InstructionItem;
import de.gu.prigital.ui.adapter.RecipeInstructionsRecyclerAdapter;

import timber.log.Timber;

/**
 * ViewHolder for step by step instructions of a recipe.
 */
public class RecipeInstructionViewHolder extends BaseViewHolder<InstructionItem>{

    private TextView mStep;
    private TextView mInstruction;
    private ImageView mImage;

    /**
     * The owning adapter is kept only to read its current text size at bind time.
     */
    private RecipeInstructionsRecyclerAdapter mRecipeInstructionsAdapter;

    public RecipeInstructionViewHolder(RecipeInstructionsRecyclerAdapter adapter, View itemView) {
        super(itemView);
        mRecipeInstructionsAdapter = adapter;
        mStep = itemView.findViewById(R.id.item_instruction_step_index);
        mInstruction = itemView.findViewById(R.id.item_instruction_text);
        mImage = itemView.findViewById(R.id.item_instruction_image);
    }

    @Override
    public void bind(InstructionItem item, int position) {
        mStep.setText(String.valueOf(item.getIndex()));
        // The size is applied in pixels, so the adapter's value must already be a pixel size. The
        // step number and the instruction text always get the same size.
        mStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRecipeInstructionsAdapter.getCurrentTextSize());
        mInstruction.setText(item.getInstructionText());
        mInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRecipeInstructionsAdapter.getCurrentTextSize());
        Timber.d("Instruction Image Url: %s", item.getImageUrl());
        // The image is requested by URL on every bind, which replaces what a recycled row showed
        // for an earlier step.
        ImageLoader.getInstance().displayImage(item.getImageUrl(), mImage);
    }
}
