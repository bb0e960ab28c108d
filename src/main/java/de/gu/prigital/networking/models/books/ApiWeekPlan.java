/*
 * Week plan model with a title, a subtitle, an in-app purchase id and an array of days, each
 * listing its meals.
 */
package de.gu.prigital.networking.models.books;

import java.util.Arrays;

public class ApiWeekPlan {
    private String title;
    private String subtitle;
    private String inAppPurchaseAndroidId;
    private ApiWeekPlanDay[] days;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ApiWeekPlanDay[] getDays() {
        return days;
    }

    public String getInAppPurchaseId() {
        // Returns an empty string when no purchase id was read, unlike the book model's
        // getInAppPurchaseId, which may return null.
        return inAppPurchaseAndroidId == null ? "" : inAppPurchaseAndroidId;
    }

    @Override
    public String toString() {
        return "ApiWeekPlan{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", days=" + Arrays.toString(days) +
                ", inAppPurchaseAndroidId='" + inAppPurchaseAndroidId + '\'' +
                '}';
    }
}
