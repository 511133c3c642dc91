/*
 * Binds a list of Course objects to grid cells, one cell per course, inflating first_gridview_item
 * and keeping its child views in a ViewHolder stored as the view's tag so that recycled cells skip
 * the findViewById lookups. getCount drives how many cells the grid asks for. getView then fills
 * each cell with the course image, name, teacher, lesson count, student count, price, review count
 * and a star rating.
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
 * 视频页面GRIDIVIEW的ADAPTER
 *
 */

public class VideoPageGridviewAdapter extends BaseAdapter {

	/**
	 * Only the reference passed to the constructor is kept, so getView reads whatever the caller's
	 * list holds at that moment.
	 */
	private List<Course> lists;
	private LayoutInflater mInflater;
	private Context mContext;

	public VideoPageGridviewAdapter(Context mContext, List<Course> lists) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lists = lists;
	}

	@Override public int getCount() {
		// A null list reports zero items, so the grid never calls getView and lists.get is not
		// reached.
		return lists != null ? lists.size() : 0;
	}

	@Override public Object getItem(int position) {
		return (lists != null)
				? (position > 0 ? Integer.valueOf(position) : null) : null;
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public View getView(int position, View convertView,
								  ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A new holder is built only when the grid has no view to recycle; otherwise the one saved
		// by setTag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.first_gridview_item, null);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.teacher = (TextView) convertView
					.findViewById(R.id.teacher);
			viewHolder.counts = (TextView) convertView
					.findViewById(R.id.counts);
			viewHolder.students = (TextView) convertView
					.findViewById(R.id.students);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.repeat = (TextView) convertView
					.findViewById(R.id.repeat);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			// Storing the holder as the tag is what lets the else branch recover the same child
			// views without searching again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Course course = lists.get(position);
		// The image path from the course is appended to a fixed base address, and ImageLoader
		// loads it into the reused ImageView.
		ImageLoader.getInstance()
				.displayImage("http://courses.example//" + course.getImg(),
						viewHolder.iv);
		viewHolder.type.setText(course.getLname());
		viewHolder.teacher.setText("讲师：" + course.getTeacher());
		viewHolder.counts.setText("共" + course.getCountLession() + "课时");
		viewHolder.students.setText(course.getStudent() + "人在学习");
		// Whole prices drop the decimal part: 30.0 casts to 30, which equals 30.0, so "30元" is
		// shown, while 29.9 casts to 29, which fails the test, so "29.9元" is shown.
		int intPrice = (int) course.getPrice();
		if (intPrice == course.getPrice()){
			viewHolder.price.setText(intPrice+"元");
		}else {
			viewHolder.price.setText(course.getPrice()+"元");
		}

		viewHolder.repeat.setText(course.getDiscuss() + "评价");
		// A user level of -1 makes the bar show the course's own level; any other value is shown
		// as it is.
		if (course.getUserlevel()==-1){
			viewHolder.ratingBar.setRating(course.getLevel());
		}else{
			viewHolder.ratingBar.setRating(course.getUserlevel());
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView type;
		TextView teacher;
		TextView counts;
		TextView students;
		TextView price;
		RatingBar ratingBar;
		TextView repeat;
	}

}
