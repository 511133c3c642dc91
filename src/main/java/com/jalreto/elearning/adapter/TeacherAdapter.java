/*
 * Lists teachers with their picture, name, description and an HTML summary, plus three buttons per
 * row. Asking a question is handled here: without a stored "userid", the login dialog opens
 * instead. The course and answer buttons only pass the teacher id to the two callbacks given to
 * the constructor, so the screen that owns the list decides what they do.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.dialog.QuestionDialog;
import com.jalreto.elearning.model.Teacher;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount
	 * treats null as no rows.
	 */
	private List<Teacher> data = new ArrayList<Teacher>();
	private ClickListener clickListener;
	private AnswerClickListener answerClickListener;
	private Context mContext;
	/**
	 * init runs in the constructor, so contains works by the time any button is clicked.
	 */
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	
	public TeacherAdapter(Context context, List<Teacher> list, ClickListener clickListener,
			AnswerClickListener answerClickListener) {
		this.mContext = context;
		this.data = list;
		this.clickListener = clickListener;
		this.answerClickListener = answerClickListener;
		mSp.init(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.elite_teacher_item, parent, false);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.elite_teacher_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.elite_teacher_name);
			holder.tv_desce = (TextView) convertView.findViewById(R.id.elite_teacher_desce);
			holder.tv_abstract1 = (TextView) convertView.findViewById(R.id.elite_teacher_abstract1);
			holder.btn_course = (TextView) convertView.findViewById(R.id.elite_teacher_course);
			holder.btn_question = (TextView) convertView.findViewById(R.id.elite_teacher_question);
			holder.btn_answer = (TextView) convertView.findViewById(R.id.elite_teacher_answer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Teacher teacher = data.get(position);
		// The picture path is appended to the server root and loaded by ImageLoader into the row's
		// image view.
		ImageLoader.getInstance().displayImage("http://e.eduplatform.example//" + teacher.getPic(), holder.iv_image);
		holder.tv_name.setText(teacher.getShowName());
		holder.tv_desce.setText(teacher.getDesce());
		// The summary is stored as HTML and rendered as styled text through Html.fromHtml.
		holder.tv_abstract1.setText(Html.fromHtml(teacher.getAbstract1()));
		
		holder.btn_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is judged only by whether a "userid" key is stored.
				if (!mSp.contains("userid")) {
					LoginDialog loginDialog = new LoginDialog(mContext,true);
					loginDialog.show();
				} else {
					QuestionDialog dialog = new QuestionDialog(mContext,teacher.getId());
					dialog.show();
				}
			}
		});
		
		holder.btn_course.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both callbacks receive only the teacher id, never the row position.
				clickListener.click(teacher.getId());
			}
		});
		
		holder.btn_answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answerClickListener.answerClick(teacher.getId());
			}
		});
		
		return convertView;
	}


	/**
	 * Implemented by the owner of the list to act on the course button; AnswerClickListener below
	 * does the same for the answer button.
	 */
	public interface ClickListener {
		public void click(String id);
	}
	
	public interface AnswerClickListener {
		public void answerClick(String id);
	}

	static class ViewHolder {
		ImageView iv_image;		// 头像
		TextView tv_name;		// 名字
		TextView tv_desce;		// 介绍
		TextView tv_abstract1;	// 个人描述
	
		TextView btn_course;	// 课程
		TextView btn_question;  // 提问	
		TextView btn_answer;	// 回答
	}
}
