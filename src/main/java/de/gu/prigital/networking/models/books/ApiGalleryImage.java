package de.gu.prigital.networking.models.books;

import de.gu.prigital.networking.models.ApiImage;

public class ApiGalleryImage extends ApiImage {
    private String title;
    private String subtitle;
    private String copyright;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCopyright() {
        return copyright;
    }

    /**
     * Reads the inherited protected fields directly, so a missing URL prints as null here even
     * though getImageURL would return an empty string.
     */
    @Override
    public String toString() {
        return "ApiGalleryImage{" +
                "imageName='" + imageName + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", copyright='" + copyright + '\'' +
                '}';
    }
}
