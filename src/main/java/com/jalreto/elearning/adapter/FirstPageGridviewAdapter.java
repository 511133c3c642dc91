/*
 * Fills course grid cells from Course objects whose fields may be set under different names.
 * getView tries one field and falls back to another for name, teacher, chapter count, learners,
 * comment count and rating. Images load through the shared ImageLoader from a fixed prefix plus
 * the course's image path. A price with no fraction is shown without one.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.model.Course;

import java.util.List;

/**
 * @Title: FirstPageGridviewAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 第一页gridview适配器
 */
public class FirstPageGridviewAdapter extends BaseAdapter{

	private List<Course> lists;
	private Context mContext;

	//构造方法
	public FirstPageGridviewAdapter(Context context, List<Course> list) {
		mContext = context;
		lists = list;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Course, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {		//防止重复加载
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.first_gridview_item, null);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);				//课程名称
			viewHolder.teacher = (TextView) convertView.findViewById(R.id.teacher);			//老师
			viewHolder.counts = (TextView) convertView.findViewById(R.id.counts);			//课时数
			viewHolder.students = (TextView) convertView.findViewById(R.id.students);		//学生数
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);				//价格
			viewHolder.repeat = (TextView) convertView.findViewById(R.id.repeat);			//评价数
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.icon);				//图标
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);	//评级
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Course course = lists.get(position);
		ImageLoader.getInstance().displayImage("http://edu.example//" + course.getImg(), viewHolder.iv);
		if (course.getName() != null) {
			viewHolder.type.setText(course.getName());
		}else{
			viewHolder.type.setText(course.getCourseName());
		}
		if (course.getTeachername() != null) {
			viewHolder.teacher.setText(course.getTeachername());
		}else{
			viewHolder.teacher.setText(course.getTeacher());
		}
		// A chapter count of 0 counts as unset and falls back to getChapterCount.
		if (course.getCountChapter() != 0) {
			viewHolder.counts.setText("共" + course.getCountChapter() + "课时");
		}else{
			viewHolder.counts.setText("共" + course.getChapterCount() + "课时");
		}
		// -1 marks an unset count here. A nonzero getStudent later overwrites whatever this step
		// wrote: with countStuded 12 and student 30 the cell shows 30人在学习.
		if (course.getCountStuded() == -1) {
			viewHolder.students.setText(course.getStudiedNum() + "人在学习");
		}else{
			viewHolder.students.setText(course.getCountStuded() + "人在学习");
		}
		if (course.getStudent() != 0) {
			viewHolder.students.setText(course.getStudent() + "人在学习");
		}
		// Casting drops the fraction. A price of 30.0 gives 30, equal to the price, so the cell
		// reads 30元; 29.5 gives 29, not equal, so it reads 29.5元.
		int intPrice = (int) course.getPrice();
		if (intPrice == course.getPrice()) {
			viewHolder.price.setText(intPrice + "元");								//若价格没有小数点，去掉
		}else{
			viewHolder.price.setText(course.getPrice() + "元");					//若有小数点，保留
		}
		// If both counts are -1 the label is not set and keeps whatever a recycled cell last
		// showed. If both are set, getCommentNum wins because it is written last.
		if (course.getLevelcount() != -1) {
			viewHolder.repeat.setText(course.getLevelcount() + "评价");
		}
		if (course.getCommentNum() != -1) {
			viewHolder.repeat.setText(course.getCommentNum() + "评价");
		}
		// A user level of -1 means none, so the course's own level is shown instead.
		if (course.getUserlevel() == -1) {
			viewHolder.ratingBar.setRating(course.getLevel());
		}else{
			viewHolder.ratingBar.setRating(course.getUserlevel());
		}

		return convertView;
	}

	//内部类：显示信息
	class ViewHolder{
		TextView type;
		TextView teacher;
		TextView counts;
		TextView students;
		TextView price;
		TextView repeat;
		ImageView iv;
		RatingBar ratingBar;
	}
}
