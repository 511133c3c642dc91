/*
 * Reuses FriendInfoAdapter's binding with the student-courses row layout, whose image view has id
 * pic and whose name view has id t1.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.FriendInfo;

import java.util.List;

/**
 * @Title: StudentCoursesListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 同学信息中所学课程列表适配器
 */
public class StudentCoursesListAdapter extends FriendInfoAdapter {

	public StudentCoursesListAdapter(Context context, List<FriendInfo> list) {
		super(context, list, R.layout.view_students_courses_list_item, R.id.pic, R.id.t1);
	}
}
