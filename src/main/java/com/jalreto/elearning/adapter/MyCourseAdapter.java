/*
 * Shows the user's courses, each with a cover image, name, percentage, progress bar and an action
 * label. Tapping the label starts playback through PlayVideo. Both the label text and the
 * arguments passed to PlayVideo depend on the course's progress value, so the two checks must stay
 * in step.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.util.PlayVideo;

import java.util.List;

public class MyCourseAdapter extends BaseAdapter{

	private Context mContext;
	private List<Course> data;
	
	public MyCourseAdapter(Context context, List<Course> list){
		this.mContext = context;
		this.data = list;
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
		ViewHolder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_course_item, parent, false);
			holder = new ViewHolder();
			
			holder.iv_image = (ImageView) convertView.findViewById(R.id.my_course_image);
			// Set only when the row is created, since recycled rows keep their scale type.
			holder.iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.tv_name = (TextView)convertView.findViewById(R.id.my_course_name);
			holder.tv_num = (TextView)convertView.findViewById(R.id.my_course_num);
			holder.tv_percentage = (TextView) convertView.findViewById(R.id.my_course_percentage);
			holder.pb_bar = (ProgressBar) convertView.findViewById(R.id.my_course_progressbar);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Course course = data.get(position);
		
		// The course's image path is appended to the site base address, and Universal Image Loader
		// fills the recycled ImageView asynchronously.
		ImageLoader.getInstance().displayImage("http://elearning.example//" + course.getImg(), holder.iv_image);
		holder.tv_name.setText(course.getName());
		holder.tv_percentage.setText(course.getProgress() + "%");
		holder.pb_bar.setProgress(course.getProgress());
		Log.e("my", course.getName() + "-" + course.getProgress());
		// Progress 0 and 100 each get their own label, and every value between gets the third; for
		// example, 45 shows "45%", sets the bar to 45 and picks the last label.
		if (course.getProgress() == 0) {
			holder.tv_num.setText("开始学习");
		} else if(course.getProgress() == 100) {
			holder.tv_num.setText("开始复习");
		}else {
			holder.tv_num.setText("继续学习");
		}
		
		holder.tv_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only progress strictly between 0 and 100 is passed on, so a course at 45 is
				// played with 45, while a new or finished course uses the overload without
				// progress. Each rebind replaces the listener with one for the current course.
				if (course.getProgress() != 0&&course.getProgress() != 100) {
					PlayVideo.playVideo(mContext, data.get(position),course.getProgress());
				}else {
					PlayVideo.playVideo(mContext, data.get(position));
				}
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView iv_image;
		TextView tv_name;
		TextView tv_num;
		TextView tv_percentage;
		ProgressBar pb_bar;
	}

}
