/*
 * Shows a friend's profile, namely education, major, address and a grid of the friend's courses,
 * loaded from the server by friend id. onCreate sizes the panel from the screen metrics, binds the
 * views and shows the ok button only when type is false. Each onStart builds a FriendInfoAdapter
 * over friendInfoList and calls getData. On success getData parses courseData into FriendInfo
 * objects and friendInfo into a UserInfo, appends the courses, refreshes the grid and fills the
 * text views through setData. The context must be a MainActivity because onCreate casts it.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.FriendInfoAdapter;
import com.jalreto.elearning.model.FriendInfo;
import com.jalreto.elearning.model.UserInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private String id;
	private ImageView cancel;
	private LinearLayout friend_main;
	private ElearningRequest mElearningRequest;
	private TextView tv_major;
	private TextView tv_ed;
	private TextView tv_address;
	private TextView tv_ok;
	private GridView gridView;
	private FriendInfoAdapter adapter;
	/**
	 * The adapter is given this same list, so appending to it and calling notifyDataSetChanged is
	 * how new courses reach the grid.
	 */
	private List<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();
	/**
	 * Starts as an empty UserInfo and is replaced by the parsed profile on success.
	 */
	private UserInfo userInfo = new UserInfo();

	public FriendInfoDialog(Context context, String id, boolean type) {
		super(context, R.style.LoginDialog);
		mContext = context;
		this.id = id;
		this.type = type;
	}

	/**
	 * true hides the ok button and false shows it.
	 */
	private boolean type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info_dialog);
		setCanceledOnTouchOutside(false);
		friend_main = (LinearLayout) findViewById(R.id.friend_main);

		DisplayMetrics dm = new DisplayMetrics();
		((MainActivity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		// Division runs first and drops remainders: on a 1080 by 1920 screen the panel is 1080/5*3
		// = 648 wide and 1920/3*2 = 1280 tall.
		friend_main.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 5 * 3,
				screenHeigh / 3 * 2));

		cancel = (ImageView) findViewById(R.id.friend_info_cancel);
		tv_ed = (TextView) findViewById(R.id.friend_info_ed);
		tv_major = (TextView) findViewById(R.id.friend_info_major);
		tv_address = (TextView) findViewById(R.id.friend_info_address);
		tv_ok = (TextView) findViewById(R.id.friend_info_ok);
		gridView = (GridView) findViewById(R.id.friend_info_gridview);
		cancel.setOnClickListener(this);
		if (type) {

			tv_ok.setVisibility(View.GONE);
		}else{
			
			tv_ok.setVisibility(View.VISIBLE);
		}
		tv_ok.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		adapter = new FriendInfoAdapter(mContext, friendInfoList);
		gridView.setAdapter(adapter);
		// The adapter is set before the request starts, so the success callback always has one to
		// notify.
		getData();
	}

	private void getData() {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("fid", id);
		mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//"
				+ "frontUserCenter/friendMsg.html" + reParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							List<FriendInfo> list = new ArrayList<FriendInfo>();
							// fastjson turns the courseData array text into FriendInfo objects; a
							// missing courseData or friendInfo key throws JSONException, and then
							// nothing is added or shown.
							list = JSON.parseArray(data
									.getJSONArray("courseData").toString(),
									FriendInfo.class);
							userInfo = JSON.parseObject(data.getJSONObject(
									"friendInfo").toString(), UserInfo.class);
							friendInfoList.addAll(list);
							Log.e("my", friendInfoList.size() + "size");
							adapter.notifyDataSetChanged();
							// setData runs only after userInfo has been replaced by the parsed
							// profile.
							setData();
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

	private void setData() {
		tv_ed.setText(userInfo.getEducation());
		tv_major.setText(userInfo.getMajor());
		// The address is set only when present, so otherwise the text the layout already holds
		// stays visible.
		if (userInfo.getAddr() != null) {

			tv_address.setText(userInfo.getAddr());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_info_cancel:
			dismiss();
			break;
		}
	}

}
