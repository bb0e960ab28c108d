/*
 * App configuration model holding the list of ad settings, read from the JSON key adSettings, and
 * a minimum Android version string that getMinVersion returns unchanged.
 */
package de.gu.prigital.networking.models;

import com.google.gson.annotations.SerializedName;

import de.gu.prigital.networking.models.advertisement.ApiAdSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppConfig {

    @SerializedName("adSettings")
    private List<ApiAdSettings> mApiAdSettings = new ArrayList<>();

    /**
     * Read by its field name and exposed through getMinVersion; it is null when absent.
     */
    private String forcedUpdateVersionAndroid;

    public String getMinVersion() {
        return forcedUpdateVersionAndroid;
    }

    public List<ApiAdSettings> getAdSettings() {
        return mApiAdSettings;
    }


    @Override
    public String toString() {
        return "AppConfig{" +
                "forcedUpdateVersionAndroid='" + forcedUpdateVersionAndroid + '\'' +
                ", mApiAdSettings=" + Arrays.toString(mApiAdSettings.toArray()) +
                '}';
    }
}
