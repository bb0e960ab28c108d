package de.gu.prigital.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.craftar.CraftARSDK;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.utils.AppCenterLog;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.gu.prigital.greendaomodels.DaoMaster;
import de.gu.prigital.greendaomodels.DaoSession;
import de.gu.prigital.util.MemoryUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.greendao.database.Database;

import timber.log.Timber;

public class PrigitalApplication extends Application {
    public static final String SERVER_SETTING = "prigital.server";
    private static Context sApplicationContext;
    private static DaoSession sDaoSession;
    // stores all tokens for each collection file id
    private static HashMap<String, ArrayList<String>> sCollectionToTokensMap = new HashMap<>();

    /**
     * Like the token map, this lives only in memory and resets to false when the process restarts.
     */
    private static boolean sAppWasInBackground;


    @Override
    public void onCreate() {
        super.onCreate();

        // AppCenter will collect crashlogs
        AppCenter.start(this, "APP_CENTER_APP_SECRET",
                Crashes.class);
        // Set AppCenter log level above ASSERT
        AppCenter.setLogLevel(AppCenterLog.NONE);

        // statisches appcontext setzen
        sApplicationContext = getApplicationContext();

        // register MemoryUtil for mem trim
        registerComponentCallbacks(new MemoryUtil());

        // Init GreenDao
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "contacts-db");
        // greenDAO's DevOpenHelper drops and recreates all tables on a schema upgrade. This opens
        // the database on the main thread during startup.
        Database db = helper.getWritableDb();
        sDaoSession = new DaoMaster(db).newSession();

        // Create ImageLoader options
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        // RGB_565 halves bitmap memory compared with ARGB_8888 but drops transparency.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions options = builder.build();
        // Create ImageLoader configuration
        ImageLoaderConfiguration.Builder imageLoaderBuilder = new ImageLoaderConfiguration.Builder(sApplicationContext);
        imageLoaderBuilder.defaultDisplayImageOptions(options);
        // Weakly held bitmaps can be collected at any time and then reloaded from the disk cache.
        imageLoaderBuilder.memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = imageLoaderBuilder.build();
        // Init imageloader
        ImageLoader.getInstance().init(config);

        // init craftar
        CraftARSDK.Instance().init(sApplicationContext);
    }

    /**
     * This is null until onCreate has run, and every preference helper here relies on it.
     */
    public static Context getContext() {
        return sApplicationContext;
    }

    // provides access to database
    public static DaoSession getDaoSession() {
        return sDaoSession;
    }

    /**
     * handles first appstart prefs
     *
     * @param firstStart whether the next app start is the first one
     */
    public static void setFirstAppStart(boolean firstStart) {
        // All preferences share one private file named after the package.
        SharedPreferences pref = sApplicationContext.getSharedPreferences(sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putBoolean("pref.first.app.start", firstStart).apply();
    }

    /**
     * Gets first appstart boolean.
     *
     * @return the boolean
     */
    public static boolean getFirstAppStart() {
        SharedPreferences pref = sApplicationContext.getSharedPreferences(sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean("pref.first.app.start", true);
    }

    /**
     * Increment interstitial counter by one. Overflow results in Zero value for later comparison (will be shown then).
     *
     * @param imageScansTilInterstitial an integer describing how many image scans should pass until an interstitial shows
     */
    public static void incrementInterstitialCounter(int imageScansTilInterstitial) {
        SharedPreferences pref = sApplicationContext.getSharedPreferences(sApplicationContext.getPackageName(), Context.MODE_PRIVATE);

        // The counter cycles from 0 to imageScansTilInterstitial - 1 and wraps to 0 on reaching
        // the limit. With a limit of 3, stored values go 0, 1, 2, 0. A limit of 1 or less keeps it
        // at 0.
        int count = pref.getInt("pref.interstitial.counter", 0);
        // increment counter
        count++;
        // check for overflow and reset when necessary
        if (count >= imageScansTilInterstitial) {
            count = 0;
        }
        pref.edit().putInt("pref.interstitial.counter", count).apply();
    }

    /**
     * Should show interstitial boolean.
     *
     * @return the boolean if an interstitial ad should be shown or not
     */
    public static boolean shouldShowInterstitial() {
        // An unset counter reads as 1, so a fresh install doesn't count as time to show until the
        // counter first wraps to 0.
        SharedPreferences pref = sApplicationContext.getSharedPreferences(sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        // zero means time to show
        boolean timeToShow = pref.getInt("pref.interstitial.counter", 1) == 0;
        // has it been shown before?
        boolean hasBeenShown = pref.getBoolean("pref.interstitial.shown", false);

        //zero means show
        return timeToShow && !hasBeenShown;
    }

    /**
     * Sets shows interstitial.
     *
     * @param showInterstitial the show interstitial for current app scope
     */
    public static void setInterstitialShownThisSession(boolean showInterstitial) {
        SharedPreferences pref = sApplicationContext.getSharedPreferences(sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        // This flag is kept in preferences, so it lasts across process restarts until it is set to
        // false again.
        pref.edit().putBoolean("pref.interstitial.shown", showInterstitial).apply();
    }

    // saves a token for the given file id for later use
    public static void addToken(String fileId, String token) {
        ArrayList<String> tokens = sCollectionToTokensMap.get(fileId);
        if (tokens == null) {
            tokens = new ArrayList<>();
        }
        tokens.add(token);
        // The put is needed on first use, because a newly created list isn't in the map yet.
        // Duplicate tokens are kept.
        sCollectionToTokensMap.put(fileId, tokens);
        Timber.d("addToken: added token for file id = %s", fileId);
    }

    // returns all tokens stored for the given file id, or an empty list
    public static ArrayList<String> getTokens(String fileId) {
        Timber.d("getTokens: for file id = %s", fileId);
        Timber.d("getTokens: all file ids stored = %s", sCollectionToTokensMap.keySet().toString());
        if (sCollectionToTokensMap.get(fileId) == null) {
            // This fresh empty list isn't stored, so adding to it saves nothing.
            return new ArrayList<>(0);
        } else {
            // This returns the stored list itself, so changes made by callers change the map.
            return sCollectionToTokensMap.get(fileId);
        }
    }

    public static void setAppWasInBackground(boolean wasInBackground){
        sAppWasInBackground = wasInBackground;
    }

    public static boolean wasAppInBackground(){
        return sAppWasInBackground;
    }


    public static void setTrackingEnabled(boolean trackingEnabled) {
        SharedPreferences pref = sApplicationContext.getSharedPreferences(sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putBoolean("pref.tracking.enabled", trackingEnabled).apply();
    }

    public static boolean getTrackingEnabled() {
        SharedPreferences pref = sApplicationContext.getSharedPreferences(sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        // Tracking counts as enabled until it is explicitly turned off.
        return pref.getBoolean("pref.tracking.enabled", true);
    }

    /**
     * Gets the base url. The setting "prigital.server" (a system property) points the app at
     * another content server, e.g. a local one.
     *
     * @return the base url
     */
    public static String getBaseUrl() {
        return System.getProperty(SERVER_SETTING, "https://content-api.example");
    }

    // the imprint address, from the same setting
    public static String getImprintUrl() {
        return System.getProperty(SERVER_SETTING, "https://recipe-backend.example") + "/imprint";
    }
}
