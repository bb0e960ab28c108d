/*
 * Turns one stored culture calendar into a flat list of adapter rows: the calendar title first,
 * then for each group its title row followed by one row per element. An unknown id yields an empty
 * list.
 */
package de.gu.prigital.logic;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.CultureCalendar;
import de.gu.prigital.greendaomodels.CultureCalendarElement;
import de.gu.prigital.greendaomodels.CultureCalendarGroup;
import de.gu.prigital.logic.model.culture.CultureCalendarGroupElementItem;
import de.gu.prigital.logic.model.culture.CultureCalendarGroupTitleItem;
import de.gu.prigital.logic.model.culture.CultureCalendarTitleItem;
import de.gu.prigital.ui.adapter.AdapterItem;

import java.util.ArrayList;

import timber.log.Timber;

public class CultureCalendarProvider {

    /**
     * Static, so no instance is needed; the id is the key passed to the calendar DAO's load.
     */
    public static ArrayList<AdapterItem> loadAdapterItems(long id) {
        ArrayList<AdapterItem> items = new ArrayList<>();

        CultureCalendar calendar = PrigitalApplication.getDaoSession().getCultureCalendarDao().load(id);
        if (calendar != null) {
            Timber.d("Culture Calendar from db = %s", calendar.toString());
            items.add(new CultureCalendarTitleItem(calendar.getTitle()));
            // Without groups only the title row is produced; a calendar with groups of three and
            // one elements gives 1 + 2 + 4 = 7 rows.
            if (calendar.getGroups() != null) {
                for (CultureCalendarGroup group : calendar.getGroups()) {
                    items.add(new CultureCalendarGroupTitleItem(group.getTitle()));
                    for (CultureCalendarElement element : group.getElements()) {
                        items.add(new CultureCalendarGroupElementItem(element.getTitle(), element.getData()));
                    }
                }
            }
        }

        Timber.d("Items to display = %s", items.toString());

        return items;
    }
}
