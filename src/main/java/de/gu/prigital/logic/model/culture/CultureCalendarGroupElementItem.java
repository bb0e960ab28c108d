package de.gu.prigital.logic.model.culture;

import de.gu.prigital.ui.adapter.AdapterItem;

/**
 * A row in a culture calendar group, holding a title and its data. Nulls are stored as given, so
 * toString prints "null" while the getters return "".
 */
public class CultureCalendarGroupElementItem implements AdapterItem {

    /**
     * Title of the group element.
     */
    private String mTitle;
    /**
     * Data to the corresponding title, if existing.
     */
    private String mData;

    public CultureCalendarGroupElementItem(@android.support.annotation.Nullable String title,
                                           @android.support.annotation.Nullable String data) {
        // Nulls are kept here; only the getters map them to "".
        mTitle = title;
        mData = data;
    }

    /**
     *
     * @return The title, or an empty String, if "null" has been used as title on initialization.
     */
    @android.support.annotation.NonNull
    public String getTitle() {
        return mTitle == null ? "" : mTitle;
    }

    /**
     *
     * @return The data, or an empty String, if "null" has been used as data on initialization.
     */
    @android.support.annotation.NonNull
    public String getData() {
        return mData == null ? "" : mData;
    }

    @Override
    public String toString() {
        return "CultureCalendarGroupElementItem{" +
                "mTitle='" + mTitle + '\'' +
                ", mData='" + mData + '\'' +
                '}';
    }

}
