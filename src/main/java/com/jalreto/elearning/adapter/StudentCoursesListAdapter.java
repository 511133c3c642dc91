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
import com.jalreto.elearning.model.FriendInfo;

import java.util.List;

/**
 * @Title: StudentCoursesListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 同学信息中所学课程列表适配器
 */
public class StudentCoursesListAdapter extends BaseAdapter {

	private Context mContext;
	private List<FriendInfo> data;

	public StudentCoursesListAdapter(Context context, List<FriendInfo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_students_courses_list_item, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);		//课程图片
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);			//课程名称
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendInfo friendInfo = data.get(position);
		ImageLoader.getInstance().displayImage("http://elearning.example//" + friendInfo.getImage(), holder.pic);
		holder.t1.setText(friendInfo.getClassName());
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView t1;
	}
}
