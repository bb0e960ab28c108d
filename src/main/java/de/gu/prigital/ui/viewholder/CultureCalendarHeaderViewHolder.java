/*
 * Shows the culture calendar's heading from a title item. Apart from its item type, it works like
 * the group title holder and looks up the same view id.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.culture.CultureCalendarTitleItem;

public class CultureCalendarHeaderViewHolder extends BaseViewHolder<CultureCalendarTitleItem> {

    private TextView mTextView;

    public CultureCalendarHeaderViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.culture_calendar_title);
    }

    @Override
    public void bind(CultureCalendarTitleItem item, int position) {
        mTextView.setText(item.getTitle());
    }
}
