/*
 * One day of a week plan: a title and an array of meals. Both are returned as read and are null
 * when absent from the data.
 */
package de.gu.prigital.networking.models.books;

import java.util.Arrays;

public class ApiWeekPlanDay {
    private String title;
    private ApiWeekPlanDayMeal[] dayMeals;

    public String getTitle() {
        return title;
    }

    public ApiWeekPlanDayMeal[] getDayMeals() {
        return dayMeals;
    }

    @Override
    public String toString() {
        return "ApiWeekPlanDay{" +
                "title='" + title + '\'' +
                ", dayMeals=" + Arrays.toString(dayMeals) +
                '}';
    }
}
