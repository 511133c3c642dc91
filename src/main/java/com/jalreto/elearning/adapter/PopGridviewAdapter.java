/*
 * Reuses FirstPageGridviewAdapter unchanged, so search-result courses in the pop-up grid are drawn
 * the same way.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;

import com.jalreto.elearning.model.Course;

import java.util.List;

/**
 * @Title: PopGridviewAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 搜索结果弹出框gridview适配器，课程格子与首页相同（first_gridview_item）
 */
public class PopGridviewAdapter extends FirstPageGridviewAdapter {

	//构造方法
	public PopGridviewAdapter(Context context, List<Course> list) {
		super(context, list);
	}
}
