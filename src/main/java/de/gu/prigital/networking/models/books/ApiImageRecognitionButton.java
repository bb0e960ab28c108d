/*
 * Model of one button attached to a recognized image. It carries a title, a subtitle, a type, and
 * one field for each kind of content the button can hold: a link, recipe, quiz, info set, gallery,
 * culture calendar, week plan or share data. The type, mapped from JSON strings, tells a caller
 * which content to read, and the other content fields are null when absent.
 */
package de.gu.prigital.networking.models.books;

import com.google.gson.annotations.SerializedName;

import de.gu.prigital.networking.models.books.quiz.ApiQuiz;
import de.gu.prigital.networking.models.recipes.ApiRecipe;

public class ApiImageRecognitionButton {
    private String title;
    private String subtitle;
    @SerializedName("type")
    private Type type;
    private String link;
    private ApiRecipe recipe;
    private ApiQuiz quiz;
    private ApiInfoSet infoSet;
    private ApiGallery gallery;
    private ApiCultureCalendar cultureCalendar;
    private ApiWeekPlan weekPlan;
    private ApiShareData shareData;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Type getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    /**
     * Unlike getRecipe, this returns an empty string rather than null when the button carries no
     * recipe.
     */
    public String getRecipeId() {
        return recipe != null ? recipe.getRecipeId() : "";
    }

    public ApiRecipe getRecipe() {
        return recipe;
    }

    public ApiQuiz getQuiz() {
        return quiz;
    }

    public ApiInfoSet getInfoSet() {
        return infoSet;
    }

    public ApiGallery getGallery() {
        return gallery;
    }

    public ApiCultureCalendar getCultureCalendar() {
        return cultureCalendar;
    }

    public ApiWeekPlan getWeekPlan() {
        return weekPlan;
    }

    public ApiShareData getShareData() {
        return shareData;
    }

    @Override
    public String toString() {
        return "ApiImageRecognitionButton{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", type=" + type +
                ", link='" + link + '\'' +
                ", recipe=" + recipe +
                ", quiz=" + quiz +
                ", infoSet=" + infoSet +
                ", gallery=" + gallery +
                ", cultureCalendar=" + cultureCalendar +
                ", weekPlan=" + weekPlan +
                ", shareData=" + shareData +
                '}';
    }

    /**
     * Each constant matches its JSON string by name, except Calendar, which is read from
     * SaveToCalendar. Because SerializedName fixes the JSON string, renaming a constant alone
     * leaves parsing unchanged.
     */
    public enum Type {
    @SerializedName("Info")
        Info,
    @SerializedName("Gallery")
        Gallery,
    @SerializedName("CultureCalendar")
        CultureCalendar,
    @SerializedName("CookingRecipe")
        CookingRecipe,
    @SerializedName("CreativeRecipe")
        CreativeRecipe,
    @SerializedName("WeekPlan")
        WeekPlan,
    @SerializedName("Quiz")
        Quiz,
    @SerializedName("Barometer")
        Barometer,
    @SerializedName("Url")
        Url,
    @SerializedName("Video")
        Video,
    @SerializedName("Share")
        Share,
    @SerializedName("SaveToCalendar")
        Calendar,
    }
}
