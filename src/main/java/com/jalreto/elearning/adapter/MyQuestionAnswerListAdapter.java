/*
 * Fills a list of questions, one row each with the video name, ask time, message, view count,
 * answer count and an answer button. getView reuses a recycled row's holder from its tag and sets
 * every text from the item at that position. Tapping the button passes the row's position to the
 * Onclick given to the constructor, and the owner looks up the item from it.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.fragment.MyQuestionAnswerInfoFragment;
import com.jalreto.elearning.model.QuestionAndAnswer;
import com.jalreto.elearning.util.Onclick;

import java.util.List;

/**
 * 我的问答里的adapter
 */

public class MyQuestionAnswerListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Receives the answer-button taps by row position; it is called without a null check.
     */
    private Onclick onclick;
    private MyQuestionAnswerInfoFragment mqaif = null;
    private List<QuestionAndAnswer> data;

    public MyQuestionAnswerListAdapter(Context context, List<QuestionAndAnswer> questionAndAnswerList, Onclick onClick) {
        mContext = context;
        onclick = onClick;//点击回答按钮
        data = questionAndAnswerList;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position gives null; a position past the end goes straight to the list's get.
        return data != null && position >= 0 ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates and looks up views only for a new row; a recycled row reuses the holder in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_question_answer_list_item, parent, false);
            holder = new ViewHolder();

            holder.tv_name = (TextView) convertView.findViewById(R.id.que_ans_list_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.que_ans_list_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.que_ans_list_content);
            holder.tv_browse = (TextView) convertView.findViewById(R.id.que_ans_list_browse);
            holder.tv_answer = (TextView) convertView.findViewById(R.id.que_ans_list_answer);
            holder.tv_btn = (TextView) convertView.findViewById(R.id.que_ans_btn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionAndAnswer questionAndAnswer = data.get(position);

        holder.tv_name.setText(questionAndAnswer.getVideoname());
        holder.tv_time.setText(questionAndAnswer.getAsktime());
        holder.tv_content.setText(questionAndAnswer.getMsg());
        // Both counts are wrapped in full-width parentheses, e.g. 12 shows as （12）.
        holder.tv_browse.setText("（" + questionAndAnswer.getLooknum() + "）");
        holder.tv_answer.setText("（" + questionAndAnswer.getAnswernum() + "）");
        // The listener is set on every bind with the position of that bind, so a recycled row
        // reports its current position; after the list changes, notifyDataSetChanged must rebind
        // rows for positions to match again.
        holder.tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclick.onClickButton(position);
            }
        });

        return convertView;
    }

    /**
     * Holds the row's text views so each is found once per inflated row.
     */
    static class ViewHolder {
        //TextView
        TextView tv_name, tv_btn, tv_content, tv_answer, tv_browse, tv_time;
    }

}
