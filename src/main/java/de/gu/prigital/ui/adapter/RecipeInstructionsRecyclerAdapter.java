/*
 * Lists recipe instructions under group titles and lets the user switch the instruction text
 * between two sizes. Group items get type 0 and instruction items type 1, each with its own
 * layout. toggleTextSizes flips the one size shared by the adapter and redraws every row, so
 * rebound instruction holders pick up the new value.
 */
package de.gu.prigital.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.InstructionItem;
import de.gu.prigital.logic.model.shopping.InstructionGroupItem;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.RecipeInstructionGroupViewHolder;
import de.gu.prigital.ui.viewholder.RecipeInstructionViewHolder;

public class RecipeInstructionsRecyclerAdapter extends BaseRecyclerAdapter<AdapterItem> {

    private Context mApplicationContext;
    private float mCurrentTextSize;
    /**
     * Both sizes are read once from dimension resources in the constructor: the normal size comes
     * from textsize_big and the big size from textsize_heading.
     */
    private float TEXT_SIZE_NORMAL;
    private float TEXT_SIZE_BIG;

    public RecipeInstructionsRecyclerAdapter(Context applicationContext) {
        this.mApplicationContext = applicationContext;
        TEXT_SIZE_NORMAL = mApplicationContext.getResources().getDimension(R.dimen.textsize_big);
        TEXT_SIZE_BIG = mApplicationContext.getResources().getDimension(R.dimen.textsize_heading);
        this.mCurrentTextSize = TEXT_SIZE_NORMAL;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType){
            case 0: return new RecipeInstructionGroupViewHolder(layoutInflater.inflate(R.layout.item_instruction_group_title, parent, false));
            // Instruction holders get the adapter itself so they can read getCurrentTextSize when
            // bound.
            case 1: return new RecipeInstructionViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instruction, parent, false));
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItems().get(position) instanceof InstructionGroupItem){
            return 0;
        } else if (getItems().get(position) instanceof InstructionItem){
            return 1;
        }

        return -1;
    }

    public void toggleTextSizes(){
        // The exact float comparison works because mCurrentTextSize is only ever assigned one of
        // the two stored values. If both dimensions are equal, toggling changes nothing visible.
        if(mCurrentTextSize == TEXT_SIZE_NORMAL){
            mCurrentTextSize = TEXT_SIZE_BIG;
        } else {
            mCurrentTextSize = TEXT_SIZE_NORMAL;
        }

        notifyDataSetChanged();
    }

    public float getCurrentTextSize(){
        return mCurrentTextSize;
    }
}
