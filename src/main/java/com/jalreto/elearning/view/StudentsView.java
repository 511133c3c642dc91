/*
 * Shows a paged grid of a course's students with pull-to-refresh. The constructor shows the
 * progress bar and requests page 1; each non-empty page is appended to the list the grid adapter
 * shares, advances currentPage and, from the reported page count, decides whether pulling up is
 * allowed. Pulling down or calling updateData restarts at page 1 and replaces the items, and
 * pulling up fetches the next page. Tapping a student opens that student's profile through the
 * hosting VideoPlayActivity, and the back button broadcasts an "open" intent before closing the
 * info layout.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.adapter.StudentsGridviewAdapter;
import com.jalreto.elearning.model.StudentsInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentsView extends LinearLayout implements
		PullToRefreshBase.OnRefreshListener2<GridView> {

	private Context mContext;
	private PullToRefreshGridView mGridView;
	private StudentsGridviewAdapter adapter;
	private Button backBn;
	private List<StudentsInfo> lists = new ArrayList<StudentsInfo>();
	private String courseId;
	private ElearningRequest mElearningRequest;
	/**
	 * The next page to request: it starts at 1, grows by one after each non-empty page and is
	 * reset to 1 on reload.
	 */
	private int currentPage = 1;
	/**
	 * The total page count from the last non-empty response; it stays 0 until one arrives.
	 */
	private int pageCount;
	private final String ACTION_NAME = "open";
	private TextView no_info;
	private ProgressBar bar;

	public StudentsView(Context context, String id) {
		super(context);
		this.mContext = context;
		this.courseId = id;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_students, null);
		backBn = (Button) contentView.findViewById(R.id.back);
		backBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The broadcast is sent before the layout closes, so receivers registered for this
				// action see it first.
				Intent mIntent = new Intent(ACTION_NAME);
				mContext.sendBroadcast(mIntent);
				((VideoPlayActivity) mContext).closeInfoLayout();
			}
		});

		mGridView = (PullToRefreshGridView) contentView
				.findViewById(R.id.gridview);
		adapter = new StudentsGridviewAdapter(mContext, lists);
		mGridView.setAdapter(adapter);
		mGridView.setOnRefreshListener(this);

		bar = (ProgressBar) contentView.findViewById(R.id.bar);
		no_info = (TextView) contentView.findViewById(R.id.no_info);
		// The progress bar shows until the first page arrives or the first request fails.
		bar.setVisibility(VISIBLE);
		no_info.setVisibility(INVISIBLE);
		mGridView.setVisibility(INVISIBLE);

		addView(contentView);

		requestStudentsList(true);

	}

	/**
	 * Does the same as a pull down, for callers outside the grid.
	 */
	public void updateData() {
		currentPage = 1;
		requestStudentsList(true);
	}

	/**
	 * When isClean is true the response replaces the current items; when false it is appended
	 * after them.
	 */
	private void requestStudentsList(final boolean isClean) {
		JSONObject jsonObject = new JSONObject();
		RequestParam param = new RequestParam();
		try {

			param.put("courseId", courseId);
			param.put("pageNum", currentPage);
			mElearningRequest = new ElearningRequest(this.mContext,
					"http://elearning.example//iosCourses/courseUserlist.html" + param,
					jsonObject, false,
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
						public boolean onFailed(JSONObject errorData) {
							mGridView.onRefreshComplete();
							// 首次加载失败：不再一直显示进度条，改为显示无信息
							if (mGridView.getVisibility() != VISIBLE) {
								bar.setVisibility(INVISIBLE);
								no_info.setVisibility(VISIBLE);
							}
							return false;
						}

						@Override
						public void onDrawble(Bitmap bd) {

						}

						@Override
						public void onSucceed(JSONObject data) {

							try {
								JSONArray array = data.getJSONArray("data");

								List<StudentsInfo> tmpList = JSON.parseArray(
										array.toString(), StudentsInfo.class);

								// An empty page ends a pull that asked for it and returns before
								// the mode or page counter change. An empty reload drops the old
								// items and shows the no-info text over the empty grid, which
								// stays visible so it can be pulled again; an empty later page
								// leaves the grid as it is.
								if (tmpList == null || tmpList.isEmpty()) {
									mGridView.onRefreshComplete();
									if (isClean) {
										lists.clear();
										adapter.notifyDataSetChanged();
										bar.setVisibility(INVISIBLE);
										mGridView.setVisibility(VISIBLE);
										no_info.setVisibility(VISIBLE);
									}
									return;
								}
								
								pageCount = data.getInt("pages");
								Tank.Debug("pageCount=" + pageCount);

								if (isClean) {
									lists.clear();
								}
								
								mGridView.onRefreshComplete();
								
								// Compared before currentPage is incremented: with pageCount 3 and
								// page 3 just loaded, the mode becomes PULL_FROM_START and pull-up
								// is disabled, while page 1 of 3 gives BOTH. A count of 0 also
								// disables pull-up.
								mGridView.setMode(((pageCount == currentPage || pageCount==0)) ? PullToRefreshBase.Mode.PULL_FROM_START
										: PullToRefreshBase.Mode.BOTH);

								lists.addAll(tmpList);
								no_info.setVisibility(INVISIBLE);
								
								// Only the first non-empty page swaps the progress bar for the
								// grid; later pages find the grid already visible.
								if(mGridView.getVisibility()!=VISIBLE){
									bar.setVisibility(INVISIBLE);
									mGridView.setVisibility(VISIBLE);
								}
								
								adapter.notifyDataSetChanged();
								// Advanced only after the page is shown, so the next pull up
								// requests the following page.
								currentPage++;

								// The listener is set again for each page; it reads lists when
								// clicked, so a position always maps to the item shown there.
								mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Tank.Debug("position = "+position);
										((VideoPlayActivity) mContext).openStudentsInfoView(lists.get(position).getId(),lists.get(position).getNikename());
										
									}
									
								});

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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

		currentPage = 1;
		requestStudentsList(true);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// After page n loads, currentPage is n+1. With pageCount 3 and two pages loaded,
		// currentPage is 3 and page 3 is requested; after page 3 it is 4 and nothing is sent.
		if (pageCount >= currentPage) {
			requestStudentsList(false); // 上拉加载数据
		}

	}

}
