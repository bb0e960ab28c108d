package de.gu.prigital.ui.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.WeeklyScheduleItem;

/**
 * Week plan row: title, description and a lock shown while the plan is not owned.
 */
public class WeeklyScheduleViewHolder extends BaseViewHolder<WeeklyScheduleItem> {

    private TextView mTitle;
    private TextView mDescription;
    private ImageView mLock;

    public WeeklyScheduleViewHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.item_weekly_schedule_title);
        mDescription = itemView.findViewById(R.id.item_weekly_schedule_description);
        mLock = itemView.findViewById(R.id.item_weekly_schedule_lock);
    }

    @Override
    public void bind(WeeklyScheduleItem item, int position) {
        mTitle.setText(item.getTitle());
        // An empty description takes no space. VISIBLE is set again because a recycled holder may
        // have hidden it.
        if (TextUtils.isEmpty(item.getDescription())) {
            mDescription.setVisibility(View.GONE);
        } else {
            mDescription.setText(item.getDescription());
            mDescription.setVisibility(View.VISIBLE);
        }
        mLock.setVisibility(item.isOwned() ? View.GONE : View.VISIBLE);
    }
}
