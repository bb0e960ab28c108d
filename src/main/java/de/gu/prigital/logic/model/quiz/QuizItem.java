/*
 * Wraps a stored quiz and derives what a quiz screen shows: its questions as question wrappers
 * that carry the total count, and the score. A question counts as right when any of its answers is
 * both correct and given, and the percentage is built from that count.
 */
package de.gu.prigital.logic.model.quiz;

import de.gu.prigital.greendaomodels.Answer;
import de.gu.prigital.greendaomodels.Question;
import de.gu.prigital.greendaomodels.Quiz;

import java.util.ArrayList;
import java.util.List;

public class QuizItem {

    private Quiz mQuiz;

    public QuizItem(@android.support.annotation.NonNull Quiz quiz) {

        if(quiz == null) {
            throw new IllegalArgumentException("Quiz must not be null!");
        }

        this.mQuiz = quiz;

    }

    public List<QuestionItem> getQuestions() {

        List<QuestionItem> items = new ArrayList<>();

        for(Question question : mQuiz.getQuestions()) {
            // Every wrapper carries the same total, which is the size of the quiz's question list.
            items.add(new QuestionItem(question, getNumberOfQuestions()));
        }

        return items;

    }

    public int getNumberOfQuestions() {
        return mQuiz.getQuestions().size();
    }

    public String getImageUrl() {
        return mQuiz.getImageUrl();
    }

    public String getTitle() {
        return mQuiz.getTitle();
    }

    public String getSubtitle() {
        return mQuiz.getSubtitle();
    }

    public QuestionItem getQuestion(int index) {
        return new QuestionItem(mQuiz.getQuestions().get(index), getNumberOfQuestions());
    }

    public int getCorrectAnswersInPercent() {

        // 0 is default value
        int percentage = 0;

        if(mQuiz.getQuestions() != null && mQuiz.getQuestions().size() > 0) {
            // The cast to double avoids integer division, and the final cast truncates the result:
            // 2 correct of 3 gives 66.67, which is returned as 66.
            percentage = ((int) ((double) getCorrectAnswersCount() / (double) mQuiz.getQuestions().size() * 100));
        }

        return percentage;

    }

    public int getCorrectAnswersCount() {

        int count = 0;

        if(mQuiz.getQuestions() != null && mQuiz.getQuestions().size() > 0) {

            // go through all questions
            for(Question question : mQuiz.getQuestions()) {

                // go through all answers and check if correct answer and given answer match --> then increment "count"
                for(Answer answer : question.getAnswers()) {
                    if(answer.getCorrectAnswer() && answer.getGivenAnswer()) {
                        count++;
                        // Stops at the first matching answer, so each question adds at most 1 and
                        // the count never exceeds the number of questions.
                        break;
                    }
                }

            }

        }

        return count;
    }

    @Override
    public String toString() {
        return mQuiz.toString();
    }

}
