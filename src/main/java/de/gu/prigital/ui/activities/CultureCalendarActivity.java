/*
 * Reads a culture calendar's database id from the launching intent and loads that calendar. If no
 * calendar is found, or it has no groups, it shows an error toast and leaves the screen. Otherwise
 * it sets up the toolbars and fills a vertical RecyclerView with adapter items built for that id.
 */
package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.CultureCalendar;
import de.gu.prigital.logic.CultureCalendarProvider;
import de.gu.prigital.ui.adapter.CultureCalendarRecyclerAdapter;

/**
 * Shows the Culture calendar of a book
 */
public class CultureCalendarActivity extends BaseActivity {


    //
    // Overridden methods.
    //

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_culture_calendar);

        Toolbar toolbarTop = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbarTop);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_info);
        initBottomToolbar();

        // -1 is also the default passed to getLongExtra, so a missing intent or extra keeps it and
        // skips the database load.
        long cultureCalendarId = -1;
        if (getIntent() != null) {
            cultureCalendarId = getIntent().getLongExtra("key.arg.culture.calendar.db.id", cultureCalendarId);
        }

        CultureCalendar cultureCalendar = null;
        if (cultureCalendarId != -1) {
            cultureCalendar = PrigitalApplication.getDaoSession().getCultureCalendarDao().load(cultureCalendarId);
        }

        //Check if culture calendar exist
        if (cultureCalendar == null || cultureCalendar.getGroups() == null || cultureCalendar.getGroups().size() == 0) {
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            onBackPressed();
            // The return is needed because onBackPressed does not end onCreate, and without it the
            // list would be built for a missing calendar.
            return;
        }

        // The adapter items are loaded again from the provider by id, so the loaded calendar
        // object only serves the check above.
        RecyclerView rv = findViewById(R.id.culture_calendar_recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        // Get the data and initialize adapter
        CultureCalendarRecyclerAdapter adapter = new CultureCalendarRecyclerAdapter(CultureCalendarProvider.loadAdapterItems(cultureCalendarId));

        rv.setAdapter(adapter);

    }
}
