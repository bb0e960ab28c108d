package de.gu.prigital.logic.model.ad;

import de.gu.prigital.ui.adapter.AdapterItem;

/**
 * Both URLs are turned into "" at construction, so the fields are never null afterwards. toString
 * therefore prints '' instead of null.
 */
public class BannerItem implements AdapterItem {

    private String imageUrl = "";
    private String linkUrl = "";

    public BannerItem(@android.support.annotation.Nullable String imageUrl,
                      @android.support.annotation.Nullable String linkUrl) {
        // A null argument becomes "", so the getters and toString never see null.
        this.imageUrl = imageUrl == null ? "" : imageUrl;
        this.linkUrl = linkUrl == null ? "" : linkUrl;
    }

    /**
     * Getter for the banner image url.
     *
     * @return Always an empty string, if "null" has been used; otherwise the image url.
     */
    @android.support.annotation.NonNull
    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    /**
     * Getter for the banner opening link url.
     *
     * @return Always an empty string, if "null" has been used; otherwise the url which is opened by
     * clicking a banner.
     */
    @android.support.annotation.NonNull
    public String getLinkUrl() {
        return linkUrl == null ? "" : linkUrl;
    }

    @Override
    public String toString() {
        return "BannerItem{" +
                "imageUrl='" + imageUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                '}';
    }

}
