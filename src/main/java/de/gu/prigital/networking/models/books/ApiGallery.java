package de.gu.prigital.networking.models.books;

import java.util.Arrays;

/**
 * A titled set of gallery images; images is null when the response omits it.
 */
public class ApiGallery {
    private ApiGalleryImage[] images;
    private String title;

    public ApiGalleryImage[] getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ApiGallery{" +
                "images=" + Arrays.toString(images) +
                ", title='" + title + '\'' +
                '}';
    }
}
