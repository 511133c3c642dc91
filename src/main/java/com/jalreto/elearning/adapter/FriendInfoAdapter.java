/*
 * Lists FriendInfo courses as rows with an image and a name. The public constructor uses the
 * friend-info layout and view ids. The protected constructor lets subclasses supply another layout
 * with their own image and name ids, so the same binding logic serves several screens. getView
 * inflates the stored layout, looks up the two views by the stored ids and caches them in a
 * ViewHolder.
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
import com.jalreto.elearning.model.FriendInfo;

import java.util.List;

/**
 * @Title: FriendInfoAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 好友信息中好友所学课程的适配器
 */
public class FriendInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<FriendInfo> data;
	/**
	 * These resource ids are fixed at construction. The layout must contain an ImageView with id
	 * imageId and a TextView with id nameId, or the casts and setters in getView fail.
	 */
	private int layout, imageId, nameId;

	public FriendInfoAdapter(Context context, List<FriendInfo> list) {
		this(context, list, R.layout.friend_info_item, R.id.friend_info_image, R.id.friend_info_classname);
	}

	protected FriendInfoAdapter(Context context, List<FriendInfo> list, int layout, int imageId, int nameId) {
		mContext = context;
		data = list;
		this.layout = layout;
		this.imageId = imageId;
		this.nameId = nameId;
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
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(imageId);			//课程图片
			holder.tv_classname = (TextView) convertView.findViewById(nameId);	//课程名称
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendInfo friendInfo = data.get(position);
		// getImage is a relative path appended to the server prefix.
		ImageLoader.getInstance().displayImage("http://elearning.example//" + friendInfo.getImage(), holder.iv_image);
		holder.tv_classname.setText(friendInfo.getClassName());
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_classname;
	}
}
