/*
 * Ad image model pairing an image URL with a size kind, read from JSON and passable between
 * Android components as a Parcelable. getImageSizeForDevice maps the screen density to the kind a
 * caller should pick. writeToParcel and the Parcel constructor write and then read the URL first
 * and the kind ordinal second, and they must stay in this same order.
 */
package de.gu.prigital.networking.models.advertisement;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;

import de.gu.prigital.app.PrigitalApplication;

public class ApiAdImage implements Parcelable {
    @SerializedName("url")
    private String imageUrl;

    @SerializedName("imageKind")
    private Kind imageKind;

    public String getImageUrl() {
        return imageUrl;
    }

    public Kind getImageKind() {
        return imageKind;
    }

    @Override
    public String toString() {
        return "ApiAdImage{" +
                "imageUrl='" + imageUrl + '\'' +
                ", imageKind='" + imageKind + '\'' +
                '}';
    }

    /**
     * JSON maps the strings 0, 1 and 2 through SerializedName, while the parcel relies on
     * declaration order through ordinal, so the constants must keep their order.
     */
    public enum Kind {
        @SerializedName("0")
        SMALL,
        @SerializedName("1")
        MEDIUM,
        @SerializedName("2")
        LARGE
    }

    public static Kind getImageSizeForDevice() {

        // Reads the density from the application context; for example 240 dpi (DENSITY_HIGH)
        // yields MEDIUM, and any density not listed, including in-between values, falls through to
        // LARGE.
        int density = PrigitalApplication.getContext().getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW: return Kind.SMALL;
            case DisplayMetrics.DENSITY_MEDIUM: return Kind.SMALL;
            case DisplayMetrics.DENSITY_HIGH: return Kind.MEDIUM;
            case DisplayMetrics.DENSITY_XHIGH: return Kind.LARGE;
            case DisplayMetrics.DENSITY_XXHIGH: return Kind.LARGE;
            case DisplayMetrics.DENSITY_XXXHIGH: return Kind.LARGE;
            default: return Kind.LARGE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        // -1 marks a null kind so that the Parcel constructor can restore null instead of indexing
        // Kind.values().
        dest.writeInt(this.imageKind == null ? -1 : this.imageKind.ordinal());
    }

    public ApiAdImage() {
    }

    protected ApiAdImage(Parcel in) {
        this.imageUrl = in.readString();
        int tmpImageKind = in.readInt();
        this.imageKind = tmpImageKind == -1 ? null : Kind.values()[tmpImageKind];
    }

    public static final Creator<ApiAdImage> CREATOR = new Creator<ApiAdImage>() {
        @Override
        public ApiAdImage createFromParcel(Parcel source) {
            return new ApiAdImage(source);
        }

        @Override
        public ApiAdImage[] newArray(int size) {
            return new ApiAdImage[size];
        }
    };
}
