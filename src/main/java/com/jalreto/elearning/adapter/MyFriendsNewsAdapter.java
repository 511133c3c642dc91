/*
 * Renders the message history with one friend. Each row holds both a friend-side and a self-side
 * layout, and only the side matching the sender is shown. Messages whose sender equals friendID
 * get the friend's avatar, time and text; every other message goes on the self side with the
 * avatar from userInfo. Both values come from the constructor and can be replaced through the
 * setters.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.model.MyFriends;
import com.jalreto.elearning.model.UserInfo;

import java.util.List;

public class MyFriendsNewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyFriends> data;
	private UserInfo userInfo;
	private String friendID;

	
	/**
	 * Used only by rows bound afterwards; nothing here redraws rows already on screen.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	
	/**
	 * Changes which messages count as the friend's on the next bind; rows already drawn keep their
	 * side until rebound.
	 */
	public void setFriendID(String friendID) {
		this.friendID = friendID;
	}

	public MyFriendsNewsAdapter(Context context, List<MyFriends> list, UserInfo userInfo, String friendID) {
		this.mContext = context;
		this.data = list;
		this.userInfo=userInfo;
		this.friendID=friendID;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_friends_news_item, parent, false);
			holder = new ViewHolder();
			
			holder.rl_other = (RelativeLayout)convertView.findViewById(R.id.my_friends_news_other_re);
			holder.rl_me = (RelativeLayout) convertView.findViewById(R.id.my_friends_news_me_re);

			holder.iv_other_image = (ImageView) convertView.findViewById(R.id.my_friends_news_other_head);
			holder.iv_me_image = (ImageView) convertView.findViewById(R.id.my_friends_news_me_head);
			
			holder.tv_other_time = (TextView)convertView.findViewById(R.id.my_friends_news_other_time);
			holder.tv_me_time = (TextView) convertView.findViewById(R.id.my_friends_news_me_time);

			holder.tv_other_content = (TextView)convertView.findViewById(R.id.my_friends_news_other_content);
			holder.tv_me_content = (TextView) convertView.findViewById(R.id.my_friends_news_me_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both layouts are set on each bind because a recycled row may have shown the other side;
		// with friendID "7", a message from "7" goes on the friend side and a message from any
		// other sender on the self side.
		MyFriends myFriends = data.get(position);
		//好友发来的消息
		if (friendID.equals(myFriends.getMsgFrom())) {
			holder.rl_other.setVisibility(View.VISIBLE);
			holder.rl_me.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("http://elearning.example//" + myFriends.getFriendHead(), holder.iv_other_image);
			holder.tv_other_time.setText(myFriends.getPostTime());
			holder.tv_other_content.setText(myFriends.getMsg());
		}else{
			holder.rl_other.setVisibility(View.GONE);
			holder.rl_me.setVisibility(View.VISIBLE);
			// The self side takes its avatar from userInfo, not from the message.
			ImageLoader.getInstance().displayImage("http://elearning.example//" + userInfo.getHead(), holder.iv_me_image);
			holder.tv_me_time.setText(myFriends.getPostTime());
			holder.tv_me_content.setText(myFriends.getMsg());
		}
		
		return convertView;
	}


	static class ViewHolder {
		
		RelativeLayout rl_other;
		RelativeLayout rl_me;
		
		ImageView iv_other_image;
		ImageView iv_me_image;
		
		TextView tv_other_time;
		TextView tv_me_time;

		TextView tv_other_content;
		TextView tv_me_content;
	}
}
