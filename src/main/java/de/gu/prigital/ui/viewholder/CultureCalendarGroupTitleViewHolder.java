/*
 * Shows a culture calendar group's title in one text view, looked up by the same view id that the
 * calendar header holder uses; the text is replaced on each bind.
 */
package de.gu.prigital.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.culture.CultureCalendarGroupTitleItem;

public class CultureCalendarGroupTitleViewHolder extends BaseViewHolder<CultureCalendarGroupTitleItem> {

    private TextView mTextView;

    public CultureCalendarGroupTitleViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.culture_calendar_title);
    }

    @Override
    public void bind(CultureCalendarGroupTitleItem item, int position) {
        mTextView.setText(item.getTitle());
    }
}
