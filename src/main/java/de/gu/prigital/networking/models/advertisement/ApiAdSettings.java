/*
 * Ad settings model read from JSON: an ad type given as 0 or 1, a string value, an optional
 * interval and a list of ad images. Each getter returns its field as read, and the image list
 * starts out empty.
 */
package de.gu.prigital.networking.models.advertisement;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApiAdSettings {

    @SerializedName("type")
    private Type type;

    @SerializedName("value")
    private String value;

    /**
     * Integer rather than int, so a missing interval stays null and callers must check it before
     * unboxing.
     */
    @SerializedName("interval")
    private Integer interval;

    @SerializedName("images")
    private List<ApiAdImage> images = new ArrayList<>();

    public List<ApiAdImage> getImages() {
        return images;
    }

    public Integer getInterval() {
        return interval;
    }

    public String getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        @SerializedName("0")
        INTERSTITIAL,
        @SerializedName("1")
        BANNER
    }

    @Override
    public String toString() {
        return "ApiAdSettings{" +
                "type='" + type + '\'' +
                ", value=" + value + "'" +
                ", interval=" + interval + "'" +
                ", images=" + Arrays.toString(images.toArray()) +
                '}';
    }
}
