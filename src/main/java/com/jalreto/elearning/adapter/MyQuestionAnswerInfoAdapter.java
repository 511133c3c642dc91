/*
 * Fills a list of questions or answers, one row each with an image, user name, message and a
 * comment label showing the tips count. getView reuses a recycled row's holder from its tag and
 * loads the image through the Universal Image Loader singleton from the server base joined with
 * the item's image path. Tapping the comment label passes the item's id and message to the
 * CommentClickListener given to the constructor.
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
 * 我的问答界面的adapter
 */

public class MyQuestionAnswerInfoAdapter extends BaseAdapter {

    private Context mContext;
    private List<QuestionAndAnswer> data;
    /**
     * Receives comment taps; it is called without a null check, so it must be set before any
     * comment label is tapped.
     */
    private CommentClickListener clickListener;

    public MyQuestionAnswerInfoAdapter(Context context, List<QuestionAndAnswer> questionAndAnswerList, CommentClickListener clickListener) {
        mContext = context;
        data = questionAndAnswerList;
        this.clickListener = clickListener;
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
        // The id is the position, so it changes when items before it are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_question_answer_info_item, parent, false);
            holder = new ViewHolder();

            holder.iv_image = (ImageView) convertView.findViewById(R.id.que_ans_info_image);
            holder.tv_username = (TextView) convertView.findViewById(R.id.que_ans_info_username);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.que_ans_info_comment);
            holder.tv_content = (TextView) convertView.findViewById(R.id.que_ans_info_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final QuestionAndAnswer questionAndAnswer = data.get(position);

        // The listener is replaced on every bind, so a recycled row reports the item it shows now,
        // not the one it showed before.
        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the id of the item at position with its message text, both from the same item.
                clickListener.click(data.get(position).getId(), questionAndAnswer.getMsg());
            }
        });

        ImageLoader.getInstance().displayImage("http://learning.example//" + questionAndAnswer.getImage(), holder.iv_image);
        holder.tv_username.setText(questionAndAnswer.getUsername());
        holder.tv_content.setText(questionAndAnswer.getMsg());
        // Puts a tab between the comment word and the count, e.g. 3 gives 评论\t3.
        holder.tv_comment.setText("评论\t" + questionAndAnswer.getTipsNum());


        return convertView;
    }

    /**
     * Holds the row's views so each is found once per inflated row.
     */
    static class ViewHolder {
        //ImageView
        ImageView iv_image;
        //TextView
        TextView tv_username, tv_comment, tv_content;
    }

    /**
     * Implemented by the owner to react to a comment tap with the tapped item's id and message.
     */
    public interface CommentClickListener {
        void click(String id, String msg);
    }
}
