/*
 * A drop-down popup that shows course search results as a single horizontal row of grid cells.
 * search sends the key, and on a non-zero count it replaces courseList, resizes the grid so each
 * result gets its own column, then toggles the popup below the anchor view passed to the
 * constructor. Tapping a cell plays that course through PlayVideo.
 */
package com.jalreto.elearning.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.adapter.PopGridviewAdapter;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPopupWindwo extends PopupWindow implements AdapterView.OnItemClickListener {	
	
	private View conentView;
	private Context mContext;
	private List<Course> courseList = new ArrayList<Course>();
	private GridView gridView;
	private PopGridviewAdapter adapter;
	private ElearningRequest mElearningRequest;
	private View view;
	/**
	 * Column width: half the screen width, fixed when the popup is built.
	 */
	private int itemWidth;
	public SearchPopupWindwo(Activity context,View view) {
		mContext = context;
		this.view = view;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popup_search, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// Example: on a 1080-pixel-wide display, itemWidth is 540.
		itemWidth = w/2;
		this.setContentView(conentView);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable lets a tap outside the popup or the back key close it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// Color 0 is a fully transparent background; a background drawable is what lets the
		// outside-touch dismissal take effect.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		gridView = (GridView) conentView.findViewById(R.id.pop_gridview);
		adapter = new PopGridviewAdapter(mContext, courseList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Toggles: shows the popup if hidden and dismisses it if it is already showing.
	 */
	private void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// The x offset is half the anchor's layout width; for MATCH_PARENT (-1) that is 0 and
			// for WRAP_CONTENT (-2) it is -1, with 18 pixels down.
			this.showAsDropDown(parent,  parent.getLayoutParams().width/ 2, 18);
		} else {
			this.dismiss();
		}
	}
	
	/**
	 * Sends content as "key" and handles the results in the success callback.
	 */
	public void search(String content){
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("key", content);
		mElearningRequest = new ElearningRequest(mContext,"http://learnsite.example//frontHome/search.html" + reParam, param, true,new ElearningRequest.Listener() {
			@Override
			public void onSucceed(JSONObject data) {
				try {
					System.out.println("搜索到的课程数据---》 ："+data);
					int num = data.getInt("searchCount");
					// With zero results, only a toast is shown and the popup and old results stay
					// as they were.
					if(num == 0){
						Toast.makeText(mContext, "未搜索到相关内容", Toast.LENGTH_LONG).show();
					}else{
						JSONArray array = data.getJSONArray("data");
						// Old results are dropped before the new ones are added, because the
						// adapter shares this list.
						courseList.clear();
						List<Course> dataList = JSON.parseArray(array.toString(), Course.class);
						courseList.addAll(dataList);
						int count = courseList.size();
						// one horizontal row: every result gets its own column
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((itemWidth +10)*count ,LinearLayout.LayoutParams.WRAP_CONTENT);
						gridView.setLayoutParams(params); 
						gridView.setColumnWidth(itemWidth);
						gridView.setHorizontalSpacing(10);
						gridView.setStretchMode(GridView.NO_STRETCH);
						gridView.setNumColumns(count);
						adapter.notifyDataSetChanged();
						// Goes through the toggle, so a search that succeeds while the popup is
						// open closes it.
						showPopupWindow(view);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean onCanceled() {
				return false;
			}

			@Override
			public void onDrawble(Bitmap bd) {
				
			}

			@Override
			public boolean onFailed(JSONObject errorData) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes courseList directly, which matches the adapter because both use the
		// same list.
		PlayVideo.playVideo(mContext, courseList.get(position));
	}
}
