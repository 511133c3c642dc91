/*
 * Lists open classes with an image, a name, a start time, a sign-up count and an enrol button.
 * getView reuses rows through a ViewHolder and fills them from the OpenClassInfo at that position.
 * Each time, it gives the enrol text a new click listener, so a recycled row always opens an
 * EnrollDialog for the class it now shows.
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
import com.jalreto.elearning.dialog.EnrollDialog;
import com.jalreto.elearning.model.OpenClassInfo;

import java.util.List;

/**
 * @Title: OpenClassInfoAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 开班信息列表适配器
 */
public class OpenClassInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<OpenClassInfo> data;

	public OpenClassInfoAdapter(Context context, List<OpenClassInfo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.open_class_info_item, parent, false);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.open_image);				//图片
			holder.tv_name = (TextView) convertView.findViewById(R.id.open_name);				//班级名称
			holder.tv_time = (TextView) convertView.findViewById(R.id.open_time);				//开班时间
			holder.tv_people = (TextView) convertView.findViewById(R.id.open_signuppeople);	//报名人数
			holder.tv_signup = (TextView) convertView.findViewById(R.id.open_signup);			//报名
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// info is final because the click listener below captures it. Rebinding replaces the
		// previous row's listener.
		final OpenClassInfo info = data.get(position);
		ImageLoader.getInstance().displayImage("http://elearning.example//" + info.getImage(), holder.iv_image);
		holder.tv_name.setText(info.getClassName());
		// getStartTime must not be null, because toString is called on it directly. The text shown
		// depends on that type's toString.
		holder.tv_time.setText("开班时间:" + info.getStartTime().toString());
		// A count of 12 reads 已报名12人.
		holder.tv_people.setText("已报名" + info.getSignupPeople() + "人");
		// 点击报名
		holder.tv_signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EnrollDialog takes the adapter's context, so mContext must be one a dialog can
				// attach to, such as an Activity.
				new EnrollDialog(mContext, info).show();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_time;
		TextView tv_people;
		TextView tv_signup;
	}
}
