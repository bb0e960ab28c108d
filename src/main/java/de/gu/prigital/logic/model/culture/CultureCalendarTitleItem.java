package de.gu.prigital.logic.model.culture;

import android.text.TextUtils;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.ui.adapter.AdapterItem;

public class CultureCalendarTitleItem implements AdapterItem {

    private String mTitle;

    public CultureCalendarTitleItem(@android.support.annotation.Nullable String title) {
        mTitle = title;
    }

    /**
     * Give back title, or the default culture calendar title, if "null" or an empty title has been
     * used on initialization.
     */
    @android.support.annotation.NonNull
    public String getTitle() {
        // Both null and an empty string fall back to the default title, via TextUtils.isEmpty. The
        // fallback needs the application context to be available at call time.
        return TextUtils.isEmpty(mTitle) ? PrigitalApplication.getContext().getString(R.string.culture_calendar) : mTitle;
    }

    @Override
    public String toString() {
        return getTitle();
    }

}
