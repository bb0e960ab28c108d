/*
 * Runs one quiz screen. It loads the quiz whose id comes in the intent, wraps it in a QuizItem and
 * first shows the cover fragment. The fragments then call startQuiz, showQuizResults and
 * showAllQuestions, and each of these adds the next fragment on top in the same container and
 * takes over the QuizItem it is given as the shared mQuiz. The start time set in startQuiz is
 * subtracted in showQuizResults, so startQuiz must run first, and the time is kept in the saved
 * state across a recreation.
 */
package de.gu.prigital.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Quiz;
import de.gu.prigital.logic.model.quiz.QuizItem;
import de.gu.prigital.ui.fragments.quiz.QuizAskQuestionsFragment;
import de.gu.prigital.ui.fragments.quiz.QuizCoverFragment;
import de.gu.prigital.ui.fragments.quiz.QuizResultFragment;
import de.gu.prigital.ui.fragments.quiz.QuizShowAllQuestionsFragment;

import timber.log.Timber;

public class QuizActivity extends BaseActivity {
    private QuizItem mQuiz = null;

    /**
     * Wall-clock millis taken when startQuiz runs; it stays 0 until then.
     */
    private long mTimeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar_top));
        ((TextView)this.findViewById(R.id.toolbar_title)).setText(R.string.title_quiz);

        initBottomToolbar();

        // -1 marks a missing id, and it is also the getLongExtra default, so an extra holding -1
        // counts as missing too.
        long quizId = -1;
        if(getIntent()!= null && getIntent().hasExtra("key.quiz.id"))    {
            quizId = getIntent().getLongExtra("key.quiz.id", -1);
        }
        if(quizId != -1)    {
            Quiz quiz = PrigitalApplication.getDaoSession().getQuizDao().load(quizId);
            mQuiz = quiz != null ? new QuizItem(quiz) : null;
        }

        // mQuiz is null here when no id was passed or no quiz has it. In that case the user sees
        // an error and the activity goes back.
        if(mQuiz == null)   {
            Timber.e("onCreate: Could not load quiz with id %d", quizId);

            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            onBackPressed();
        } else if(savedInstanceState != null) {
            // The fragment manager has restored the quiz's fragments; only the start time is read
            // back.
            mTimeStamp = savedInstanceState.getLong("key.quiz.time.stamp");
        } else {
            // Only on a first creation: after a recreation the restored fragments are already
            // there, and adding the cover again would stack a second copy.
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.quiz_fragment_container, QuizCoverFragment.getInstance(mQuiz));
            transaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the start lets showQuizResults still measure from the original start after the
        // activity is recreated mid-quiz.
        outState.putLong("key.quiz.time.stamp", mTimeStamp);
    }

    /**
     * The quiz of this screen, which fragments restored after a recreation take over.
     */
    public QuizItem getQuiz() {
        return mQuiz;
    }

    /**
     * The question fragment is added, not swapped in, so the cover stays in the container below
     * it; the timer starts right after the commit is queued.
     */
    public void startQuiz(QuizItem quiz)  {
        mQuiz = quiz;

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.quiz_fragment_container, QuizAskQuestionsFragment.getInstance(mQuiz));
        transaction.commit();

        mTimeStamp = System.currentTimeMillis();
    }

    public void showQuizResults(final QuizItem quiz)  {
        mQuiz = quiz;

        // Time needed for the quiz in millis.
        long timeNeeded = System.currentTimeMillis() - mTimeStamp;

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.quiz_fragment_container, QuizResultFragment.getInstance(mQuiz, timeNeeded));
        transaction.commit();
    }

    /**
     * Like the other steps, this adds a fragment above the ones already shown instead of removing
     * them.
     */
    public void showAllQuestions(final QuizItem quiz)   {
        mQuiz = quiz;

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.quiz_fragment_container, QuizShowAllQuestionsFragment.getInstance(mQuiz));
        transaction.commit();
    }
}
