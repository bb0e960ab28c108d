/*
 * Steps through the questions of one quiz, one screen per question, with the answers built as
 * tappable rows. The next button works in two phases, tracked by mLocked. The first press checks
 * the chosen answer, records it on the quiz model and colours it green or red. The next press
 * moves to the following question or, after the last one, hands the same quiz object to
 * QuizActivity.showQuizResults. Only the question index survives a recreation through the saved
 * state; the choice and the lock start fresh.
 */
package de.gu.prigital.ui.fragments.quiz;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.logic.model.quiz.QuizItem;
import de.gu.prigital.ui.activities.QuizActivity;

import timber.log.Timber;

public class QuizAskQuestionsFragment extends Fragment {

    private QuizItem mQuiz;
    /**
     * Zero-based index into the quiz's questions; it is saved and restored under
     * key.question.index.
     */
    private int mCurrentQuestionIndex = 0;
    /**
     * Position of the tapped answer row, or -1 while nothing is chosen. Rows and answers share
     * indices because the rows are added in answer order.
     */
    private int mCurrentAnswerIndex = -1;
    private TextView mTextViewCounter;
    private TextView mTextViewQuestion;
    private TextView mButtonNext;
    private TextView mTextViewResult;
    private LinearLayout mAnswersListView;
    /**
     * False while the user may still pick an answer, and true once the answer is checked; both the
     * next button and the answer rows branch on it.
     */
    private boolean mLocked = false;

    public QuizAskQuestionsFragment() {
    }

