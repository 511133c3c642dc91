/*
 * Fills a list of comments, one row each with the commenter's avatar, user name, message and
 * creation time. getView reuses a recycled row's holder from its tag, loads the avatar through the
 * Universal Image Loader singleton from the server base joined with the item's user picture path,
 * and sets the three texts as given.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.model.QuestionAndAnswer;

import java.util.List;

/**
 * 我的问答评论列表的adapter
 */

public class MyQuestionAnswerCommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<QuestionAndAnswer> data;

    public MyQuestionAnswerCommentAdapter(Context context, List<QuestionAndAnswer> questionAndAnswerList) {
        mContext = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates and looks up views only for a new row; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_question_answer_comment_item, parent, false);
            holder = new ViewHolder();

            holder.iv_image = (ImageView) convertView.findViewById(R.id.que_ans_comment_image);
            holder.tv_username = (TextView) convertView.findViewById(R.id.que_ans_comment_username);
            holder.tv_time = (TextView) convertView.findViewById(R.id.que_ans_comment_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.que_ans_comment_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionAndAnswer questionAndAnswer = data.get(position);

        ImageLoader.getInstance().displayImage("http://learning.example//" + questionAndAnswer.getUserPic(), holder.iv_image);
        holder.tv_username.setText(questionAndAnswer.getUserName());
        holder.tv_content.setText(questionAndAnswer.getMsg());
        // The creation time is shown as received, with no formatting.
        holder.tv_time.setText(questionAndAnswer.getCreateTime());

        return convertView;
    }

    /**
     * Holds the row's views so each is found only once per inflated row.
     */
    static class ViewHolder {
        //ImageView
        ImageView iv_image;
        //TextView
        TextView tv_username, tv_time, tv_content;
    }

}
