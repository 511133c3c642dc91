/*
 * Lists the user's favourite courses in a paged pull-to-refresh grid and plays a course's video
 * when its cell is tapped. getData fetches one page from the favourites endpoint. Pulls, onStart
 * and the "com.elearning.com" broadcast all lead into it and share the list, currentPage and
 * pageCount fields. A clearing load replaces the list, a pull up appends, and currentPage advances
 * only after a non-empty page. The receiver is registered in onResume and removed in onPause, so
 * broadcasts reload only while the fragment is resumed.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.VideoPageGridviewAdapter;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {
	private Context mContext;
	private PullToRefreshGridView mPullRefreshGridView;
	private ElearningRequest mElearningRequest;
	private ImageView iv_no;
	private VideoPageGridviewAdapter adapter;
	private int currentPage = 1; // 确定加载的页码
	private int pageCount; // 总页数
	/**
	 * A single list instance handed to each new adapter; rows persist across onStart until a
	 * clearing load replaces them.
	 */
	private List<Course> list = new ArrayList<Course>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_collect_fragment, container,
				false);
		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.collect_gridview);
		iv_no = (ImageView) view.findViewById(R.id.collect_no);
		// Listeners are attached when the view is created, so they are in place before onStart
		// sets the adapter and loads.
		mPullRefreshGridView.setOnItemClickListener(this);
		mPullRefreshGridView.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		currentPage = 1;
		// A new adapter is built on every start but wraps the same list. currentPage is reset
		// first, so the load requests page 1.
		adapter = new VideoPageGridviewAdapter(mContext, list);
		mPullRefreshGridView.setAdapter(adapter);
		getData(1, true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Must stay balanced with onResume, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		mContext.unregisterReceiver(myReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter=new IntentFilter();
        filter.addAction("com.elearning.com");
        // The cast below requires MainActivity as the host activity.
        mContext.registerReceiver(myReceiver, filter);
		((MainActivity) mContext).endAppliction();
	}

	/**
	 * With isCleanData true, a non-empty or empty response clears the list; with false, a page is
	 * appended. The page number is sent only through reParam's string form on the URL.
	 */
	private void getData(int pageNum, final boolean isCleanData) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("pageNum", pageNum);
		mElearningRequest = new ElearningRequest(mContext,
				"http://learning.example//frontUserCenter/getMyFav.html"
						+ reParam, param, true, new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject data) {
						try {
							if (data.getJSONArray("data").length() != 0
									&& data.getJSONArray("data") != null) {
								iv_no.setVisibility(View.GONE);
								mPullRefreshGridView.setVisibility(View.VISIBLE);
								JSONArray obj = data.getJSONArray("data");
								List<Course> datalist = JSON.parseArray(obj.toString(),
										Course.class);
								// Read before any clearing, so a missing "pageCount" throws into
								// the catch and leaves the rows intact.
								pageCount = data.getInt("pageCount");
								// This uses currentPage before its increment. With pageCount 2,
								// page 1 allows both pulls, while page 2 allows only pull down.
								mPullRefreshGridView
										.setMode(currentPage == pageCount
												|| pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START
												: PullToRefreshBase.Mode.BOTH);// 设置刷新效果
								mPullRefreshGridView.onRefreshComplete();// 刷新完毕
								if (isCleanData) {
									list.clear();
								}
								list.addAll(datalist);
								adapter.notifyDataSetChanged();
								// Only a non-empty page advances the counter, so an empty later
								// page is requested again on the next pull up.
								currentPage++;
							} else {// 如果数据为空,表示无满足条件的数据
								// An empty reload drops the old rows and shows the image under the emptied grid,
								// which stays visible so it can be pulled again; an empty later page keeps the rows.
								if (isCleanData) {
									list.clear();
									adapter.notifyDataSetChanged();
									iv_no.setBackgroundResource(R.drawable.no_collect);
									iv_no.setVisibility(View.VISIBLE);
								}
								mPullRefreshGridView.setVisibility(View.VISIBLE);
								mPullRefreshGridView.onRefreshComplete();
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
						// Ends the refresh indicator so the user can pull again.
						mPullRefreshGridView.onRefreshComplete();// 刷新未成功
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

	// 点击条目,播放视频
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into list, the same list the adapter displays.
		PlayVideo.playVideo(mContext, list.get(position));
	}

	// 下拉刷新数据
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		currentPage = 1;
		getData(currentPage, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Example: with pageCount 3 and all three pages loaded, currentPage is 4, so nothing is
		// fetched. Before any load, 1 <= 0 is false, so nothing is fetched either.
		if (currentPage <= pageCount) {
			getData(currentPage, false);
		}
	}
	
	//广播接受者，通知数据更改
	private BroadcastReceiver myReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg=intent.getAction();
			if(msg.equals("com.elearning.com")){
				// Calls onStart, which reloads page 1 into a fresh adapter.
				MyCollectFragment.this.onStart();
			}
		}
	};
}
