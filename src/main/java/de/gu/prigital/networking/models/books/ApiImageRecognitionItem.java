/*
 * Image recognition entry linking a recognition id to the array of buttons for that image.
 * toString prints the id unquoted, unlike the string fields of the other models.
 */
package de.gu.prigital.networking.models.books;

import java.util.Arrays;

public class ApiImageRecognitionItem {

    private String imageRecognitionId;
    private ApiImageRecognitionButton[] arButtons;

    public String getImageRecognitionId() {
        return imageRecognitionId;
    }

    public ApiImageRecognitionButton[] getArButtons() {
        return arButtons;
    }

    @Override
    public String toString() {
        return "ApiImageRecognitionItem{" +
                "imageRecognitionId=" + imageRecognitionId +
                ", arButtons=" + Arrays.toString(arButtons) +
                '}';
    }
}
