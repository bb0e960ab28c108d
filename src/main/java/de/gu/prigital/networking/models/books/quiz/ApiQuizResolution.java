package de.gu.prigital.networking.models.books.quiz;

/**
 * Container object for resolution data for
 * the QuizAPI.
 */
public class ApiQuizResolution {

    /**
     * These are the point bounds for this resolution's text. Both are primitives, so they read as
     * 0 when the data leaves them out.
     */
    private int minPoints;
    private int maxPoints;
    private String text;

    /**
     * Get the min value for which this resolution is available
     *
     * @return integer
     */
    public int getMinPoints() {
        return minPoints;
    }

    /**
     * Get the max value for which this resolution is available
     *
     * @return integer
     */
    public int getMaxPoints() {
        return maxPoints;
    }

    /**
     * Get the text based on this resolution
     *
     * @return text string
     */
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "ApiQuizResolution{" +
                "minPoints=" + minPoints +
                ", maxPoints=" + maxPoints +
                ", text='" + text + '\'' +
                '}';
    }
}
