/*
 * Shows the user's exam and exercise records in a paged pull-to-refresh grid, and the two buttons
 * switch between two server endpoints. Both fetch methods share one list, one page counter and one
 * page total. A pull down or a tab switch restarts at page 1 and replaces the rows, a pull up
 * appends the next page, and only a non-empty page advances the counter. The visible tab is
 * recorded on pause so that onStart reloads the same tab, and a "com.elearning.com" broadcast
 * received while resumed reruns that reload. Tapping a row opens MyChekcoutItem in the right-hand
 * frame.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyCheckoutAdapter;
import com.jalreto.elearning.model.MyCheckout;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCheckoutFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView> {
	private Context myContext;
	private PullToRefreshGridView gridview;
	/**
	 * Rebuilt in every onStart over the same list instance, so rows survive a restart until the
	 * next clearing load replaces them.
	 */
	MyCheckoutAdapter mycAdapater;
	private ElearningRequest mElearningRequest;
	private Button exam; 
	private Button exercise;
	private ImageView gridViewImage;
	/**
	 * Rows for the adapter, shared by exam and exercise loads; a load clears them only when it
	 * runs with isCleanData set.
	 */
	List<MyCheckout> list = new ArrayList<MyCheckout>();
	/**
	 * Next page to request, counted from 1; after page n loads successfully it holds n + 1.
	 */
	private int currentPage = 1;
	/**
	 * Total pages from the last non-empty response; it stays 0 until one arrives.
	 */
	private int pageCount;
	/**
	 * Set only by the two tab buttons; it picks the endpoint for pulls and the tab that onPause
	 * records.
	 */
	private boolean isExercise; // 用于判断练习or考试
	private List<MyCheckout> interimlist=new ArrayList<MyCheckout>();
	/**
	 * Holds -1 until the first pause, then 1 for the exercise tab or 2 for the exam tab, as read
	 * by onStart.
	 */
	private	int savedTab=-1; //保存fragment的状态
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext=getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.my_checkout_fragment, container, false);
		gridview = (PullToRefreshGridView) view
				.findViewById(R.id.my_checkoutfragmetn);
		gridViewImage=(ImageView) view.findViewById(R.id.checkout_images_no);
		exam=(Button) view.findViewById(R.id.checkout_exam);
		exercise=(Button) view.findViewById(R.id.checkout_exercise);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		exam.setOnClickListener(new ExamOnClickListener());
		exercise.setOnClickListener(new exerciseOnClickListener());
		gridview.setOnRefreshListener(this);// 设置下拉加载舒心
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes list directly. The id becomes the item fragment's request
				// key, and the dept-name value is shown there as the score.
				String itemid = list.get(position).getId().toString(); // 直接获取中的id信息
				String userName =list.get(position).getDeptName().toString();
		        FragmentTransaction ft = getFragmentManager().beginTransaction();	
			    Bundle bundle=new Bundle();
			    bundle.putString("itemid", itemid);
			    bundle.putString("userName", userName);
				MyChekcoutItem myitme=new MyChekcoutItem();
				myitme.setArguments(bundle);
	            // Replacing the right frame and adding the change to the back stack lets the item
	            // fragment's popBackStack return to this grid.
	            ft.replace(R.id.right_framelayout, myitme);     
	            ft.addToBackStack(null);
	            ft.commit();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();// 在重新加载数据，判断当前状态
		// Every start reloads page 1 with clearing, so a return to this fragment or a broadcast
		// shows fresh first-page data.
		currentPage = 1;
		mycAdapater = new MyCheckoutAdapter(list, myContext);
		gridview.setAdapter(mycAdapater);
		// Example: if the exercise tab was showing when the fragment paused, savedTab is 1, so
		// exercise reloads and its button is highlighted. Before any pause (-1), exam loads and
		// the button backgrounds are left as they are.
		if(savedTab==1){
	    getExerciseData(currentPage,true);	
		exam.setBackgroundResource(R.drawable.account_info_btn);
		exercise.setBackgroundResource(R.drawable.account_info_btn_select);	
		}else if(savedTab==2){	
			getExamData(1,true);	
			exam.setBackgroundResource(R.drawable.account_info_btn_select);
			exercise.setBackgroundResource(R.drawable.account_info_btn);
		}else{
			getExamData(1,true);	
		}
	}

	// 考试对应方法
	private void getExamData(int pageNumber, final boolean isCleanData) {
		// Fetches one page of exam records. With isCleanData true the page replaces the list; with
		// false it is appended.
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("pageNum", pageNumber);
		// The page number reaches the server only through reParam's string form appended to the
		// URL; the JSON body is left empty.
		mElearningRequest = new ElearningRequest(myContext,
				"http://learning.example//onlinExam/myexam.html" + reParam,
				param, true, new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject data) {
						System.out.println("我的测试获取的数据: "+data);
						try {
							if (data.getJSONArray("data").length() != 0&& data.getJSONArray("data") != null) {
								gridViewImage.setVisibility(View.GONE);
								gridview.setVisibility(View.VISIBLE);
								JSONArray jr = data.getJSONArray("data");
								List<MyCheckout> myexam = JSON.parseArray(jr.toString(),MyCheckout.class);
								// This is read before the list is cleared, so a response without
								// "pageCount" throws into the catch and leaves the current rows
								// untouched.
								pageCount = data.getInt("pageCount");
								if (isCleanData) {
									list.clear();
								}
								gridview.onRefreshComplete();
								// This uses currentPage before its increment. With pageCount 3,
								// loading page 1 allows BOTH directions, while loading page 3 (3
								// == 3) allows only pull down; pageCount 0 also turns pull-up off.
								gridview.setMode(currentPage == pageCount|| pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START: PullToRefreshBase.Mode.BOTH);
								list.addAll(myexam);
								mycAdapater.notifyDataSetChanged();
								// The counter advances only here, so an empty page is requested
								// again on the next pull up.
								currentPage++;
							} else {
								// An empty reload drops the old rows and shows the image under the emptied grid,
								// which stays visible so it can be pulled again; an empty later page keeps the rows.
								gridview.onRefreshComplete();
								if (isCleanData) {
									list.clear();
									mycAdapater.notifyDataSetChanged();
									gridViewImage.setBackgroundResource(R.drawable.no_exam);
									gridViewImage.setVisibility(View.VISIBLE);
								}
								gridview.setVisibility(View.VISIBLE);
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
						// Ends the pull indicator so that another pull can start after a failed
						// request.
						gridview.onRefreshComplete();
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
		// Each call replaces mElearningRequest, so the field refers only to the latest request.
		mElearningRequest.execute();
	}
	
	
	//练习点击事件
	private void getExerciseData(int pageNumber,final boolean isCleanData){
    System.out.println("执行方法getExerciseData（）");
    // Follows the same flow as getExamData against the exercise endpoint, including the no_exam
    // image for an empty first page. Because both tabs share list, currentPage and pageCount, a
    // tab switch has to reload with isCleanData true.
    JSONObject param = new JSONObject();
	RequestParam reParam = new RequestParam();
	reParam.put("pageNum", pageNumber);
	mElearningRequest = new ElearningRequest(myContext,"http://learning.example//onlinExam/myTestExam.html" + reParam,
			param, true, new ElearningRequest.Listener() {
				@Override
				public void onSucceed(JSONObject data) {
					try {
						if (data.getJSONArray("data").length() != 0&& data.getJSONArray("data") != null) {
							gridViewImage.setVisibility(View.GONE);
							gridview.setVisibility(View.VISIBLE);			
							JSONArray jr = data.getJSONArray("data");
							List<MyCheckout> myexam = JSON.parseArray(jr.toString(),MyCheckout.class);
							pageCount = data.getInt("pageCount");
							if (isCleanData) {
								list.clear();
							}
							gridview.onRefreshComplete();
							// Same rule as the exam load: pull-up is switched off once the loaded
							// page equals pageCount.
							gridview.setMode(currentPage == pageCount|| pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START: PullToRefreshBase.Mode.BOTH);
							list.addAll(myexam);
							mycAdapater.notifyDataSetChanged();
							currentPage++;
						} else {
							// An empty reload drops the old rows and shows the image under the emptied grid,
							// which stays visible so it can be pulled again; an empty later page keeps the rows.
							gridview.onRefreshComplete();
							if (isCleanData) {
								list.clear();
								mycAdapater.notifyDataSetChanged();
								gridViewImage.setBackgroundResource(R.drawable.no_exam);
								gridViewImage.setVisibility(View.VISIBLE);
							}
							gridview.setVisibility(View.VISIBLE);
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
					gridview.onRefreshComplete(); // 刷新未成功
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
	public void onPause() {
		super.onPause();
		// Records the visible tab so that the next onStart reloads it rather than defaulting to
		// exam.
		if(isExercise){
			savedTab=1;	
		}else{
			savedTab=2;	
		}
		interimlist=list;	
		if(myContext!=null){
			// Pairs with the registration in onResume. Unregistering a receiver that is not
			// registered throws IllegalArgumentException, so the two calls must stay balanced.
			myContext.unregisterReceiver(myReceiver);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.elearning.com");
		// Registered only while resumed, so a paused fragment does not reload on broadcasts. The
		// cast below requires the host activity to be MainActivity.
		myContext.registerReceiver(myReceiver, filter);
		((MainActivity) myContext).endAppliction();
	}
	
	// 广播接受者，通知数据更改
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getAction();
			// Calls onStart directly, which rebuilds the adapter and reloads page 1 of the tab
			// chosen from savedTab.
			if (msg.equals("com.elearning.com")) {
				MyCheckoutFragment.this.onStart();
			}
		}
	};

	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		currentPage = 1;
		// Pull down always restarts at page 1 of the current tab, and a successful load replaces
		// the rows.
		if(isExercise){
			getExerciseData(currentPage, true);
		}else{
			getExamData(currentPage, true);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// After the last page loads, currentPage is pageCount + 1, so no request goes out. Before
		// any page loads the values are 1 and 0, which also stops it.
		if (currentPage > pageCount) {
			return;
		} else{
			if(isExercise){
				getExerciseData(currentPage, false);
			}else{
				getExamData(currentPage, false);
			}
		} 
	}
	
	/*
	 * 考试点击事件
	 */
	class ExamOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			exam.setBackgroundResource(R.drawable.account_info_btn_select);
			exercise.setBackgroundResource(R.drawable.account_info_btn);
			// Switching tabs resets paging and reloads with clearing, because both tabs share the
			// same list and counters.
			isExercise = false;
			currentPage = 1;
			getExamData(currentPage, true);	
		}	
	}
	
	//练习点击事件
	class exerciseOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			exam.setBackgroundResource(R.drawable.account_info_btn);
			exercise.setBackgroundResource(R.drawable.account_info_btn_select);
			// Marks exercise as the current tab for later pulls and for the state that onPause
			// saves.
			isExercise = true;
			currentPage = 1;
			getExerciseData(currentPage,true);		
		}		
	}
}
