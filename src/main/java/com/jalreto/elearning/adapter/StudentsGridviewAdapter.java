/*
 * Fills the classmates grid with avatar and nickname cells from StudentsInfo items. Cells are
 * recycled through a ViewHolder kept in the view tag. Each bind sets the nickname and starts an
 * asynchronous avatar load through the shared ImageLoader, which the application object
 * initialises at startup.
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
import com.jalreto.elearning.model.StudentsInfo;

import java.util.List;

/**
 * @Title: StudentsGridviewAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 课程同学gridview适配器
 */
public class StudentsGridviewAdapter extends BaseAdapter {

	private Context mContext;
	private List<StudentsInfo> data;

	public StudentsGridviewAdapter(Context context, List<StudentsInfo> list) {
		mContext = context;
		data = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		// Only the first use of a cell inflates the layout; later binds reuse its views through
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_students_grid_item, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);				//头像
			holder.nikename = (TextView) convertView.findViewById(R.id.nikename);		//昵称
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StudentsInfo studentsInfo = data.get(position);
		// getPic is a relative path joined after the fixed server prefix.
		ImageLoader.getInstance().displayImage("http://elearning.example//" + studentsInfo.getPic(), holder.pic);
		holder.nikename.setText(studentsInfo.getNikename());
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView nikename;
	}
}
