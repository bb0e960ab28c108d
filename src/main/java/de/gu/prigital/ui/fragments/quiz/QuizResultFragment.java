/*
 * Shows the result of a finished quiz: the title, the share of correct answers on a progress bar
 * and as a centred percent label, a sentence with the correct count and the time taken, and two
 * buttons that hand the quiz back to QuizActivity. getInstance puts the quiz and elapsed time
 * straight into fields, which do not survive the system recreating the fragment. onCreateView
 * therefore re-reads the quiz from the activity and the time from the state bundle that
 * onSaveInstanceState filled. The restart and show-questions buttons only forward mQuiz to
 * QuizActivity, which decides what comes next.
 */
package de.gu.prigital.ui.fragments.quiz;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.quiz.QuizItem;
import de.gu.prigital.ui.activities.QuizActivity;
import de.gu.prigital.util.Printer;

public class QuizResultFragment extends Fragment {

    private QuizItem mQuiz;
    private long mElapsedTime;

    /**
     * Stores its values in fields rather than an arguments bundle, so after recreation they are
     * empty until onCreateView restores them.
     */
    public static QuizResultFragment getInstance(QuizItem quiz, long elapsedTime) {
        QuizResultFragment fragment = new QuizResultFragment();
        fragment.mQuiz = quiz;
        fragment.mElapsedTime = elapsedTime;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quiz_results, container, false);
        // A fragment that the system restored takes the quiz from its activity.
        if (mQuiz == null && getActivity() instanceof QuizActivity) {
            mQuiz = ((QuizActivity) getActivity()).getQuiz();
        }
        // Restores the time under the same key that onSaveInstanceState writes; with no saved
        // state the value from getInstance stays.
        if (savedInstanceState != null) {
            mElapsedTime = savedInstanceState.getLong("key.elapsed.time");
        }

        // From here on mQuiz is used without a null check, so either getInstance or the hosting
        // QuizActivity must have supplied it. An empty title leaves the layout's own text in
        // place.
        if (!TextUtils.isEmpty(mQuiz.getTitle())) {
            TextView title = rootView.findViewById(R.id.quiz_results_title);
            title.setText(mQuiz.getTitle());
        }

        ((ProgressBar)rootView.findViewById(R.id.quiz_results_progress_bar)).setProgress(mQuiz.getCorrectAnswersInPercent());
        ((TextView)rootView.findViewById(R.id.quiz_results_result_center)).setText(mQuiz.getCorrectAnswersInPercent() + " %");
        ((TextView)rootView.findViewById(R.id.quiz_results_result)).setText(
                mQuiz.getCorrectAnswersCount() + " von " + mQuiz.getQuestions().size() +
                " Fragen korrekt beantwortet.\n" +
                        "Ihre Zeit: " + Printer.printElapsedTime(mElapsedTime));

        // Checks for a QuizActivity on each click, because the fragment may already be detached or
        // hosted elsewhere when the button fires.
        rootView.findViewById(R.id.quiz_results_restart_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && getActivity() instanceof QuizActivity) {
                    ((QuizActivity) getActivity()).startQuiz(mQuiz);
                }
            }
        });

        rootView.findViewById(R.id.quiz_results_show_questions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && getActivity() instanceof QuizActivity) {
                    ((QuizActivity) getActivity()).showAllQuestions(mQuiz);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the elapsed time is saved; the quiz itself is taken again from the activity on
        // restore.
        outState.putLong("key.elapsed.time", mElapsedTime);
    }
}
