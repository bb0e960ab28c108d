/*
 * Plain image model holding a name and a URL, extended by the gallery image model.
 */
package de.gu.prigital.networking.models;

/**
 * This class represents the simple image model of the backend
 */
public class ApiImage {

    protected String imageName;
    protected String imageURL;

    public String getImageName() {
        return imageName;
    }

    public String getImageURL() {
        // A null URL becomes an empty string so callers need no null check; getImageName gets no
        // such default and may return null.
        return imageURL == null ? "" : imageURL;
    }

    @Override
    public String toString() {
        return "ApiImage{" +
                "imageName='" + imageName + '\'' +
                ", imageURL='" + imageURL + '\'' +
                '}';
    }
}
