/*
 * Renders a culture calendar as one flat list that mixes three item kinds: a calendar title, group
 * titles and group elements. getItemViewType maps each item's class to a number, and
 * onCreateViewHolder turns that number into the matching layout and holder, so both switches must
 * stay in step when a kind is added.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.culture.CultureCalendarGroupElementItem;
import de.gu.prigital.logic.model.culture.CultureCalendarGroupTitleItem;
import de.gu.prigital.logic.model.culture.CultureCalendarTitleItem;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.CultureCalendarGroupItemViewHolder;
import de.gu.prigital.ui.viewholder.CultureCalendarGroupTitleViewHolder;
import de.gu.prigital.ui.viewholder.CultureCalendarHeaderViewHolder;

import java.util.ArrayList;

public class CultureCalendarRecyclerAdapter extends BaseRecyclerAdapter<AdapterItem> {

    /**
     * Constructor. Initialized with calendar group items
     *
     * @param items - group items, which are than shown in recycler view
     */
    public CultureCalendarRecyclerAdapter(ArrayList<AdapterItem> items){
        // The list is used directly, without the null check that setItems performs.
        mItems = items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType){
            case 0: return new CultureCalendarHeaderViewHolder(layoutInflater.inflate(R.layout.item_culture_calendar_header, parent, false));
            case 1: return new CultureCalendarGroupTitleViewHolder(layoutInflater.inflate(R.layout.item_culture_calendar_group_title, parent, false));
            case 2: return new CultureCalendarGroupItemViewHolder(layoutInflater.inflate(R.layout.item_culture_calendar_group_element, parent, false));
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in the order title 0, group title 1, group element 2. For example, a list of
        // [title, group title, element, element] yields the types 0, 1, 2, 2, and any other class
        // gets -1, which matches no holder case.
        if (getItems().get(position) instanceof CultureCalendarTitleItem){
            return 0;
        } else if (getItems().get(position) instanceof CultureCalendarGroupTitleItem){
            return 1;
        } else if (getItems().get(position) instanceof CultureCalendarGroupElementItem){
            return 2;
        }

        return -1;
    }
}
