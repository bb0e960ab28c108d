/*
 * Lists every question of a quiz in a vertical RecyclerView backed by QuizQuestionRecyclerAdapter.
 * The quiz comes from getInstance or, after the system recreates the fragment, from the hosting
 * QuizActivity. If there is still no quiz, or it has no questions, the fragment logs the quiz and
 * shows a general error toast. In that case the inflated view is returned with an empty list.
 */
package de.gu.prigital.ui.fragments.quiz;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.logic.model.quiz.QuestionItem;
import de.gu.prigital.logic.model.quiz.QuizItem;
import de.gu.prigital.ui.activities.QuizActivity;
import de.gu.prigital.ui.adapter.BaseRecyclerAdapter;
import de.gu.prigital.ui.adapter.QuizQuestionRecyclerAdapter;

import timber.log.Timber;

public class QuizShowAllQuestionsFragment extends Fragment {

    private QuizItem mQuiz;

    public static QuizShowAllQuestionsFragment getInstance(QuizItem quiz) {
        QuizShowAllQuestionsFragment fragment = new QuizShowAllQuestionsFragment();
        fragment.mQuiz = quiz;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quiz_show_all_questions, container, false);
        // A fragment that the system restored takes the quiz from its activity.
        if (mQuiz == null && getActivity() instanceof QuizActivity) {
            mQuiz = ((QuizActivity) getActivity()).getQuiz();
        }

        // Checks null before calling into the quiz, and requires a non-zero question count.
        // Otherwise an existing quiz with zero questions would show an empty list without any
        // message.
        if (mQuiz != null && mQuiz.getQuestions() != null && mQuiz.getNumberOfQuestions() != 0) {
            RecyclerView recyclerView = rootView.findViewById(R.id.quiz_questions_recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(PrigitalApplication.getContext()));
            BaseRecyclerAdapter<QuestionItem> adapter = new QuizQuestionRecyclerAdapter();
            recyclerView.setAdapter(adapter);
            // The adapter is attached before the items are set, so setItems fills a list that is
            // already bound to the view.
            adapter.setItems(mQuiz.getQuestions());
        } else {
            // Logs the quiz's toString, or the word null when no quiz was found, to tell the two
            // failure cases apart.
            Timber.e("onCreateView: No Questions to ask! Quiz = %s", (mQuiz != null ? mQuiz.toString() : "null"));
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }
}
