/*
 * Drives the user panel: it shows the logged-in user's name, avatar and unread badges, and swaps
 * the right-hand pane between pages. The login state comes only from whether the preferences hold
 * a "userid" key. A receiver registered in onCreateView and removed in onDestroyView calls refresh
 * on any of three actions. refresh then either loads the user data and two unread counts from the
 * server or resets the panel. The views sit in static fields, so the static setters can be called
 * from outside once a view exists.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “我的”页面：左侧用户信息和菜单，右侧R.id.right_framelayout显示所选页面
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static so other classes can reach the badges. These fields point at the most recently
	 * inflated view and stay null until onCreateView runs, which is why the static setters check
	 * for null.
	 */
	public static TextView friendnum;
	private static TextView systemNUM;
	private static ImageView lift_userimage;
	private static TextView lift_username;
	/**
	 * Shared single instance; onCreate initialises it with the activity before onCreateView reads
	 * it.
	 */
	private static SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mSp.init(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_page_fragment, container, false);
		lift_userimage = (ImageView) view.findViewById(R.id.lift_userimage);
		lift_username = (TextView) view.findViewById(R.id.lift_username);
		friendnum = (TextView) view.findViewById(R.id.frideNum);
		systemNUM = (TextView) view.findViewById(R.id.systemNUM);
		view.findViewById(R.id.lift_up_linearlayout).setOnClickListener(this);
		view.findViewById(R.id.myCourse).setOnClickListener(this);
		view.findViewById(R.id.myNotes).setOnClickListener(this);
		view.findViewById(R.id.myTest).setOnClickListener(this);
		view.findViewById(R.id.myCollection).setOnClickListener(this);
		view.findViewById(R.id.myQuestions).setOnClickListener(this);
		view.findViewById(R.id.myDowblobe).setOnClickListener(this);
		view.findViewById(R.id.stuManagement).setOnClickListener(this);
		view.findViewById(R.id.AccInformation).setOnClickListener(this);
		view.findViewById(R.id.sysInformation).setOnClickListener(this);
		// 注册广播接收器：登录、修改资料、被挤下线
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com");
		filter.addAction("com.elearning.up");
		filter.addAction("com.elearning.imager");
		// Registered on each view creation and paired with the unregister in onDestroyView, so the
		// receiver lives exactly as long as this view.
		mContext.registerReceiver(myReceiver, filter);
		// Fills the panel once now instead of waiting for a broadcast that may never come.
		refresh();
		// 默认显示个人设置（系统重建时右侧页面由系统恢复）
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.right_framelayout, new PersonalInfoFragment(this))
					.commit();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// 注销广播
		mContext.unregisterReceiver(myReceiver);
		super.onDestroyView();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each of the three actions triggers the same full refresh; the intent itself is not
			// inspected.
			refresh();
		}
	};

	/**
	 * 按登录状态刷新头像、昵称和消息数量
	 */
	private void refresh() {
		// Logged in: show the name and avatar, then fetch both badge counts. Logged out: reset the
		// name, the avatar and both badges.
		if (mSp.contains("userid")) {
			setHomeUser(0);
			getNumber("http://elearning.example//frontUserCenter/sysMsgNum.html", systemNUM);
			getNumber("http://elearning.example//frontUserCenter/unreadCount.html", friendnum);
		} else {
			setUsers();
			setSysnumber();
		}
	}

	/**
	 * 从偏好设置显示登录用户的昵称和头像（0：本页刷新，1：修改资料后，2：登录后）
	 */
	public static void setHomeUser(int from) {
		if (lift_username != null) {
			lift_username.setText(mSp.getS("nikename"));
		}
		if (lift_userimage != null) {
			// The placeholder is set first so the previous picture is not left showing while
			// ImageLoader fetches the new one. The stored head value is appended to a fixed host.
			lift_userimage.setImageResource(R.drawable.my_friend_head);
			ImageLoader.getInstance().displayImage(
					"http://learn.example//" + mSp.getS("head"), lift_userimage);
		}
	}

	/**
	 * 未登录状态
	 */
	public static void setUsers() {
		if (lift_username != null) {
			lift_username.setText("点击登录");
		}
		if (lift_userimage != null) {
			lift_userimage.setImageResource(R.drawable.my_friend_head);
		}
		// Only the friend badge is cleared here; refresh calls setSysnumber right after to clear
		// the system badge.
		if (friendnum != null) {
			friendnum.setText("");
			friendnum.setVisibility(View.GONE);
		}
	}

	/**
	 * 清除系统消息数量
	 */
	public static void setSysnumber() {
		if (systemNUM != null) {
			systemNUM.setText("");
			systemNUM.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取未读数量并显示在对应的角标上
	 */
	private void getNumber(String url, final TextView tv) {
		JSONObject param = new JSONObject();
		ElearningRequest mElearningRequest = new ElearningRequest(mContext, url, param, false,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							// A count of 3 shows "3" and makes the badge visible, while 0 or a
							// negative count clears and hides it. A reply without an int num
							// throws JSONException and leaves the badge as it was.
							int num = data.getInt("num");
							if (num > 0) {
								tv.setText(num + "");
								tv.setVisibility(View.VISIBLE);
							} else {
								tv.setText("");
								tv.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						return false;
					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}
				});
		mElearningRequest.execute();
	}

	@Override
	public void onClick(View v) {
		Fragment page = null;
		switch (v.getId()) {
		// The profile and download pages open without a login check; every other menu id needs the
		// "userid" key.
		case R.id.lift_up_linearlayout:
			page = new PersonalInfoFragment(this);
			break;
		case R.id.myDowblobe:// 下载不需要登录
			page = new DownloadFragment();
			break;
		default:
			if (!mSp.contains("userid")) {
				// When logged out, show the login dialog and return before any transaction, so the
				// right pane keeps its current page.
				LoginDialog dialog = new LoginDialog(mContext, true);
				dialog.show();
				return;
			}
			switch (v.getId()) {
			case R.id.myCourse:
				page = new MyCourseFragment();
				break;
			case R.id.myNotes:
				page = new MyNotesFragment();
				break;
			case R.id.myTest:
				page = new MyCheckoutFragment();
				break;
			case R.id.myCollection:
				page = new MyCollectFragment();
				break;
			case R.id.myQuestions:
				page = new MyQuestionAnswerFragment();
				break;
			case R.id.stuManagement:
				page = new MyFriendsFragment(this);
				break;
			case R.id.AccInformation:
				page = new AccountInfoFragment();
				break;
			case R.id.sysInformation:
				// The system-message badge is hidden as soon as the page opens, before any server
				// reply.
				setSysnumber();
				page = new SystemMsgFragment(this);
				break;
			}
			break;
		}
		// replace is used without addToBackStack, so switching pages does not grow the back stack.
		getFragmentManager().beginTransaction()
				.replace(R.id.right_framelayout, page).commit();
	}

}
