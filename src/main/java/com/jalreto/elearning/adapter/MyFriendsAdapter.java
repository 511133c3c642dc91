/*
 * Lists friends with an avatar, name, unread marker and an optional delete button. A tap on delete
 * sends a delete request to the server, and on success that friend is removed from the list.
 * clickDelete turns the delete buttons on or off for all rows by setting deleteFlag and redrawing,
 * and getView reads the flag on each bind. The list passed to the constructor is the one modified,
 * so the caller's list shrinks too.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.model.MyFriends;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.List;

import org.json.JSONObject;

public class MyFriendsAdapter extends BaseAdapter {
	private ElearningRequest mElearningRequest;
	private Context mContext;
	private List<MyFriends> data;
	/**
	 * Whether rows show the delete button; false until clickDelete(true).
	 */
	private boolean deleteFlag = false;

	public MyFriendsAdapter(Context context, List<MyFriends> list) {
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

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_friends_item, parent, false);
			holder = new ViewHolder();

			holder.iv_head = (ImageView) convertView.findViewById(R.id.my_friends_head);
			holder.iv_new = (ImageView) convertView.findViewById(R.id.my_friends_new);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.my_friends_delete);
			holder.tv_name = (TextView) convertView.findViewById(R.id.my_friends_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//控制删除图片的隐藏和显示
		if (deleteFlag) {
			holder.iv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.iv_delete.setVisibility(View.GONE);
		}

		// The friend and position captured here go into the delete listener: the friend's id is
		// sent to the server, and this same position is removed from the list on success.
		final MyFriends myFriends = data.get(position);

		//点击删除按钮
		holder.iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteFriend(myFriends.getId(), position);
			}
		});

		// The new marker is shown whenever the unread count is anything but zero.
		if (myFriends.getUnRead() == 0) {
			holder.iv_new.setVisibility(View.GONE);
		} else {
			holder.iv_new.setVisibility(View.VISIBLE);

		}

		ImageLoader.getInstance().displayImage("http://elearning.example//" + myFriends.getFriendHead(),
				holder.iv_head);

		holder.tv_name.setText(myFriends.getFriendName());
		return convertView;
	}

	/**
	 * 是否点击删除键
	 * 
	 * @param flag
	 */
	public void clickDelete(boolean flag) {
		this.deleteFlag = flag;
		notifyDataSetChanged();

	}

	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		ImageView iv_new;
		ImageView iv_delete;
	}

	/**
	 * 删除好友
	 * 
	 * @param id
	 * @param position
	 */
	private void deleteFriend(String id, final int position) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("id", id);
		// The RequestParam holding the id is concatenated onto the URL as text, and the JSON
		// object passed alongside stays empty.
		mElearningRequest = new ElearningRequest(mContext,
				"http://elearning.example//frontUserCenter/deleteFriend.html" + reParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public boolean onNoNetworkException() {

						return false;
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public void onSucceed(JSONObject data) {
						// After the removal, clickDelete(true) sets deleteFlag back to true and
						// redraws again, so the list stays in delete mode with the buttons
						// visible.
						deleteFlag = false;
						MyFriendsAdapter.this.data.remove(position);
						MyFriendsAdapter.this.notifyDataSetChanged();

						clickDelete(true);
					}

					@Override
					public boolean onFailed(JSONObject data) {

						return false;
					}
				});
		mElearningRequest.execute();

	}
}
