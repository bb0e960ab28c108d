package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.ImageRecognitionInfo;

/**
 * Activity for showing information as a result of an image recoginition.
 */
public class InfoActivity extends BaseActivity {


    /** The info belonging to the given id (passed to the Activity via extras). */
    private ImageRecognitionInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // top toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        // bottom toolbar
        initBottomToolbar();

        // read info for given info id to show the correct info text
        long infoId = -1;
        // -1 marks a missing id. It is also the default if the extra holds no long.
        if (getIntent() != null && getIntent().hasExtra("key.info.id")) {
            infoId = getIntent().getLongExtra("key.info.id", -1);
        }

        // A missing id and an unknown id are both handled the same way: error toast and leave the
        // screen.
        if (infoId == -1) {
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {

            // Try to get info object from database.
            mInfo = PrigitalApplication.getDaoSession().getImageRecognitionInfoDao().load(infoId);

            if (mInfo == null) {
                Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {

                // An empty or null title falls back to the generic info title.
                if (TextUtils.isEmpty(mInfo.getTitle())) {
                    TextView title = findViewById(R.id.toolbar_title);
                    title.setText(R.string.title_info);
                } else {
                    TextView title = findViewById(R.id.toolbar_title);
                    title.setText(mInfo.getTitle());
                }

                // add css file to the html file (css file is stored in assets folder)
                String head = "<link rel=\"stylesheet\" type=\"text/css\" href=\"info_style.css\" />";
                String content = head + mInfo.getText();

                // load info in web view
                final WebView webView = findViewById(R.id.info_webview);
                webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
            }
        }
    }
}
