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
 * 我的问答界面的adapter
 */

public class MyQuestionAnswerInfoAdapter extends BaseAdapter {

    private Context mContext;
    private List<QuestionAndAnswer> data;
    /**
     * Gets the question id and text when a row's comment label is tapped.
     */
    private CommentClickListener clickListener;

    public MyQuestionAnswerInfoAdapter(Context context, List<QuestionAndAnswer> questionAndAnswerList, CommentClickListener clickListener) {
        mContext = context;
        data = questionAndAnswerList;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data != null && i >= 0 ? data.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.my_question_answer_info_item, viewGroup, false);
            holder = new ViewHolder();

            holder.iv_image = (ImageView) view.findViewById(R.id.que_ans_info_image);
            holder.tv_username = (TextView) view.findViewById(R.id.que_ans_info_username);
            holder.tv_comment = (TextView) view.findViewById(R.id.que_ans_info_comment);
            holder.tv_content = (TextView) view.findViewById(R.id.que_ans_info_content);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final QuestionAndAnswer questionAndAnswer = data.get(i);

        // The listener is set again on each bind, so a recycled row reports its current item and
        // not an earlier one.
        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the id of item i with its message text, both from the same item.
                clickListener.click(data.get(i).getId(), questionAndAnswer.getMsg());
            }
        });

        ImageLoader.getInstance().displayImage("http://learning.example//" + questionAndAnswer.getImage(), holder.iv_image);
        holder.tv_username.setText(questionAndAnswer.getUsername());
        holder.tv_content.setText(questionAndAnswer.getMsg());
        // The label reads "评论" and the comment count, split by a tab.
        holder.tv_comment.setText("评论\t" + questionAndAnswer.getTipsNum());


        return view;
    }

    static class ViewHolder {
        //ImageView
        ImageView iv_image;
        //TextView
        TextView tv_username, tv_comment, tv_content;
    }

    /**
     * Implemented by the owner to open comments for a question, given its id and text.
     */
    public interface CommentClickListener {
        void click(String id, String msg);
    }
}
