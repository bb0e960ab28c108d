/*
 * Shows a list of weekly schedules, with every row using the item_weekly_schedule layout and a
 * WeeklyScheduleViewHolder. The constructor takes the list as given, bypassing the null check that
 * setItems performs.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.WeeklyScheduleViewHolder;

import java.util.ArrayList;

public class WeeklySchedulesRecyclerAdapter extends BaseRecyclerAdapter<AdapterItem> {

    public WeeklySchedulesRecyclerAdapter(ArrayList<AdapterItem> items) {
        mItems = items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeeklyScheduleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weekly_schedule, parent, false));
    }
}
