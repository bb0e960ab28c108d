/*
 * Shows the divider row of the online recipe search. The item's two flags decide whether a
 * progress bar and a search button appear.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.OnlineSearchDividerItem;

public class OnlineSearchDividerViewHolder extends BaseViewHolder<OnlineSearchDividerItem> {

    private ProgressBar mProgressBar;
    private TextView mSearchButton;

    public OnlineSearchDividerViewHolder(View itemView) {
        super(itemView);
        mProgressBar = itemView.findViewById(R.id.item_recipes_online_search_progress_bar);
        mSearchButton = itemView.findViewById(R.id.item_recipes_online_search_button);
    }

    /**
     * Setting visibility of the progress bar and the search button.
     */
    @Override
    public void bind(OnlineSearchDividerItem item, int position) {
        // The two flags are read separately, so both, one or neither view can show. GONE instead
        // of INVISIBLE lets the row give up the hidden view's space.
        mProgressBar.setVisibility(item.isProgressBarVisible() ? View.VISIBLE : View.GONE);
        mSearchButton.setVisibility(item.isButtonVisible() ? View.VISIBLE : View.GONE);
    }
}
