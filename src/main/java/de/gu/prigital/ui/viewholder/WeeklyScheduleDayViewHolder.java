/*
 * Shows the heading row for one day of a week plan. The constructor looks up the title view once,
 * and each bind writes the item's title into it, replacing whatever a recycled row showed.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.WeeklyScheduleDayItem;

/**
 * Day heading of a week plan.
 */
public class WeeklyScheduleDayViewHolder extends BaseViewHolder<WeeklyScheduleDayItem> {

    private TextView mTitle;

    public WeeklyScheduleDayViewHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.item_weekly_schedule_day_title);
    }

    @Override
    public void bind(WeeklyScheduleDayItem item, int position) {
        mTitle.setText(item.getTitle());
    }
}
