/*
 * Shows the teachers split by department: a horizontal grid of department names on top, and below
 * it a list of the teachers in the chosen department. onStart registers a broadcast receiver,
 * binds the grid adapter and fetches all teachers. The response fills the department names, sizes
 * the grid to one column per name and shows the teachers of the first department. Tapping a
 * department filters mlist again from the full list, and the list adapter's callbacks open a
 * teacher's courses or answers as new fragments on the back stack. The receiver is registered in
 * onStart and removed in onStop, so the two calls stay paired.
 */
package com.jalreto.elearning.fragment;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.EliteTeacherAdapter;
import com.jalreto.elearning.adapter.TeacherAdapter;
import com.jalreto.elearning.adapter.TeacherAdapter.AnswerClickListener;
import com.jalreto.elearning.adapter.TeacherAdapter.ClickListener;
import com.jalreto.elearning.model.Teacher;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.view.SearchPopupWindwo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EliteTeacherFragment extends Fragment implements ClickListener, AnswerClickListener,OnItemClickListener{
	private Context mContext;
	private LinearLayout ll_search;
	private EditText et_search;
	private ImageView iv_search;
	// 自定义弹出框
	private SearchPopupWindwo pop;
	/**
	 * The grid adapter holds this same list of department names, so the list is changed in place.
	 */
	private List<String> stringlist=new ArrayList<String>();
	private ListView listview;
	//gridview
	private GridView gridView;
	private EliteTeacherAdapter gAdapter;
	
	//每个选项的宽度
	private int itemWidth;
		
	// 老师列表
	private List<Teacher> list;
	/**
	 * list holds every teacher from the last response, and mlist is refilled from it with the
	 * teachers of the selected department.
	 */
	private List<Teacher> mlist=new ArrayList<Teacher>();

	private TeacherAdapter teacherAdapter;
	private ElearningRequest mElearningRequest;
	/**
	 * Because this is a set, each department name appears in it once, however many teachers share
	 * it.
	 */
	private Set<String> deptname=new HashSet<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.elite_teacher_fragment, container, false);
		listview=(ListView) view.findViewById(R.id.elite_teacher_listview);
		//gridview
		gridView= (GridView) view.findViewById(R.id.elite_teacher_gridview);
		//加载输入框
		ll_search=(LinearLayout) view.findViewById(R.id.head_top_ll_search);
		iv_search=(ImageView) view.findViewById(R.id.head_top_search);
		et_search=(EditText) view.findViewById(R.id.head_top_edit);
		ll_search.setVisibility(View.VISIBLE);
		et_search.setHint("请输入课程名");
		iv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop = new SearchPopupWindwo(getActivity(), ll_search);
				// Each tap creates a new popup and passes it the trimmed text of the search box.
				pop.search(et_search.getText().toString().trim());
			}
		});
		

		
		
		teacherAdapter=new TeacherAdapter(mContext, mlist, this,this);
		listview.setAdapter(teacherAdapter);
		
        //获取手机的长度和宽度
        int width = ((Activity) mContext).getWindowManager()  
                .getDefaultDisplay().getWidth();
        int height = ((Activity) mContext).getWindowManager()  
                .getDefaultDisplay().getHeight();
        // itemWidth is a sixth of the longer screen side, so it is the same in portrait and
        // landscape. For example, a 720 by 1280 screen gives 1280 / 6 = 213 pixels.
        if(height<width){
        	itemWidth=width/6;
        }else{
        	itemWidth=height/6;
        }		
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com.back");
    	// The receiver is registered here because onStop unregisters it, and unregisterReceiver
    	// throws for a receiver that is not registered.
    	mContext.registerReceiver(myReceiver, filter);	
		
    	gAdapter=new EliteTeacherAdapter(mContext, stringlist);
		gridView.setOnItemClickListener(this);
    	gridView.setAdapter(gAdapter);		
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).endAppliction();
	}
	
	
	/**
	 * 广播事件，从其他页返回老师页面时调用onResume
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.elearning.com.back")) {
				// The back action only runs onResume again, which calls the activity's
				// endAppliction; it does not reload any data.
				EliteTeacherFragment.this.onResume();
			}

		}
	};

	@Override
	public void onStop() {  
		super.onStop();
		mContext.unregisterReceiver(myReceiver);	
	}
	private void getData() {
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(mContext,
				"http://elearning.example//frontTeacher/getTeacherList.html", param, true,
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
							JSONArray obj = data.getJSONArray("data");
							Log.e("my", ""+data);
							list=new ArrayList<Teacher>();
							// fastjson parses the response array straight into Teacher objects,
							// which replace the previous full list.
							list = JSON.parseArray(obj.toString(), Teacher.class);
							//获取所有老师所教部门
							for(Teacher t:list){
								deptname.add(t.getDeptname());
							}
							
							stringlist.clear();
							// The grid shows the names in the set's iteration order, not in the
							// order the teachers arrived.
							stringlist.addAll(deptname);
							Log.e("my", ""+stringlist.size());							
							gAdapter.notifyDataSetChanged();				

							// With no departments the teacher list stays as it was. Otherwise the
							// first grid entry is treated as selected and its teachers are shown.
							if(stringlist.size()!=0){
								String deptnames=stringlist.get(0);
								mlist.clear();
								for (Teacher tc : list) {
									if (tc.getDeptname().equals(deptnames)) {
										mlist.add(tc);
									}
									// Grid width example: with itemWidth 213 and 4 departments the
									// grid is (213 + 10) * 4 = 892 pixels wide with one column per
									// department, so it lays out as a single row.
									int num=stringlist.size();
									//动态布局的设置，gridview没有布局的控件
									LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((itemWidth+10)*num, LinearLayout.LayoutParams.WRAP_CONTENT);
									gridView.setLayoutParams(params);                                                                              // 缓冲区10的宽度
									gridView.setColumnWidth(itemWidth);                                                                                // 缩略图的默认宽度
									gridView.setHorizontalSpacing(10);                                                                              // 间隔                                                                          
									// NO_STRETCH keeps every column at itemWidth instead of spreading
									// the columns to fill the width.
									gridView.setStretchMode(GridView.NO_STRETCH);
									gridView.setNumColumns(num);
								}
								teacherAdapter.notifyDataSetChanged();
							}							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		mElearningRequest.execute();

	}


	@Override
	public void click(String id) {
		Bundle bundle=new Bundle();
		bundle.putString("id", id);
		EliteTeacherHisCoursesFragment hc=new EliteTeacherHisCoursesFragment();
		hc.setArguments(bundle);
		// add rather than replace keeps this fragment under the new one, and addToBackStack lets
		// the new page's back header return here with popBackStack.
		getFragmentManager().beginTransaction().add(R.id.fragmentlayout, hc).addToBackStack(null).commit();
	}

	@Override
	public void answerClick(String id) {
		Bundle bundle=new Bundle();
		bundle.putString("id", id);		
		EliteTeacherAnswerFragment hc=new EliteTeacherAnswerFragment();
		hc.setArguments(bundle);
		getFragmentManager().beginTransaction().add(R.id.fragmentlayout, hc).addToBackStack(null).commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid adapter learns the selected position first, and then the teacher list is
		// filtered again from the full list.
		gAdapter.select(position);
		String deptnames=stringlist.get(position);
		mlist.clear();
		for (Teacher tc : list) {
			if (tc.getDeptname().equals(deptnames)) {
				mlist.add(tc);
			}
		}
		teacherAdapter.notifyDataSetChanged();
	}

}
