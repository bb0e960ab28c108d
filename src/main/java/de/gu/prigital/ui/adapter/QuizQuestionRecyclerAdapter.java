/*
 * Lists quiz questions with one row type, inflating item_quiz_question for each
 * QuizQuestionViewHolder; the item list, binding and click forwarding are inherited from
 * BaseRecyclerAdapter.
 */
package de.gu.prigital.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.quiz.QuestionItem;
import de.gu.prigital.ui.viewholder.BaseViewHolder;
import de.gu.prigital.ui.viewholder.QuizQuestionViewHolder;

public class QuizQuestionRecyclerAdapter extends BaseRecyclerAdapter<QuestionItem>{

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuizQuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz_question, parent, false));
    }
}
