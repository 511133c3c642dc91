/*
 * Binds a list of Answer objects to rows showing the poster's picture, name, answer time, message
 * and a comment-count button. flag picks the row layout and type picks which playing activity
 * handles a tap on the button, so the context passed in must be that activity.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.model.Answer;

import java.util.List;

/**
 * 回答列表适配器
 */
public class AnswerListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Answer> lists;
	/**
	 * 0 sends button taps to VideoPlayActivity; any other value sends them to LivePlayActivity,
	 * and casting a context of the other class fails on click.
	 */
	private int type=0;
	private LayoutInflater mInflater;
	/**
	 * 1 selects the answer layout; any other value, including the 0 left by the three-argument
	 * constructor, selects the general layout.
	 */
	private int flag;   //根据不同的itme显示不同的布局
	public AnswerListAdapter(Context context, List<Answer> list,int type) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		lists = list;
		this.type=type;
	}
	
	public AnswerListAdapter(Context context, List<Answer> list,int type,int flag) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		lists = list;
		this.type=type;
		this.flag=flag;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null && position > 0 ? position : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHoler;
		// The layout is chosen only when a row is inflated; because flag is fixed for the adapter,
		// recycled rows always have the right layout.
		if (convertView == null) {
			viewHoler = new ViewHolder();
			if(flag==1){
			convertView = mInflater.inflate(R.layout.view_answer_list_item, null);
			}else{
				convertView = mInflater.inflate(R.layout.view_answer_general_list_item, null);
			}
			viewHoler.userpic = (ImageView) convertView
					.findViewById(R.id.userpic);
			viewHoler.username = (TextView) convertView
					.findViewById(R.id.username);
			viewHoler.time = (TextView) convertView.findViewById(R.id.time);
			viewHoler.renum = (Button) convertView.findViewById(R.id.renum);
			viewHoler.content = (TextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHolder) convertView.getTag();
		}
		final Answer answer = lists.get(position);
		System.out.println("我的问答是："+flag);
		// The picture URL is the server base with the answer's user picture path appended.
		ImageLoader.getInstance().displayImage(
				"http://learn.example//" + answer.getUserPic(),
				viewHoler.userpic);
		viewHoler.username.setText(answer.getUserName());
		viewHoler.time.setText(answer.getAnswerTime());
		viewHoler.content.setText(answer.getMsg());
		viewHoler.renum.setText("评 论:"+answer.getRenum());
		// A new listener is set on each bind and captures this row's answer, so a recycled button
		// opens the answer the row now shows.
		viewHoler.renum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type==0){
				((VideoPlayActivity) mContext).openReAnswerView(answer);
				}else{
					((LivePlayActivity) mContext).openReAnswerView(answer);
				}
			}					
		});
		return convertView;
	}
	static class ViewHolder {
		ImageView userpic;
		TextView username;
		TextView time;
		Button renum;
		TextView content;
	}
}
