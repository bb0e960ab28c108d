package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;

/**
 * The activity for showing the short how-to of the app.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // top toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.tutorial_title);

        // bottom toolbar; marks the tutorial button as active
        initBottomToolbar();
    }

}
