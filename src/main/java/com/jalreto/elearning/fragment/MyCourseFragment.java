/*
 * Shows the user's courses in a pull-to-refresh grid, loaded page by page from the server.
 * onStart, both pull callbacks and the broadcast receiver all go through getData. getData posts a
 * page number and, in its success listener, either replaces or extends the shared list that the
 * adapter renders, then advances currentPage. pageCount from the last non-empty response gates
 * pull-up loading and decides the grid's pull mode. A broadcast with action com.elearning.com,
 * listened for only between onResume and onPause, reruns onStart to reload from page one.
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
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyCourseAdapter;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ElearningRequest.Listener;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseFragment extends Fragment
{

	private ElearningRequest mElearningRequest;
	private Context mContext;
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Total pages reported by the last non-empty response; it is zero until one arrives, so a
	 * pull-up before any load requests nothing (1 <= 0 is false).
	 */
	private int pageCount;
	private List<Course> list = new ArrayList<Course>();
	private MyCourseAdapter adapter;
	/**
	 * Next page to request: reset to 1 before a full reload and incremented after each non-empty
	 * page, so after page 1 has loaded it is 2.
	 */
	private int currentPage = 1;
	private ImageView iv_no;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.my_course_fragment, container, false);
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.my_course_gridview);
		iv_no = (ImageView) view.findViewById(R.id.course_no);
		// 下拉刷新
		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Restarting at page 1 with clearing makes the success handler replace the whole
				// list rather than append to it.
				currentPage = 1;
				getData(currentPage, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				System.out.println("currentPage>>" + currentPage + "pageCount>>" + pageCount);
				// Loads more only while pages remain: with pageCount 3, currentPage is 4 after the
				// third page, and nothing is requested.
				if (currentPage <= pageCount)
				{
					getData(currentPage, false);
				}
			}
		});
		return view;
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver()
	{
		// 重写onReceive方法
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.elearning.com"))
			{
				// Reruns the whole start sequence, which builds a new adapter over the same list
				// and does a clearing reload of page 1.
				onStart();
			}
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		currentPage = 1;
		// The adapter wraps the list field itself, so later clear and addAll calls on that list
		// show up after notifyDataSetChanged.
		adapter = new MyCourseAdapter(mContext, list);
		mPullRefreshGridView.setAdapter(adapter);
		Log.e("my", "来到了我的课程里面");
		getData(1, true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is registered only while the
		// fragment is resumed.
		mContext.unregisterReceiver(myReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elearning.com");
		// The host activity must be a MainActivity, because the next call casts the context to it.
		mContext.registerReceiver(myReceiver, intentFilter);
		((MainActivity) mContext).endAppliction();
	}

	private void getData(final int page, final boolean isCleanData)
	{
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("pageNum", page);
		Log.e("my", "请求我的课程接口");
		// The page number travels in the query string, built by appending the RequestParam through
		// string concatenation; the JSON body is empty.
		mElearningRequest = new ElearningRequest(mContext, "http://school.example//frontUserCenter/mycourselist.html" + reParam, param, true, new Listener()
		{

			@Override
			public void onSucceed(JSONObject data)
			{
				try
				{

					// A response without a data array throws JSONException here, which is only
					// printed below.
					if (data.getJSONArray("data").length() != 0 && data.getJSONArray("data") != null)
					{
						iv_no.setVisibility(View.GONE);
						mPullRefreshGridView.setVisibility(View.VISIBLE);
						JSONArray obj = data.getJSONArray("data");
						List<Course> datalist = JSON.parseArray(obj.toString(), Course.class);
						pageCount = data.getInt("pageCount");
						System.out.println("获取的总页数是：" + data.getInt("pageCount"));
						// Pull-up is turned off when the page just loaded is the last or the
						// server reports no pages: with pageCount 3, page 3 leaves only pull-down,
						// while page 1 allows both.
						mPullRefreshGridView.setMode(page == pageCount || pageCount == 0 ? Mode.PULL_FROM_START : Mode.BOTH);
						// Start and pull-down reloads clear the old rows first; pull-up appends
						// after them.
						if (isCleanData)
						{
							list.clear();
						}
						list.addAll(datalist);
						adapter.notifyDataSetChanged();
						mPullRefreshGridView.onRefreshComplete();
						currentPage++;
					}
					else{
						// An empty reload drops the old rows and shows the image under the emptied grid,
						// which stays visible so it can be pulled again; an empty later page keeps the rows.
						if (isCleanData) {
							list.clear();
							adapter.notifyDataSetChanged();
							iv_no.setBackgroundResource(R.drawable.no_course);
							iv_no.setVisibility(View.VISIBLE);
						}
						mPullRefreshGridView.setVisibility(View.VISIBLE);
						mPullRefreshGridView.onRefreshComplete();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onDrawble(Bitmap bd)
			{

			}

			@Override
			public boolean onCanceled()
			{

				return false;
			}

			@Override
			public boolean onFailed(JSONObject errorData)
			{
				mPullRefreshGridView.onRefreshComplete();
				return false;
			}

			@Override
			public boolean onLicenseExpired()
			{

				return false;
			}

			@Override
			public boolean onNoNetworkException()
			{

				return false;
			}
		});
		mElearningRequest.execute();
	}
}
