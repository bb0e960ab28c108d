// Stand-in for the Webtrekk tracking SDK (not available from any package registry): it sends
// nothing. Each page impression is written to android.util.Log under the tag "Webtrekk", e.g.
//   track page=BUCHAUSWAHL cp6=Android, cp1=<app name>, cp2=<book id>, cp3=<book name>
// (tests can read it with Robolectric's ShadowLog.getLogsForTag("Webtrekk")).
package com.webtrekk.webtrekksdk;

import android.app.Application;
import android.util.Log;

public class Webtrekk {

    static final String TAG = "Webtrekk";

    private static Webtrekk sInstance;

    private Application mApplication;
    private String mCustomPageName;

    public static synchronized Webtrekk getInstance() {
        if (sInstance == null) {
            sInstance = new Webtrekk();
        }
        return sInstance;
    }

    /** Called on every activity start; only the first call per process does anything. */
    public synchronized void initWebtrekk(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application must not be null");
        }
        if (mApplication == null) {
            mApplication = application;
            Log.i(TAG, "initialized for " + application.getPackageName());
        }
    }

    /** Page name of the following track calls. */
    public synchronized void setCustomPageName(String pageName) {
        mCustomPageName = pageName;
    }

    /** One page impression with the current page name and the given parameters. */
    public synchronized void track(TrackingParameter parameter) {
        if (mApplication == null) {
            Log.w(TAG, "track before initWebtrekk, dropped: page=" + mCustomPageName);
            return;
        }
        Log.i(TAG, "track page=" + mCustomPageName + " " + (parameter == null ? "" : parameter));
    }
}
