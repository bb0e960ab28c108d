package de.gu.prigital.logic.model.culture;

import de.gu.prigital.ui.adapter.AdapterItem;

public class CultureCalendarGroupTitleItem implements AdapterItem {

    private String mTitle;

    public CultureCalendarGroupTitleItem(@android.support.annotation.Nullable String title) {
        mTitle = title;
    }

    /**
     * Give back title or an empty String, if "null" has been used as title on initialization.
     */
    @android.support.annotation.NonNull
    public String getTitle() {
        return mTitle == null ? "" : mTitle;
    }

    @Override
    public String toString() {
        // toString goes through getTitle(), so a null title prints as "" and not as "null".
        return getTitle();
    }

}
