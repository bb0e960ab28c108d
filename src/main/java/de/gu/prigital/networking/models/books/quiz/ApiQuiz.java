package de.gu.prigital.networking.models.books.quiz;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Container object for quiz data for
 * the QuizAPI.
 */
public class ApiQuiz {

    private ApiQuestion[] questions;
    private ApiQuizResolution[] resolutions;
    private String imageUrl;
    private String title;
    private String subtitle;
    /**
     * Null when the quiz type is not set. Callers that need text should use getQuizTypeAsString,
     * which never returns null.
     */
    private Type quizType;

    /**
     * Get all questions
     *
     * @return array of the questions
     */
    public ApiQuestion[] getQuestions() {
        return questions;
    }

    /**
     * Get the url of the image
     *
     * @return url string
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Get the quiz title
     *
     * @return title string
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the quiz subtitle
     *
     * @return subtitle string
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Get all available resolutions
     *
     * @return array of the resolutions
     */
    public ApiQuizResolution[] getResolutions() {
        return resolutions;
    }

    public Type getQuizType() {
        return quizType;
    }

    @Override
    public String toString() {
        return "ApiQuiz{" +
                "questions=" + Arrays.toString(questions) +
                ", resolutions=" + Arrays.toString(resolutions) +
                ", imageUrl='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", quizType=" + quizType +
                '}';
    }

    /**
     * Returns the constant name, such as "CLASSIFICATION", not the serialized value
     * "CollectPoints". A missing type yields an empty string.
     */
    public String getQuizTypeAsString() {
        return quizType == null ? "" : quizType.name();
    }

    /**
     * Gson maps the JSON values "CorrectWrong" and "CollectPoints" to these constants through
     * SerializedName. Renaming a constant changes getQuizTypeAsString but not parsing.
     */
    public enum Type {
        @SerializedName("CorrectWrong")
        DEFAULT,
        @SerializedName("CollectPoints")
        CLASSIFICATION
    }
}
