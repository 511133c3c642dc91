/*
 * Shows one teacher's courses grouped by course category, with a count for each category, or a
 * placeholder image when the teacher has none. onStart reads the teacher id from the arguments,
 * binds the adapter to coursesList and requests the courses. The response is parsed into Course
 * objects, the distinct categories are collected, and one EliteTeacherHistCourses entry is built
 * for each category. The back header pops this fragment off the back stack.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.EliteTeacherHisCoursesAdapter;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.model.EliteTeacherHistCourses;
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

public class EliteTeacherHisCoursesFragment extends Fragment implements OnItemClickListener {
	private Context mContext;

	// 浏览他课页的所有数据
	private List<EliteTeacherHistCourses> coursesList = new ArrayList<EliteTeacherHistCourses>();
	// 获取后台返回的Course的数据
	private List<Course> dataList = new ArrayList<Course>();
	// 需要显示的课程链表
	private List<Course> showList = new ArrayList<Course>();
	// 所有课程分类集合
	private Set<String> sortList = new HashSet<String>();

	private ListView listview;
	private EliteTeacherHisCoursesAdapter adapter;
	private ElearningRequest mElearningRequest;
	private LinearLayout ll_back;
	private TextView tv_title;

	private ImageView iv_no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.elite_teacher_his_courses_fragment, container, false);
		listview = (ListView) view.findViewById(R.id.elite_teacher_his_courses_listview);
		tv_title = (TextView) view.findViewById(R.id.head_title);
		iv_no = (ImageView) view.findViewById(R.id.elite_teacher_his_courses_imageview);
		ll_back = (LinearLayout) view.findViewById(R.id.head_back);

		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("他的课程");

		// Back pops the transaction that added this fragment, which returns to the teacher list
		// beneath it.
		ll_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();
		// The caller must set an arguments bundle holding key id, as EliteTeacherFragment.click
		// does, or getString fails on a null bundle.
		String id = bundle.getString("id");
		Log.e("my", "id:" + id);

		adapter = new EliteTeacherHisCoursesAdapter(mContext, coursesList);
		listview.setAdapter(adapter);

		getData(id);

	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).isEndAppFalse();
	}

	private void getData(String id) {
		JSONObject param = new JSONObject();
		RequestParam requestParam = new RequestParam();
		requestParam.put("id", id);
		// isAndroid is sent along with the id, and both reach the server through the string form
		// of RequestParam appended to the address.
		requestParam.put("isAndroid", "android");
		mElearningRequest = new ElearningRequest(mContext,
				"http://elearning.example//frontTeacher/getTeacherCourse.html" + requestParam, param, true,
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
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {
					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public void onSucceed(JSONObject data) {
						try {
							// An empty data array swaps the list for the placeholder image; any
							// rows already in coursesList stay there but are hidden.
							if (data.getJSONArray("data").length() == 0) {
								iv_no.setVisibility(View.VISIBLE);
								listview.setVisibility(View.GONE);
							} else {
								iv_no.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);

								JSONArray obj = data.getJSONArray("data");
								Log.e("my", "" + data);
								dataList = JSON.parseArray(obj.toString(), Course.class);
								Log.e("my", "--==" + dataList.size());
								// 获取所有课程分类
								for (Course c : dataList) {
									// Many courses can share a category, and the set keeps one
									// copy of each.
									sortList.add(c.getClassify());
								}
								Log.e("my", "===" + sortList.size());
								// 将课程分类集合转换成链表
								List<String> ls = new ArrayList<String>();
								// The categories are copied into a list so they can be indexed,
								// and the groups follow the set's iteration order.
								ls.addAll(sortList);

								// Grouping example: courses in categories X, Y, X give two
								// entries, X with 2 courses and number 2 and Y with 1 course and
								// number 1, because n counts the same matches that fill clist.
								coursesList.clear();
								// 按照课程分类的个数，遍历显示数据
								for (int i = 0; i < ls.size(); i++) {
									List<Course> clist = new ArrayList<Course>();
									int n = 0;
									for (Course course : dataList) {
										if (course.getClassify().equals(ls.get(i))) {
											clist.add(course);
											n += 1;
										}
									}
									EliteTeacherHistCourses courses = new EliteTeacherHistCourses();
									courses.setName(ls.get(i));
									courses.setCourseList(clist);
									courses.setNumber(n);
									coursesList.add(courses);
								}
								// The adapter is notified once, after every group has been
								// rebuilt.
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		mElearningRequest.execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PlayVideo.playVideo(mContext, showList.get(position), "last");
	}
}
