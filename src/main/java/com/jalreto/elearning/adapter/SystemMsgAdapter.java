/*
 * Lists system notices and lets the user answer friend requests, open a friend's info dialog or
 * delete a notice. getView binds each SystemMsg and uses its isFriend value to choose which
 * controls show. The row's click handlers call getTips or delete, which send a request through
 * ElearningRequest and, on success, update the row or the list. A broadcast with the action
 * "mySystem" goes out when the adapter is built, when friend info is opened and after each
 * successful request. The request field is replaced on each call, so it holds only the latest
 * request.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.dialog.FriendInfoDialog;
import com.jalreto.elearning.fragment.HomePageFragment;
import com.jalreto.elearning.model.SystemMsg;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.List;

import org.json.JSONObject;

public class SystemMsgAdapter extends BaseAdapter {

	private Context mContext;
	private List<SystemMsg> data;
	private ElearningRequest mElearningRequest;
	public HomePageFragment myFragment;
	/**
	 * Broadcast action used by every send in this class; a receiver must register for this same
	 * string to hear them.
	 */
	private final String SYS_NUMBER = "mySystem";
	
	public SystemMsgAdapter(Context context, List<SystemMsg> list, HomePageFragment fragment) {
		this.mContext = context;
		this.data = list;
		this.myFragment = fragment;
		// Sent at construction, so a receiver hears it each time a new adapter is made, before any
		// row is shown.
		Intent mIntent = new Intent(SYS_NUMBER);
		mContext.sendBroadcast(mIntent);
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
		ViewHolder holder = null;
		
		// Inflate the row and look up its views only once; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.system_msg_item, parent, false);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.sys_msg_content);
			holder.ll_isfriend = (LinearLayout) convertView.findViewById(R.id.sys_msg_isfriend);
			holder.btn_agree = (TextView) convertView.findViewById(R.id.sys_msg_agree);
			holder.btn_delete = (TextView) convertView.findViewById(R.id.sys_msg_friend_delete);
			holder.btn_friend_info = (TextView) convertView.findViewById(R.id.sys_msg_friend_info);
			holder.btn_refusal = (TextView) convertView.findViewById(R.id.sys_msg_refusal);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SystemMsg systemMsg = data.get(position);
		holder.tv_content.setText(systemMsg.getContent());
		
		// isFriend chooses the controls: 1 shows the agree/refuse row and hides delete, 2 hides
		// both, and any other value shows only delete. Both views are set in each branch, so a
		// recycled row never keeps the previous item's visibility.
		if (systemMsg.getIsFriend() == 1) {
			holder.btn_delete.setVisibility(View.GONE);
			holder.ll_isfriend.setVisibility(View.VISIBLE);
		} else if (systemMsg.getIsFriend() == 2) {
			holder.btn_delete.setVisibility(View.GONE);
			holder.ll_isfriend.setVisibility(View.GONE);
		} else {
			holder.ll_isfriend.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.VISIBLE);
		}
		
		// Final copy so the anonymous listeners below can reach this row's views.
		final ViewHolder holderCopy = holder;
		
		holder.btn_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the friend id with ref "Agree"; the refusal button below takes the same
				// path with "disAgree".
				getTips(systemMsg.getFriendId(),"Agree",holderCopy.ll_isfriend,holderCopy.btn_delete,holderCopy.tv_content);
				
			}
		});
		
		holder.btn_refusal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTips(systemMsg.getFriendId(),"disAgree",holderCopy.ll_isfriend,holderCopy.btn_delete,holderCopy.tv_content);
				
			}
		});
		
		holder.btn_friend_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(SYS_NUMBER);
				mContext.sendBroadcast(mIntent);
				Log.e("my", "friends==="+systemMsg.getFriendId());
				// The dialog is built from the friend id, not from the message id.
				FriendInfoDialog dialog = new FriendInfoDialog(mContext,systemMsg.getFriendId(),true);
				dialog.show();
			}
		});
		
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state parameter follows isFriend at click time: 1 sends "pending", and any
				// other value sends "show".
				if (systemMsg.getIsFriend() == 1) {
					delete(systemMsg.getId(),"pending",systemMsg);
				} else {
					delete(systemMsg.getId(),"show",systemMsg);
				}
			}
		});
				
		return convertView;
	}

	// 同意或拒绝好友添加
	private void getTips(String id, final String flag, final LinearLayout isfriend,
			final TextView delete,final TextView content) {

		// The JSON body stays empty; both parameters travel in the URL, appended through the
		// RequestParam's string form.
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("fid", id);
		reParam.put("ref", flag);
		
		mElearningRequest = new ElearningRequest(mContext,
				"http://e.eduplatform.example//frontUserCenter/allowOrNot.html" + reParam, param, true,
				new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject data) {
						Intent mIntent = new Intent(SYS_NUMBER);
						mContext.sendBroadcast(mIntent);
						// Any flag other than "Agree" writes the failure text, so a refusal reads
						// as the friend not being added. The agree/refuse row is then hidden and
						// delete shown on the views captured when the listener was set.
						if (flag.equals("Agree")) {
							content.setText("好友添加成功！");
						} else {
							content.setText("好友添加失败！");
						}
						isfriend.setVisibility(View.GONE);
						delete.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						// Failure, cancel, no-network and licence callbacks only return false and
						// leave the row as it was.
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
					public boolean onNoNetworkException() {
						return false;
					}

				
					@Override
					public boolean onLicenseExpired() {

						return false;
						
					}

				});
		// execute starts the request; the listener runs when the reply arrives.
		mElearningRequest.execute();
	}
	
	// 删除消息（按消息本身移除，列表在回复前变了也删对那一条）
	private void delete(String id, String state, final SystemMsg msg) {

		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		Log.e("my", id);
		reParam.put("id", id);
		reParam.put("state", state);
		
		mElearningRequest = new ElearningRequest(mContext,
				"http://e.eduplatform.example//frontUserCenter/deleteMsg.html" + reParam, param, true,
				new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject obj) {
						// Removing from the model list and then calling notifyDataSetChanged makes
						// the ListView rebind, so the deleted row disappears; the broadcast goes
						// out between the two steps.
						data.remove(msg);
						Intent mIntent = new Intent(SYS_NUMBER);
						mContext.sendBroadcast(mIntent);
						notifyDataSetChanged();
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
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
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public boolean onLicenseExpired() {

						return false;
					}

				});
		mElearningRequest.execute();
	}

	
	static class ViewHolder {
		
		TextView tv_content;		// 系统通知
		LinearLayout ll_isfriend;	// 接受或拒绝之后取消显示
		TextView btn_agree;			// 同意
		TextView btn_refusal;		// 拒绝
		TextView btn_friend_info;	// 好友信息
		TextView btn_delete;		// 删除
		
	}

}
