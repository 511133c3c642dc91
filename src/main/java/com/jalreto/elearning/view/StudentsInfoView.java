/*
 * Shows another user's profile: the constructor builds the layout with the detail labels, the
 * second back button, the add button and the course list hidden, then requests the profile by
 * "fid". When the response arrives, its course entries are appended to the list the adapter
 * shares, the profile replaces userInfo, and setData fills the three labels and reveals the hidden
 * widgets. Both back buttons hand control to the hosting VideoPlayActivity, so the context must be
 * that activity. The add button sends a friend request for the same id and reports success with a
 * toast.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.adapter.StudentCoursesListAdapter;
import com.jalreto.elearning.model.FriendInfo;
import com.jalreto.elearning.model.UserInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentsInfoView extends LinearLayout {

	private Context mContext;
	private Button backBn, back1Bn, addBn;
	private ListView mListView;
	private String id;
	private String username;

	/**
	 * The adapter holds this same list instance; responses add into it and then notify the
	 * adapter, so the field must not be reassigned.
	 */
	private List<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();
	private ElearningRequest mElearningRequest;

	private StudentCoursesListAdapter adapter;

	/**
	 * An empty placeholder until the profile response replaces it; setData reads whichever object
	 * is current.
	 */
	private UserInfo userInfo = new UserInfo();

	private TextView tv_addr, tv_major, tv_edu, nameTexeveiw, tv1;

	/**
	 * id is sent as "fid" both when loading the profile and when adding a friend. A null
	 * username leaves the name text unchanged.
	 */
	public StudentsInfoView(Context context, String id, String username) {
		super(context);
		this.mContext = context;
		this.id = id;
		this.username = username;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_students_info, null);
		tv1 = (TextView) contentView.findViewById(R.id.tv1);
		tv_edu = (TextView) contentView.findViewById(R.id.education);
		tv_major = (TextView) contentView.findViewById(R.id.major);
		tv_addr = (TextView) contentView.findViewById(R.id.addr);
		backBn = (Button) contentView.findViewById(R.id.back);
		back1Bn = (Button) contentView.findViewById(R.id.back1);
		addBn = (Button) contentView.findViewById(R.id.add);

		mListView = (ListView) contentView
				.findViewById(R.id.view_students_list);

		nameTexeveiw = (TextView) contentView.findViewById(R.id.username);
		if (username != null) {
			nameTexeveiw.setText(username);
		}

		// Runs before any listener or request, so the profile widgets stay hidden until data
		// arrives; it relies on every field found above being set.
		initView();

		// Both back buttons cast the context to VideoPlayActivity, so a view built with another
		// kind of context throws ClassCastException on click.
		backBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((VideoPlayActivity) mContext).backStudentsView();
			}
		});

		back1Bn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((VideoPlayActivity) mContext).backStudentsView();
			}
		});

		addBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFriend();
			}
		});

		// The adapter must exist before getData starts, because the success callback calls
		// notifyDataSetChanged on it.
		adapter = new StudentCoursesListAdapter(mContext, friendInfoList);
		mListView.setAdapter(adapter);

		addView(contentView);
		// getData is called only here, so the course list is empty when its single response is
		// appended.
		getData();
	}

	/**
	 * Hides only the widgets that depend on the response; the name text and the first back button
	 * stay visible while loading.
	 */
	private void initView() {
		tv_addr.setVisibility(View.INVISIBLE);
		tv_edu.setVisibility(View.INVISIBLE);
		tv_major.setVisibility(View.INVISIBLE);
		back1Bn.setVisibility(View.INVISIBLE);
		addBn.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		tv1.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each label shows its prefix followed by the value, or the prefix alone when the value is
	 * null or empty; for example an address of "" gives just the address prefix. All widgets that
	 * initView hid are then made visible.
	 */
	private void setData() {
		Tank.Debug(userInfo.getAddr() + ":" + userInfo.getEducation() + ":"
				+ userInfo.getMajor());
		System.out.println("居住地区获取的是:--->" + userInfo.getAddr());

		if (userInfo.getAddr() != null && !userInfo.getAddr().isEmpty()) {
			tv_addr.setText("居住地区:" + userInfo.getAddr());
		} else {
			tv_addr.setText("居住地区:");
		}

		if (userInfo.getEducation() != null
				&& !userInfo.getEducation().isEmpty()) {
			tv_edu.setText("学历:" + userInfo.getEducation());
		} else {
			tv_edu.setText("学历:");
		}

		if (userInfo.getMajor() != null && !userInfo.getMajor().isEmpty()) {
			tv_major.setText("专业:" + userInfo.getMajor());
		} else {
			tv_major.setText("专业:");
		}

		tv_addr.setVisibility(View.VISIBLE);
		tv_edu.setVisibility(View.VISIBLE);
		tv_major.setVisibility(View.VISIBLE);
		back1Bn.setVisibility(View.VISIBLE);
		addBn.setVisibility(View.VISIBLE);
		tv1.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);

	}

	/**
	 * The query built by RequestParam is appended to the URL, and an empty JSON object is sent as
	 * the body.
	 */
	private void getData() {
		JSONObject jsonObject = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("fid", id);
		mElearningRequest = new ElearningRequest(this.mContext,
				"http://elearning.example//frontUserCenter/friendMsg.html" + reParam,
				jsonObject, true, new ElearningRequest.Listener() {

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
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public void onSucceed(JSONObject data) {

						try {
							// Both "courseData" and "friendInfo" must be present. If "friendInfo"
							// is missing, the parsed course list is never added, userInfo stays
							// the placeholder, and the JSONException caught below leaves every
							// profile widget hidden.
							List<FriendInfo> list = JSON.parseArray(data.getJSONArray(
									"courseData").toString(), FriendInfo.class);

							userInfo = JSON.parseObject(data
									.getJSONObject("friendInfo").toString(),
									UserInfo.class);

							friendInfoList.addAll(list);

							adapter.notifyDataSetChanged();
							setData();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public boolean onCanceled() {
						return false;
					}
				});
		mElearningRequest.execute();
	}

	/**
	 * Uses the same "fid" as the profile load. Only success gives feedback; the other callbacks
	 * leave the screen unchanged. Each tap builds a new request and overwrites mElearningRequest.
	 */
	protected void addFriend() {
		JSONObject jsonObject = new JSONObject();
		RequestParam param = new RequestParam();
		param.put("fid", id);
		mElearningRequest = new ElearningRequest(this.mContext,
				"http://elearning.example//frontUserCenter/addfriend.html" + param,
				jsonObject, true, new ElearningRequest.Listener() {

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
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public void onSucceed(JSONObject data) {

						Toast.makeText(mContext, "好友申请发送成功，等待对方答复",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public boolean onCanceled() {
						return false;
					}
				});
		mElearningRequest.execute();
	}

}
