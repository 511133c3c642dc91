/*
 * Binds question-and-answer entries to rows, each pairing the asker's avatar, name, time and
 * question title with the teacher's avatar, name, answer time and reply. Avatar paths from the
 * model are appended to a fixed server prefix and loaded by the shared ImageLoader. The text
 * fields are copied directly from the model.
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
import com.jalreto.elearning.model.EliteTeacherAnswer;

import java.util.List;

/**
 * @Title: EliteTeacherAnswerAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 名师精英 回答
 */
public class EliteTeacherAnswerAdapter extends BaseAdapter{

	private Context mContext;						//上下文
	private List<EliteTeacherAnswer> data;						//数据
	
	//构造方法
	public EliteTeacherAnswerAdapter(Context context, List<EliteTeacherAnswer> eliteTeacherAnswerList) {
		mContext = context;
		data = eliteTeacherAnswerList;
	}

	

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null && position >= 0 ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// holder comes either from a fresh inflate or from the tag of a recycled row; both paths
		// end with the same eight views.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.elite_teacher_answer_item, parent, false);	
			holder = new ViewHolder();
			holder.iv_t_head = (ImageView) convertView.findViewById(R.id.elite_teacher_answer_t_head);	
			holder.iv_a_head = (ImageView) convertView.findViewById(R.id.elite_teacher_answer_a_head);	
			holder.tv_t_time = (TextView) convertView.findViewById(R.id.elite_teacher_answer_t_time);		
			holder.tv_a_time = (TextView) convertView.findViewById(R.id.elite_teacher_answer_a_time);		
			holder.tv_t_name = (TextView) convertView.findViewById(R.id.elite_teacher_answer_t_name);		
			holder.tv_a_name = (TextView) convertView.findViewById(R.id.elite_teacher_answer_a_name);		
			holder.tv_t_content = (TextView) convertView.findViewById(R.id.elite_teacher_answer_t_content);		
			holder.tv_a_content = (TextView) convertView.findViewById(R.id.elite_teacher_answer_a_content);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EliteTeacherAnswer eliteTeacherAnswer = data.get(position);
		// ImageLoader.getInstance() must have been initialised before the first row binds. Both
		// images are requested on every bind, so a recycled row gets this entry's pictures.
		ImageLoader.getInstance().displayImage("http://edu.example//" + eliteTeacherAnswer.getAskPic(), holder.iv_a_head);
		ImageLoader.getInstance().displayImage("http://edu.example//" + eliteTeacherAnswer.getTpic(), holder.iv_t_head);
		holder.tv_a_time.setText(eliteTeacherAnswer.getAskTime());
		holder.tv_t_time.setText(eliteTeacherAnswer.getAnswerTime());
		holder.tv_a_name.setText(eliteTeacherAnswer.getAskName());
		holder.tv_t_name.setText(eliteTeacherAnswer.getTname());
		// The asker's content view gets the question title, and the teacher's content view gets
		// the answer message.
		holder.tv_a_content.setText(eliteTeacherAnswer.getTitle());
		holder.tv_t_content.setText(eliteTeacherAnswer.getAnswerMsg());
		return convertView;
	}
	
	
	

	/**
	 * Prefix t marks the teacher's side of the row and a the asker's; the views are found once per
	 * inflated row and kept in its tag.
	 */
	static class ViewHolder {
		ImageView iv_t_head;		//老师的头像
		ImageView iv_a_head;		//提问的人的头像
		TextView tv_t_time;			//老师回复的时间
		TextView tv_a_time;			//提问的时间
		TextView tv_t_name;			//老师的昵称
		TextView tv_a_name;			//提问人的昵称
		TextView tv_t_content;		//回复的内容
		TextView tv_a_content;		//提问的内容
		
	}
}
