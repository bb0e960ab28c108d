/*
 * Fills one entry row of a culture calendar group with two texts, the item's title and its data
 * string. Both are set on every bind, so a recycled row shows only the new item's values.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.culture.CultureCalendarGroupElementItem;

public class CultureCalendarGroupItemViewHolder extends BaseViewHolder<CultureCalendarGroupElementItem> {

    private TextView mTitle, mInfo;

    public CultureCalendarGroupItemViewHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.item_culture_calendar_title);
        mInfo = itemView.findViewById(R.id.item_culture_calendar_data);
    }

    @Override
    public void bind(CultureCalendarGroupElementItem item, int position) {
        mTitle.setText(item.getTitle());
        mInfo.setText(item.getData());
    }
}
