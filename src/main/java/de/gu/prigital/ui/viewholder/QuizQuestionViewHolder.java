/*
 * Renders one quiz question as a row: a counter, the question text, one inflated text row per
 * answer and a verdict line. The answer rows are rebuilt from the item on every bind. Given
 * answers are coloured green or red depending on whether they are correct, and the verdict line
 * shows the matching text in the same colour.
 */
package de.gu.prigital.ui.viewholder;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.logic.model.quiz.QuestionItem;

public class QuizQuestionViewHolder extends BaseViewHolder<QuestionItem> {

    private TextView mQuestionCounter;
    private TextView mQuestion;
    private LinearLayout mAnswersListView;
    private TextView mResult;

    public QuizQuestionViewHolder(View itemView) {
        super(itemView);
        mQuestionCounter = itemView.findViewById(R.id.quiz_questions_counter);
        mQuestion = itemView.findViewById(R.id.quiz_questions_question);
        mAnswersListView = itemView.findViewById(R.id.quiz_questions_answers_container);
        mResult = itemView.findViewById(R.id.quiz_questions_result);
    }

    @Override
    public void bind(QuestionItem item, int position) {
        // The counter uses the adapter position, not a value from the item. For example, position
        // 0 in a quiz of 10 questions gives "Frage 1 von 10".
        mQuestionCounter.setText("Frage " + (position + 1) + " von " + item.getNumberOfQuestions());
        mQuestion.setText(item.getQuestion());

        // Clears answers and the verdict from the previous bind; without this a recycled holder
        // would keep adding rows and show the old verdict for a question not answered yet.
        mAnswersListView.removeAllViews();
        mResult.setText(null);

        // The inflater comes from the application context rather than the row's own context.
        LayoutInflater layoutInflater = LayoutInflater.from(PrigitalApplication.getContext());
        for (int i = 0; i < item.getAnswers().size(); i++) {
            // Inflating with a null parent means the answer layout's root layout parameters are
            // not applied; addView then gives the row the container's default parameters.
            TextView textView = (TextView) layoutInflater.inflate(R.layout.item_quiz_answer, null);
            textView.setText(item.getAnswer(i).getAnswer());
            mAnswersListView.addView(textView);
            // Only answers marked as given are coloured, with white text on a green background if
            // correct and on red if wrong. The verdict line takes the same colour and text. If
            // more than one answer is marked given, the last one in list order sets the verdict.
            // For example, given answers at 1 (correct) and 3 (wrong) end with the red wrong text.
            if (item.getAnswer(i).isGivenAnswer()) {
                textView.setTextColor(Color.WHITE);
                if (item.getAnswer(i).isCorrectAnswer()) {
                    textView.setBackgroundColor(
                            ContextCompat.getColor(PrigitalApplication.getContext(), R.color.green));
                    mResult.setTextColor(
                            ContextCompat.getColor(PrigitalApplication.getContext(), R.color.green));
                    mResult.setText(R.string.quiz_correct);
                } else {
                    textView.setBackgroundColor(
                            ContextCompat.getColor(PrigitalApplication.getContext(), R.color.red));
                    mResult.setTextColor(
                            ContextCompat.getColor(PrigitalApplication.getContext(), R.color.red));
                    mResult.setText(R.string.quiz_wrong);
                }
            }
        }
    }
}
