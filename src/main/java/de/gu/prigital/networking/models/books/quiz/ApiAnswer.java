package de.gu.prigital.networking.models.books.quiz;

/**
 * Container object for answer data for
 * the QuizAPI.
 */
public class ApiAnswer {

    /**
     * Starts as an empty string, so an answer built without this value reports "" rather than
     * null; correctAnswer stays false unless set.
     */
    private String answer = "";
    private boolean correctAnswer;

    /**
     * Get the answer
     *
     * @return answer string
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * Check if the answer is the correct answer
     *
     * @return true if answer is correct
     */
    public boolean isCorrectAnswer() {
        return correctAnswer;
    }

    @Override
    public String toString() {
        return "ApiAnswer{" +
                "answer='" + answer + '\'' +
                ", correctAnswer=" + correctAnswer +
                '}';
    }
}
