/*
 * Shows the "more functions" screen: sets its layout, puts the top toolbar in place with its title
 * and sets up the bottom toolbar through BaseActivity, with no further logic of its own.
 */
package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;

/**
 * The activity for showing the "Mehr Funktionen" menu.
 */
public class MoreFunctionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.title_more);

        initBottomToolbar();
    }

}
