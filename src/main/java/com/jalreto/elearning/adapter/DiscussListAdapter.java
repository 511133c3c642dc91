/*
 * Binds a list of Discuss reviews to rows that show an avatar, a user name, a time and the text.
 * getView inflates a row only when the ListView offers no recycled view. It caches the child views
 * in a ViewHolder stored as the row's tag, then fills them from the item at that position. Avatars
 * load asynchronously through the shared ImageLoader.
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
import com.jalreto.elearning.model.Discuss;

import java.util.List;

/**
 * @Title: DiscussListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 课程评价列表适配器
 */
public class DiscussListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Discuss> lists;

	public DiscussListAdapter(Context context, List<Discuss> l) {
		mContext = context;
		lists = l;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows instead of failing.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// row, because the ListView attaches it itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_discuss_list_item, parent, false);
			holder = new ViewHolder();
			holder.userpic = (ImageView) convertView.findViewById(R.id.userpic);		//头像
			holder.username = (TextView) convertView.findViewById(R.id.username);		//用户名
			holder.time = (TextView) convertView.findViewById(R.id.time);				//评价时间
			holder.content = (TextView) convertView.findViewById(R.id.content);		//评价内容
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Discuss discuss = lists.get(position);
		// getUserPic is a relative path joined after the fixed server prefix.
		ImageLoader.getInstance().displayImage("http://elearning.example//" + discuss.getUserPic(), holder.userpic);
		holder.username.setText(discuss.getUserName());
		holder.time.setText(discuss.getTime());
		holder.content.setText(discuss.getContent());
		return convertView;
	}

	static class ViewHolder {
		ImageView userpic;
		TextView username;
		TextView time;
		TextView content;
	}
}
