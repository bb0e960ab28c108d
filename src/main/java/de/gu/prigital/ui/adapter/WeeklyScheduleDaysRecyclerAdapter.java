/*
 * Lists the days of a weekly schedule together with their recipes. Day items get type 0 and the
 * day layout, and recipe items get type 1 and the shared recipe overview layout, so
 * getItemViewType and onCreateViewHolder must agree on these numbers.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.WeeklyScheduleDayItem;
import de.gu.prigital.logic.model.WeeklyScheduleRecipeItem;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.WeeklyScheduleDayViewHolder;
import de.gu.prigital.ui.viewholder.WeeklyScheduleRecipeOverviewViewHolder;

import timber.log.Timber;

public class WeeklyScheduleDaysRecyclerAdapter extends BaseRecyclerAdapter<AdapterItem> {

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new WeeklyScheduleDayViewHolder(inflater.inflate(R.layout.item_weekly_schedule_day, parent, false));
            case 1:
                return new WeeklyScheduleRecipeOverviewViewHolder(inflater.inflate(R.layout.item_recipes_overview, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItems().get(position) instanceof WeeklyScheduleDayItem) {
            return 0;
        } else if (getItems().get(position) instanceof WeeklyScheduleRecipeItem) {
            return 1;
        }

        // Any other class is logged with its simple name before -1 is returned, and -1 matches no
        // holder case.
        Timber.e("Unexpected class %s", mItems.get(position).getClass().getSimpleName());

        return -1;
    }
}
