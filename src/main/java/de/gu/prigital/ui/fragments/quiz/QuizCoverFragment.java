/*
 * Shows a quiz's cover screen with its image, title and subtitle, plus a start button that asks
 * the hosting QuizActivity to begin the quiz. Each field is filled only when the quiz has a
 * non-empty value for it; otherwise the layout's default stays.
 */
package de.gu.prigital.ui.fragments.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.quiz.QuizItem;
import de.gu.prigital.ui.activities.QuizActivity;

public class QuizCoverFragment extends Fragment {

    private QuizItem mQuiz;

    /**
     * The quiz is kept in a field rather than in the arguments, so it does not survive a
     * recreation on its own.
     */
    public static QuizCoverFragment getInstance(QuizItem quiz) {
        QuizCoverFragment f = new QuizCoverFragment();
        f.mQuiz = quiz;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater
                .inflate(R.layout.fragment_quiz_cover, container, false);
        // A fragment that the system restored takes the quiz from its activity.
        if (mQuiz == null && getActivity() instanceof QuizActivity) {
            mQuiz = ((QuizActivity) getActivity()).getQuiz();
        }

        if (mQuiz != null && !TextUtils.isEmpty(mQuiz.getImageUrl())) {
            ImageLoader.getInstance().displayImage(mQuiz.getImageUrl(),
                    ((ImageView) layout.findViewById(R.id.quiz_cover_image)));
        }
        if (mQuiz != null && !TextUtils.isEmpty(mQuiz.getTitle())) {
            ((TextView) layout.findViewById(R.id.quiz_cover_title)).setText(mQuiz.getTitle());
        }
        if (mQuiz != null && !TextUtils.isEmpty(mQuiz.getSubtitle())) {
            ((TextView) layout.findViewById(R.id.quiz_cover_subtitle)).setText(mQuiz.getSubtitle());
        }
        layout.findViewById(R.id.quiz_cover_start_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Outside a QuizActivity the start button does nothing. Inside one, mQuiz
                        // is passed as it stands, which is null if neither the factory nor the
                        // activity supplied a quiz.
                        if (getActivity() != null && getActivity() instanceof QuizActivity) {
                            ((QuizActivity) getActivity()).startQuiz(mQuiz);
                        }
                    }
                });
        return layout;
    }


}