    /**
     * The quiz is set on the field, not in arguments; a fragment that the system restores takes it
     * from its QuizActivity. A fragment without a quiz shows the error toast.
     */
    public static QuizAskQuestionsFragment getInstance(QuizItem quiz) {
        QuizAskQuestionsFragment f = new QuizAskQuestionsFragment();
        f.mQuiz = quiz;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater
                .inflate(R.layout.fragment_quiz_ask_questions, container, false);
        // A fragment that the system restored takes the quiz from its activity and goes on at
        // the question it showed.
        if (mQuiz == null && getActivity() instanceof QuizActivity) {
            mQuiz = ((QuizActivity) getActivity()).getQuiz();
        }
        if (savedInstanceState != null) {
            // Only the index is restored, so a recreated screen shows the same question again with
            // no answer chosen.
            mCurrentQuestionIndex = savedInstanceState.getInt("key.question.index");
        }

        // Without any questions the views are not wired, and the bare layout is returned after an
        // error toast.
        if (mQuiz != null && mQuiz.getQuestions() != null && mQuiz.getNumberOfQuestions() != 0) {
            mTextViewCounter = layout.findViewById(R.id.quiz_questions_counter);
            mTextViewQuestion = layout.findViewById(R.id.quiz_questions_question);
            mAnswersListView = layout.findViewById(R.id.quiz_questions_answers_container);
            mTextViewResult = layout.findViewById(R.id.quiz_questions_result);
            mButtonNext = layout.findViewById(R.id.quiz_questions_next_button);
            initializeNewQuestion();

            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLocked) {
                        // With 5 questions, indices 0 to 3 advance to the next question; at index
                        // 4 (5 - 1) the results are shown instead.
                        if (mCurrentQuestionIndex < mQuiz.getNumberOfQuestions() - 1) {
                            mCurrentQuestionIndex++;
                            initializeNewQuestion();
                        } else {
                            if (getActivity() != null && getActivity() instanceof QuizActivity) {
                                ((QuizActivity) getActivity()).showQuizResults(mQuiz);
                            }
                        }
                    } else {
                        // Pressing check with no row chosen only shows a hint, and the lock stays
                        // off.
                        if (mCurrentAnswerIndex == -1) {
                            Toast.makeText(PrigitalApplication.getContext(), R.string.quiz_choose_answer_hint,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mLocked = true;
                            /**
                             * Check answer
                             * correct answer --> chosen answer turns green
                             * wrong answer --> chosen answer turns red
                             */
                            for (int i = 0; i < mQuiz.getQuestion(mCurrentQuestionIndex)
                                    .getAnswers().size(); i++) {
                                if (i == mCurrentAnswerIndex) {
                                    mQuiz.getQuestion(mCurrentQuestionIndex).getAnswer(i)
                                            .setGivenAnswer(true);
                                } else {
                                    mQuiz.getQuestion(mCurrentQuestionIndex).getAnswer(i)
                                            .setGivenAnswer(false);
                                }
                            }
                            // Only the chosen row is coloured; when it is wrong, the correct row
                            // stays unmarked.
                            if (mQuiz.getQuestion(mCurrentQuestionIndex).getAnswer(mCurrentAnswerIndex)
                                    .isCorrectAnswer()) {
                                ((TextView) mAnswersListView.getChildAt(mCurrentAnswerIndex))
                                        .setTextColor(Color.WHITE);
                                mAnswersListView.getChildAt(mCurrentAnswerIndex)
                                        .setBackgroundColor(ContextCompat.getColor(
                                                PrigitalApplication.getContext(), R.color.green));
                                mTextViewResult.setText(R.string.quiz_correct);
                                mTextViewResult.setTextColor(ContextCompat.getColor(PrigitalApplication.getContext(), R.color.green));
                                mTextViewResult.setVisibility(View.VISIBLE);
                            } else {
                                ((TextView) mAnswersListView.getChildAt(mCurrentAnswerIndex))
                                        .setTextColor(Color.WHITE);
                                mAnswersListView.getChildAt(mCurrentAnswerIndex)
                                        .setBackgroundColor(ContextCompat.getColor(
                                                PrigitalApplication.getContext(), R.color.red));
                                mTextViewResult.setText(R.string.quiz_wrong);
                                mTextViewResult.setTextColor(ContextCompat.getColor(PrigitalApplication.getContext(), R.color.red));
                                mTextViewResult.setVisibility(View.VISIBLE);
                            }
                            // The relabelled button takes the locked branch on its next press.
                            mButtonNext.setText(R.string.quiz_next);
                        }
                    }
                }

            });
        } else {
            Timber.e("onCreateView: No Questions to ask! Quiz = %s", (mQuiz == null) ? "null" : mQuiz.toString());
            Toast.makeText(PrigitalApplication.getContext(),
                    R.string.general_error, Toast.LENGTH_SHORT).show();
        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key.question.index", mCurrentQuestionIndex);
    }

    private void initializeNewQuestion() {
        // Example: index 0 of a 5-question quiz reads Frage 1 von 5.
        mTextViewCounter.setText("Frage " + (mCurrentQuestionIndex + 1) + " von " +
                mQuiz.getNumberOfQuestions());
        mTextViewQuestion.setText(mQuiz.getQuestion(mCurrentQuestionIndex).getQuestion());
        // Resetting the choice, the lock and the result text makes each question start unanswered.
        mCurrentAnswerIndex = -1;
        mLocked = false;
        mTextViewResult.setVisibility(View.GONE);
        mButtonNext.setText(R.string.quiz_check_question);
        // Old rows are removed before new ones are added, which keeps each row index equal to its
        // answer index.
        mAnswersListView.removeAllViews();

        for (int i = 0; i < mQuiz.getQuestion(mCurrentQuestionIndex).getAnswers().size(); i++) {
            // Inflated without a parent, so the row gets the container's default layout params
            // when it is added below.
            TextView tv = (TextView) getLayoutInflater()
                    .inflate(R.layout.item_quiz_answer, null);
            tv.setText(mQuiz.getQuestion(mCurrentQuestionIndex).getAnswer(i).getAnswer());
            // Final copy of the loop index for the click listener to capture.
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored once the answer has been checked.
                    if (!mLocked) {
                        // If an earlier choice exists and its row is still present, it goes back
                        // to a white background and the title text colour.
                        if (mCurrentAnswerIndex > -1 && mCurrentAnswerIndex < mAnswersListView.getChildCount()) {
                            mAnswersListView.getChildAt(mCurrentAnswerIndex).setBackgroundColor(Color.WHITE);
                            ((TextView) mAnswersListView.getChildAt(mCurrentAnswerIndex))
                                    .setTextColor(ContextCompat.getColor(PrigitalApplication.getContext(),
                                            R.color.textTitle));
                        }
                        mCurrentAnswerIndex = index;
                        view.setBackgroundColor(ContextCompat.getColor(PrigitalApplication.getContext(),
                                R.color.colorAccent));
                        ((TextView) view).setTextColor(Color.WHITE);
                    }
                }
            });
            mAnswersListView.addView(tv);
        }
    }
}
