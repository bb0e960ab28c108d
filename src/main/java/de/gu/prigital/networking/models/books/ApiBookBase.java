/*
 * Shared book fields read from JSON, with the Android AR data source and the in-app purchase id
 * taken from platform-specific keys through SerializedName. Each getter returns its field
 * unchanged except getImage.
 */
package de.gu.prigital.networking.models.books;

import com.google.gson.annotations.SerializedName;

import de.gu.prigital.networking.models.ApiImage;

public class ApiBookBase {
    protected int id;
    protected String title;
    protected String subtitle;
    protected String isbn;
    /**
     * Exposed as getLastEditedTimestamp; it is zero when the data has no lastUpdated value.
     */
    protected long lastUpdated;
    protected ApiImage image;
    @SerializedName("arDataSourceAndroid")
    protected String arDataSource;
    /**
     * Private, unlike the other fields, so subclasses reach it only through getInAppPurchaseId.
     */
    @SerializedName("inAppPurchaseAndroidId")
    private String inAppPurchaseId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIsbn() {
        return isbn;
    }

    public ApiImage getImage() {
        // Returns a new empty ApiImage when none was read. Its getImageURL then yields an empty
        // string, so callers need no null check.
        return image == null ? new ApiImage() : image;
    }

    public String getArDataSource() {
        return arDataSource;
    }

    public long getLastEditedTimestamp() {
        return lastUpdated;
    }

    public String getInAppPurchaseId() {
        return inAppPurchaseId;
    }

    @Override
    public String toString() {
        return "ApiBookBase{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", isbn='" + isbn + '\'' +
                ", lastUpdated=" + lastUpdated +
                ", image=" + image +
                ", arDataSource='" + arDataSource + '\'' +
                ", inAppPurchaseId='" + inAppPurchaseId + '\'' +
                '}';
    }
}
