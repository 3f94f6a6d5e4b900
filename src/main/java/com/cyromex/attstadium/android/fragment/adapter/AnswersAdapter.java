/*
 * Feeds a list-based view with one row per answered question: the question text, the user's answer
 * only when it differs from the correct one, a Correct or Wrong label with a matching icon, and
 * the points earned. getView reuses a recycled row when one is passed in and takes the cached
 * views from the row's tag; otherwise it inflates a new row and attaches a fresh ViewHolder. In
 * both cases bindViews then fills the row from the question at that position.
 */
package com.cyromex.attstadium.android.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.api.models.Question;

import java.util.List;

public class AnswersAdapter extends BaseAdapter {


    private final Context mContext;
    /**
     * Held by reference and not copied. Its size is the row count, so it must be non-null once the
     * adapter is attached.
     */
    private List<Question> mItems;


    public AnswersAdapter(Context context, List<Question> questions) {
        mContext = context;
        mItems = questions;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Question getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder h;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is stored as the tag. Recycled rows carry that holder, so findViewById runs only
        // once per row.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.item_answer, parent, false);
            h = new ViewHolder(v);
            v.setTag(h);
        } else {
            h = (ViewHolder) v.getTag();
        }

        bindViews(h, position);
        return v;
    }


    private void bindViews(final ViewHolder h, int position) {

        boolean isCorrect;

        Question q = mItems.get(position);

        if(q.getCorrectAnswer().equals(q.getUserAnswer())){
            isCorrect = true;
        } else {
            isCorrect = false;
        }


        h.questionTitle.setText(q.getBody());

        // Both answer values are used as lookups into the answers list, so each must address an
        // existing entry.
        String correctAnswerString = q.getAnswersList().get(q.getCorrectAnswer());
        String userAnswerString = q.getAnswersList().get(q.getUserAnswer());

        h.correctOrWrong.setCompoundDrawablePadding(12);

        if (isCorrect) {
            // Visibility is set in both branches because a recycled row may still show the user
            // answer from an earlier wrong question.
            h.userAnswer.setVisibility(View.GONE);
            h.correctAnswer.setText(correctAnswerString);
            h.correctOrWrong.setText("Correct");


            h.correctOrWrong.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_correct, 0, 0, 0);
        } else {
            h.correctOrWrong.setText("Wrong");
            h.userAnswer.setVisibility(View.VISIBLE);
            h.userAnswer.setText(userAnswerString);
            h.correctAnswer.setText(correctAnswerString);

            h.correctOrWrong.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong, 0, 0, 0);
        }
        // A score of 10 is shown as "10 PTS".
        h.score.setText(q.getScore() + " PTS");
    }


    /**
     * Caches the five text views of one row so that rebinding a recycled row only sets text, icons
     * and visibility.
     */
    class ViewHolder {

        TextView questionTitle;

        TextView userAnswer;

        TextView correctAnswer;

        TextView correctOrWrong;

        TextView score;


        public ViewHolder(View v) {
            questionTitle = (TextView) v.findViewById(R.id.txt_question_title);
            userAnswer = (TextView) v.findViewById(R.id.txt_question_user_answer);
            correctAnswer = (TextView) v.findViewById(R.id.txt_question_correct_answer);
            correctOrWrong = (TextView) v.findViewById(R.id.txt_question_correct_or_wrong);
            score = (TextView) v.findViewById(R.id.txt_question_score);


        }
    }

}
