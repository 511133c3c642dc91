/*
 * Fills a list of courses that have questions and answers, one row each with the course picture,
 * name and question count. getView reuses a recycled row's holder from its tag, loads the picture
 * through the Universal Image Loader singleton from the server base joined with the item's picture
 * path, and sets both text fields.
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

public class MyQuestionAnswerAdapter extends BaseAdapter {

    private Context mContext;
    private List<QuestionAndAnswer> data;

    public MyQuestionAnswerAdapter(Context context, List<QuestionAndAnswer> questionAndAnswer) {
        mContext = context;
        data = questionAndAnswer;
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

        // Inflates and looks up views only for a new row; a recycled one keeps its holder in its
        // tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_question_answer_item, parent,false);
            holder = new ViewHolder();

            holder.iv_image = (ImageView) convertView.findViewById(R.id.que_ans_image);
            holder.tv_name = (TextView) convertView.findViewById(R.id.que_ans_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.que_ans_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionAndAnswer questionAndAnswer = data.get(position);
        //设置图片

        ImageLoader.getInstance().displayImage("http://learning.example//" + questionAndAnswer.getPic(), holder.iv_image);
        holder.tv_name.setText(questionAndAnswer.getCourseName());
        // Wraps the ask count in the Chinese count phrase, e.g. 5 gives 共5条问答.
        holder.tv_num.setText("共" + questionAndAnswer.getAskNum() + "条问答");
        return convertView;
    }

    /**
     * Holds the row's views so they are looked up once per inflated row.
     */
    static class ViewHolder {
        //ImageView
        ImageView iv_image;
        //TextView
        TextView tv_name, tv_num;
    }

}
