/*
 * Shows a teacher's courses grouped by category. Each row holds a category heading with its count
 * and a nested GridView of that category's courses. Each getView call gives the grid a new
 * VideoPageGridviewAdapter and a new click listener, so a recycled row is fully rebound to its new
 * category. Tapping a course passes it to PlayVideo.playVideo with the mode "last".
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.model.EliteTeacherHistCourses;
import com.jalreto.elearning.util.PlayVideo;

import java.util.List;

/**
 * @Title: EliteTeacherHisCoursesAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 名师的课程按分类显示的适配器
 */
public class EliteTeacherHisCoursesAdapter extends BaseAdapter {

	private Context mContext;
	private List<EliteTeacherHistCourses> data;

	public EliteTeacherHisCoursesAdapter(Context context, List<EliteTeacherHistCourses> list) {
		mContext = context;
		data = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.elite_teacher_his_courses_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.elite_teacher_his_courses_name);		//分类名称
			holder.gridView = (GridView) convertView.findViewById(R.id.elite_teacher_his_courses_gridview);	//该分类的课程
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EliteTeacherHistCourses courses = data.get(position);
		// For example, name "Java" with number 5 gives "Java（5）" with full-width brackets.
		holder.tv_name.setText(courses.getName() + "（" + courses.getNumber() + "）");
		// courseList is final so the anonymous listener can read it. Each listener closes over its
		// own row's list, and its position parameter indexes that inner list, not the outer row.
		final List<Course> courseList = courses.getCourseList();
		holder.gridView.setAdapter(new VideoPageGridviewAdapter(mContext, courseList));
		// 点击课程播放
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlayVideo.playVideo(mContext, courseList.get(position), "last");
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		GridView gridView;
	}
}
