/*
 * Binds questions to rows that show an avatar, a name, view and answer counts, the text and the
 * time, and opens the answers of a tapped question. A tap casts the hosting context to
 * VideoPlayActivity when type is 0, or to LivePlayActivity otherwise. It then calls that
 * activity's openAnswerView with the question id and the flag. The protected constructor lets
 * subclasses swap the row layout and flag, but every layout must still contain the question_* view
 * ids used here.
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
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.model.Question;

import java.util.List;

/**
 * @Title: QuestionListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 问题列表适配器
 */
public class QuestionListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Question> lists;
	/**
	 * Any value other than 0 takes the live branch in the click handler.
	 */
	private int type;		//0表示点播 1表示直播
	private int layout;
	/**
	 * The public constructor passes 0.
	 */
	private int flag;		//打开回答页时的标记，1表示从我的提问进入

	public QuestionListAdapter(Context context, List<Question> list, int type) {
		this(context, list, type, R.layout.view_question_list_item, 0);
	}

	protected QuestionListAdapter(Context context, List<Question> list, int type, int layout, int flag) {
		mContext = context;
		lists = list;
		this.type = type;
		this.layout = layout;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null && position >= 0 ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.userpic = (ImageView) convertView.findViewById(R.id.question_userpic);		//头像
			holder.username = (TextView) convertView.findViewById(R.id.question_username);		//用户名
			holder.looknum = (TextView) convertView.findViewById(R.id.question_looknum);		//浏览数
			holder.answernum = (TextView) convertView.findViewById(R.id.question_answernum);	//回答数
			holder.content = (TextView) convertView.findViewById(R.id.question_contentes);		//问题内容
			holder.time = (TextView) convertView.findViewById(R.id.question_time);				//提问时间
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Question question = lists.get(position);
		ImageLoader.getInstance().displayImage("http://elearning.example//" + question.getUserPic(), holder.userpic);
		holder.username.setText(question.getUserName());
		// With 8 views this shows 浏览（8）; the answer count follows the same pattern.
		holder.looknum.setText("浏览（" + question.getLooknum() + "）");
		holder.answernum.setText("回答（" + question.getAnswernum() + "）");
		holder.content.setText(question.getMsg());
		holder.time.setText(question.getAsktime());
		// 点击进入该问题的回答列表
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException if the context is not the Activity that
				// matches type.
				if (type == 0) {
					((VideoPlayActivity) mContext).openAnswerView(question.getId(), flag);
				} else {
					((LivePlayActivity) mContext).openAnswerView(question.getId(), flag);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView userpic;
		TextView username;
		TextView looknum;
		TextView answernum;
		TextView content;
		TextView time;
	}
}
