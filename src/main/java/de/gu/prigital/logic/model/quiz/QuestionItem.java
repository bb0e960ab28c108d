/*
 * Wraps a stored question for an adapter list and hands out its answers as fresh answer wrappers.
 * It also carries the quiz's question count, which is supplied by whoever creates it.
 */
package de.gu.prigital.logic.model.quiz;

import de.gu.prigital.greendaomodels.Answer;
import de.gu.prigital.greendaomodels.Question;
import de.gu.prigital.ui.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.List;

public class QuestionItem implements AdapterItem {

    private Question mQuestion;
    private int mNumberOfQuestions = 0;

    public QuestionItem(@android.support.annotation.NonNull Question question, int numberOfQuestions) {

        if(question == null) {
            throw new IllegalArgumentException("Question must not be null!");
        }

        this.mQuestion = question;
        this.mNumberOfQuestions = numberOfQuestions;

    }

    public String getQuestion() {
        return mQuestion.getQuestion();
    }

    public List<AnswerItem> getAnswers() {

        // Clears the cached answer list so the following getAnswers reloads it from the database
        // instead of returning a list loaded earlier.
        mQuestion.resetAnswers();

        List<AnswerItem> items = new ArrayList<>();

        for(Answer answer : mQuestion.getAnswers()) {
            items.add(new AnswerItem(answer));
        }

        return items;
    }

    public AnswerItem getAnswer(int index) {

        mQuestion.resetAnswers();

        // An index outside the answer list throws IndexOutOfBoundsException from List.get.
        return new AnswerItem(mQuestion.getAnswers().get(index));
    }

    public int getNumberOfQuestions() {
        return mNumberOfQuestions;
    }

    @Override
    public String toString() {
        return mQuestion.toString();
    }

}
