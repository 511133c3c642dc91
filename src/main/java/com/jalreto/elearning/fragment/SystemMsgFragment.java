/*
 * Shows the user's system notifications in a list, or a placeholder image when there are none.
 * Each onStart calls getData, whose response either shows the placeholder or refills the list that
 * backs the adapter and notifies it. A broadcast with the "mySystem" action triggers the same
 * reload. The receiver is registered in onCreateView and unregistered in onDestroy. A
 * HomePageFragment given to the constructor is passed through to the adapter.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.SystemMsgAdapter;
import com.jalreto.elearning.model.SystemMsg;
import com.jalreto.elearning.net.ElearningRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 系统通知Fragment
public class SystemMsgFragment extends Fragment {

	private ListView listView;
	private Context mContext;
	private SystemMsgAdapter adapter;
	/**
	 * This list instance is given to the adapter, and getData refills it in place with clear and
	 * addAll before notifying the adapter.
	 */
	private List<SystemMsg> sysmsglist = new ArrayList<SystemMsg>();
	private ElearningRequest mElearningRequest;
	private ImageView iv_no;
	private final String SYS_NUMBER = "mySystem";
	/**
	 * Stays null when the no-argument constructor is used, and is passed to the adapter as is.
	 */
	private HomePageFragment sysfragmet;
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SYS_NUMBER)) {
				// Calling onStart directly runs the lifecycle super call again and then getData,
				// which reloads the list from the server.
				onStart();
			}

		}
	};
	
	public SystemMsgFragment() {
	}

	public SystemMsgFragment(HomePageFragment fragment){
		sysfragmet = fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			mContext.unregisterReceiver(myReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.system_msg_fragment, container,
				false);
		listView = (ListView) view.findViewById(R.id.sys_msg_list);
		iv_no = (ImageView) view.findViewById(R.id.sys_msg_no);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SYS_NUMBER);
		// Registration happens on each view creation, while the only unregistration is in
		// onDestroy.
		mContext.registerReceiver(myReceiver, filter);
		adapter = new SystemMsgAdapter(mContext, sysmsglist,sysfragmet);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).endAppliction();
	}

	// 获取数据方法
	public void getData() {
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(mContext,
				"http://e.school.example//frontUserCenter/sysMsg.html", param,
				true, new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						Log.e("my", data.toString());
						try {
							// An empty "androidMsgInfo" array selects the placeholder. If the key
							// is missing, getJSONArray throws JSONException, which is only printed
							// and leaves the views as they were.
							if (data.getJSONArray("androidMsgInfo").length() == 0
									|| data.getJSONArray("androidMsgInfo") == null) {
								iv_no.setBackgroundResource(R.drawable.no_system_xiaoxi);
								iv_no.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								iv_no.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								JSONArray obj = data
										.getJSONArray("androidMsgInfo");
								List<SystemMsg> list = new ArrayList<SystemMsg>();
								// fastjson builds the SystemMsg objects from the array's text.
								list = JSON.parseArray(obj.toString(),
										SystemMsg.class);
								sysmsglist.clear();
								sysmsglist.addAll(list);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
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
}
