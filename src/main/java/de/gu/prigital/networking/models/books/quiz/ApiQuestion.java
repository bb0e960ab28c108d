package de.gu.prigital.networking.models.books.quiz;

import java.util.Arrays;

/**
 * Container object for question data for
 * the QuizAPI.
 */
public class ApiQuestion {

    private String question;
    /**
     * There is no default here, so getAnswers can return null. Arrays.toString prints "null" for
     * it instead of throwing.
     */
    private ApiAnswer[] answers;

    /**
     * Get the question
     *
     * @return question string
     */
    public String getQuestion() {
        return question;
    }

    /**
     * Get the answers related to this question
     *
     * @return array of answer objects
     */
    public ApiAnswer[] getAnswers() {
        return answers;
    }

    @Override
    public String toString() {
        return "ApiQuestion{" +
                "question='" + question + '\'' +
                ", answers=" + Arrays.toString(answers) +
                '}';
    }
}
