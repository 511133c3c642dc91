/*
 * Lists one teacher's courses, grouped by classify value through a spinner. onStart reads the
 * teacher id from the fragment arguments, starts getData and installs an adapter over showList. An
 * empty data array in the response swaps the grid and spinner for a placeholder image. Otherwise
 * the courses go into dataList, their distinct classify values fill the spinner, and each
 * selection refills showList with the matching courses. Tapping a grid item plays the course at
 * that position in showList.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.VideoPageGridviewAdapter;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisCoursesFragment extends Fragment implements AdapterView.OnItemClickListener {
	private GridView gridview;
	private Context mContext;
	private Spinner spinner;
	private TextView tv_title;
	private LinearLayout ll_back, ll_content;
	/**
	 * All courses from the last response. showList holds the subset for the chosen category and is
	 * the list the adapter displays.
	 */
	private List<Course> dataList = new ArrayList<Course>();
	private List<Course> showList = new ArrayList<Course>();
	/**
	 * Distinct classify values. As a HashSet, its iteration order, not the response order, sets
	 * the spinner order.
	 */
	private Set<String> sortList = new HashSet<String>();
	private VideoPageGridviewAdapter gridAdapter;
	private ElearningRequest mElearningRequest;
	private ImageView iv_no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.his_courses_fragment, container,
				false);
		gridview = (GridView) view.findViewById(R.id.his_courses_gridview);
		spinner = (Spinner) view.findViewById(R.id.his_courses_spinner);
		tv_title = (TextView) view.findViewById(R.id.head_title);
		ll_back = (LinearLayout) view.findViewById(R.id.head_back);
		ll_content = (LinearLayout) view
				.findViewById(R.id.his_courses_linearLayout);
		iv_no = (ImageView) view.findViewById(R.id.his_courses_imageview);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("他的课程");
		gridview.setOnItemClickListener(this);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// The empty listener makes the content area clickable, so taps land on it instead of on
		// views behind it.
		ll_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The arguments must carry an id string, because getArguments() returns null when none
		// were set.
		String id = getArguments().getString("id");
		Log.e("my", "id:" + id);
		getData(id);
		// The adapter wraps showList, which stays empty until a spinner selection fills it and
		// calls notifyDataSetChanged.
		gridAdapter = new VideoPageGridviewAdapter(mContext, showList);
		gridview.setAdapter(gridAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).isEndAppFalse();
	}
	// 网络请求数据
	private void getData(String id) {
		JSONObject param = new JSONObject();
		RequestParam requestParam = new RequestParam();
		requestParam.put("id", id);
		// Both values reach the server through the string form of requestParam appended to the
		// URL.
		requestParam.put("isAndroid", "android");
		mElearningRequest = new ElearningRequest(mContext,
				"http://learn.example//frontTeacher/getTeacherCourse.html" + requestParam, param,
				true, new ElearningRequest.Listener() {
					@Override
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public void onSucceed(JSONObject data) {
						try {
							if (data.getJSONArray("data").length() == 0) {
								iv_no.setVisibility(View.VISIBLE);
								gridview.setVisibility(View.GONE);
								spinner.setVisibility(View.GONE);
							} else {
								iv_no.setVisibility(View.GONE);
								gridview.setVisibility(View.VISIBLE);
								spinner.setVisibility(View.VISIBLE);
								JSONArray obj = data.getJSONArray("data");
								Log.e("my", "" + data);
								dataList = JSON.parseArray(obj.toString(),
										Course.class);
								Log.e("my", "--==" + dataList.size());
								// The set drops duplicates: courses classified A, B, A give two
								// spinner entries.
								for (Course c : dataList) {
									sortList.add(c.getClassify());
								}
								Log.e("my", "===" + sortList.size());
								List<String> ls = new ArrayList<String>();
								ls.addAll(sortList);
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										mContext,
										android.R.layout.simple_spinner_dropdown_item,
										ls);
								spinner.setAdapter(adapter);
								// The spinner's initial selection also fires onItemSelected, so
								// the grid fills with the first category without a tap.
								spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										String classify = parent
												.getItemAtPosition(position)
												.toString();
										// showList is cleared and refilled in place, then the
										// adapter built in onStart is told to redraw.
										showList.clear();
										for (Course cs : dataList) {
											if (cs.getClassify()
													.equals(classify)) {
												showList.add(cs);
											}
										}
										gridAdapter.notifyDataSetChanged();
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes showList, the filtered list the grid shows.
		PlayVideo.playVideo(mContext, showList.get(position), "last");
	}
}
