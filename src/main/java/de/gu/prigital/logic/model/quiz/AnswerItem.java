/*
 * Wraps a stored quiz answer and reads and writes its given-answer flag through the app's DAO
 * session, so the flag stays in step with the database across wrapper instances.
 */
package de.gu.prigital.logic.model.quiz;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Answer;

public class AnswerItem {

    private Answer mAnswer;

    /**
     * Rejects null at runtime, since the annotation alone does not enforce it.
     */
    public AnswerItem(@android.support.annotation.NonNull Answer answer) {

        if(answer == null) {
            throw new IllegalArgumentException("Answer must not be null!");
        }

        this.mAnswer = answer;

    }

    public String getAnswer() {
        return mAnswer.getAnswer();
    }

    public boolean isCorrectAnswer() {
        return mAnswer.getCorrectAnswer();
    }

    /**
     * Refreshes from the database first, so a flag written through another wrapper of the same row
     * is seen here.
     */
    public boolean isGivenAnswer() {
        PrigitalApplication.getDaoSession().getAnswerDao().refresh(mAnswer);
        return mAnswer.getGivenAnswer();
    }

    public void setGivenAnswer(boolean isGivenAnswer) {
        mAnswer.setGivenAnswer(isGivenAnswer);
        PrigitalApplication.getDaoSession().getAnswerDao().update(mAnswer);
    }

    @Override
    public String toString() {
        PrigitalApplication.getDaoSession().getAnswerDao().refresh(mAnswer);
        return mAnswer.toString();
    }

}
