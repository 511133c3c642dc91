/*
 * Loads a list of open classes from the server and shows it in a pull-to-refresh list.
 * onCreateView builds the view and calls getData, and a swipe calls getData again. Each successful
 * reply has its "data" array parsed into OpenClassInfo objects with fastjson and bound to the list
 * through a new adapter, and the refresh spinner is then stopped.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.adapter.OpenClassInfoAdapter;
import com.jalreto.elearning.model.OpenClassInfo;
import com.jalreto.elearning.net.ElearningRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenClassInfoFragment extends Fragment {
	private ElearningRequest mElearningRequest;
	private Context mContext;
	private ListView mListView;
	private OpenClassInfoAdapter mAdapter;
	private SwipeRefreshLayout mSwipeRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept here because getData and the request callbacks use it as the
		// Context, and onCreate runs before onCreateView.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.open_class_info_fragment,
				container, false);
		mSwipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		mListView = (ListView) view.findViewById(R.id.openClassInfoList);
		// The first load starts only after mListView is found, because the success callback sets
		// the adapter on it.
		getData();
		mSwipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getData();
					}
				});
		return view;
	}

	private void getData() {
		JSONObject param = new JSONObject();
		// An empty parameter object is sent, and each call replaces mElearningRequest with a new
		// request.
		mElearningRequest = new ElearningRequest(mContext,
				"http://learn.example//frontTrainAndSubject/ProTrainClassList.html", param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							JSONArray obj = data.getJSONArray("data");
							Log.e("my", data + "");
							List<OpenClassInfo> list = new ArrayList<OpenClassInfo>();
							list = JSON.parseArray(obj.toString(),
									OpenClassInfo.class);
							// A new adapter is built on every success instead of updating the old
							// one, so a refresh replaces the whole list.
							mAdapter = new OpenClassInfoAdapter(mContext,list);
							mListView.setAdapter(mAdapter);
							if (mSwipeRefresh != null) {
								mSwipeRefresh
										.setRefreshing(false);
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
						// Failures also stop the spinner, so a failed pull-to-refresh does not
						// keep spinning.
						if (mSwipeRefresh != null) {
							mSwipeRefresh.setRefreshing(false);
						}
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public boolean onCanceled() {
						return false;
					}
				});
		mElearningRequest.execute();
	}

}
