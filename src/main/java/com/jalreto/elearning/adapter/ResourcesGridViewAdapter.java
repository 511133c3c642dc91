/*
 * Shows a course's lessons in the player's grid and marks the one playing. Tapping a lesson first
 * highlights it through selectSetColor, then asks the hosting VideoPlayActivity to load that
 * lesson with getVideoUrl, so the context must be that activity. selectSetColor can also be called
 * from outside to move the highlight without a tap.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.model.CourseChild;

import java.util.List;

/**
 * @Title: ResourcesGridViewAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 播放页课程资料（课时）gridview适配器
 */
public class ResourcesGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseChild> lists;
	/**
	 * Starts at -1, so no lesson is highlighted before the first selection.
	 */
	private int index = -1;		//正在播放的课时

	public ResourcesGridViewAdapter(Context context, List<CourseChild> list) {
		mContext = context;
		lists = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv_resource;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.resources_grid_item, parent, false);
			tv_resource = (TextView) convertView.findViewById(R.id.resource);
			convertView.setTag(tv_resource);
		} else {
			tv_resource = (TextView) convertView.getTag();
		}
		tv_resource.setText(lists.get(position).getName());
		if (position == index) {
			tv_resource.setTextColor(mContext.getResources().getColor(R.color.select));
		} else {
			tv_resource.setTextColor(mContext.getResources().getColor(R.color.normal));
		}
		// 点击切换到该课时播放
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The highlight is set first, so the grid redraws with the new choice before
				// getVideoUrl is called with the same position and true.
				selectSetColor(position);
				((VideoPlayActivity) mContext).getVideoUrl(position, true);
			}
		});
		return convertView;
	}

	//标记正在播放的课时
	public void selectSetColor(int position) {
		index = position;
		notifyDataSetChanged();
	}
}
