/*
 * Supplies the title-bar spinner with VideoCategory names, one TextView per row. click stores one
 * selected position and redraws, and getView colours only the row at that position. The index
 * starts at -1, so no row is highlighted before the first click.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.VideoCategory;

import java.util.List;

/**
 * @Title: NotesSpinnerAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 标题栏下拉框中视频列表的适配器
 */
public class NotesSpinnerAdapter extends BaseAdapter {

	private Context mContext;
	private List<VideoCategory> data;
	private int index = -1;		//选中项

	public NotesSpinnerAdapter(Context context, List<VideoCategory> list) {
		mContext = context;
		data = list;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	// 调用者把返回值转换为VideoCategory
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_name;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, parent, false);
			// The TextView itself is the tag, so a single-view row needs no holder class.
			tv_name = (TextView) convertView.findViewById(R.id.spinner_name);
			convertView.setTag(tv_name);
		} else {
			tv_name = (TextView) convertView.getTag();
		}
		tv_name.setText(data.get(position).getName());
		// Both branches set a colour because a recycled view may still carry the highlight from
		// another position.
		if (position == index) {
			tv_name.setTextColor(mContext.getResources().getColor(R.color.select));
		} else {
			tv_name.setTextColor(mContext.getResources().getColor(R.color.normal));
		}
		return convertView;
	}

	//选中某一项
	public void click(int position) {
		index = position;
		notifyDataSetChanged();
	}
}
