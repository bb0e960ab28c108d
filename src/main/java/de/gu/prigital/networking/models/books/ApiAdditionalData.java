package de.gu.prigital.networking.models.books;

/**
 * Nutrition values of a recipe; each is a primitive, so an absent field reads as 0.
 */
public class ApiAdditionalData {
    private double calories;
    private double carbohydrates;
    private double fat;
    private double protein;

    public double getCalories() {
        return calories;
    }

    public double getCarbohydrates() {
        return carbohydrates;
    }

    public double getFat() {
        return fat;
    }

    public double getProtein() {
        return protein;
    }

    @Override
    public String toString() {
        return "ApiAdditionalData{" +
                "calories=" + calories +
                ", carbohydrates=" + carbohydrates +
                ", fat=" + fat +
                ", protein=" + protein +
                '}';
    }
}
