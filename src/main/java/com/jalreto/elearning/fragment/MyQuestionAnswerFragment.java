/*
 * Shows a paged grid of the user's questions from the questionHome endpoint with pull-to-refresh.
 * onStart and pull-down reload from page 1, and the shared list is cleared only when that response
 * arrives. Pull-up appends the next page while currentPage has not passed pageCount. Each
 * non-empty page stores pageCount, sets the pull mode, appends rows and advances currentPage. A
 * refresh broadcast restarts loading through onStart, and tapping a cell opens
 * MyQuestionAnswerListFragment with the item's type, id and course name.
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
import com.jalreto.elearning.adapter.MyQuestionAnswerAdapter;
import com.jalreto.elearning.model.QuestionAndAnswer;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionAnswerFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView>{
	private PullToRefreshGridView mPullRefreshGridView; 
	private Context mContext;
	/**
	 * Next page to request; reset to 1 on every reload and incremented after each non-empty page.
	 */
	private int currentPage = 1;
	/**
	 * Total pages from the last non-empty response. It is 0 until one arrives, which blocks
	 * pull-up because currentPage starts at 1.
	 */
	private int pageCount;
	/**
	 * The one list shared by every adapter built here; rows are cleared and appended in place, so
	 * notifyDataSetChanged on the current adapter shows them.
	 */
	private List<QuestionAndAnswer> list = new ArrayList<QuestionAndAnswer>();
	private MyQuestionAnswerAdapter adapter;
	private ElearningRequest mElearningRequest;
	private ImageView iv_no;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.my_question_answer_fragment, container, false);
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.que_ans_gridview); 
		mPullRefreshGridView.setOnItemClickListener(this);
		mPullRefreshGridView.setOnRefreshListener(this); 
		iv_no = (ImageView) view.findViewById(R.id.que_ans_no);
		return view;
	}
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elearning.com")) {
				onStart();
			}
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		currentPage = 1;
		// A new adapter wraps the same list on each start, so old rows remain visible until the
		// page 1 response clears them.
		adapter = new MyQuestionAnswerAdapter(mContext, list);
		mPullRefreshGridView.setAdapter(adapter);
		// true tells the response handler to drop the old rows before adding page 1.
		getData(1, true); 
	}
	@Override
	public void onPause() {
		super.onPause();
		mContext.unregisterReceiver(myReceiver);
	}
	@Override
	public void onResume() {
		super.onResume(); 
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com");
		// Registered in onResume and unregistered in onPause, so the refresh broadcast only arrives
		// while the screen is resumed.
		mContext.registerReceiver(myReceiver, filter);
		((MainActivity) mContext).endAppliction();
	}
	/** 获取列表数据 */
	private void getData(int page ,final boolean isCleanData){
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		// Only the page number is sent, appended to the URL through reParam; the JSON body is
		// empty.
		reParam.put("pageNum", page);
		mElearningRequest = new ElearningRequest(mContext, "http://learning.example//frontUserCenter/questionHome.html"+reParam, param , true, new ElearningRequest.Listener() {
			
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
				// Ends the pull animation on failure; paging state is untouched, so the next pull
				// asks for the same page again.
				mPullRefreshGridView.onRefreshComplete();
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
					// An empty "data" array leaves paging state unchanged. An empty reload drops the old
					// rows and shows the no-question image under the emptied grid, which stays visible so
					// it can be pulled again; an empty later page keeps the rows.
					if (data.getJSONArray("data").length()==0||data.getJSONArray("data")==null) {
						if (isCleanData) {
							list.clear();
							adapter.notifyDataSetChanged();
							iv_no.setBackgroundResource(R.drawable.no_question);
							iv_no.setVisibility(View.VISIBLE);
						}
						mPullRefreshGridView.setVisibility(View.VISIBLE);
						mPullRefreshGridView.onRefreshComplete();
					}else{
						iv_no.setVisibility(View.GONE);
						mPullRefreshGridView.setVisibility(View.VISIBLE);
						JSONArray obj =data.getJSONArray("data");
						List<QuestionAndAnswer> datalist=JSON.parseArray(obj.toString(), QuestionAndAnswer.class);
						// Example with pageCount 3: page 1 sets mode BOTH and currentPage 2. A
						// pull-up loads page 2, still BOTH, currentPage 3. Page 3 sets
						// PULL_FROM_START and currentPage 4, after which 4 <= 3 fails and pull-up
						// requests nothing.
						pageCount = data.getInt("pageCount");
						// 还有下一页时允许上拉加载更多，否则只允许下拉刷新
						mPullRefreshGridView
								.setMode(currentPage == pageCount || pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
						mPullRefreshGridView.onRefreshComplete();
						if (isCleanData) {
							list.clear();
						}
						list.addAll(datalist);
						adapter.notifyDataSetChanged();
						// Advanced only after a non-empty page, so an empty later page is
						// requested again on the next pull-up.
						currentPage = currentPage + 1;
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mElearningRequest.execute();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 Bundle bundle = new Bundle();
		 bundle.putString("type", list.get(position).getStyle());
		// Course items pass their lesson id, every other style passes tid. getStyle must be
		// non-null, or equals throws NullPointerException.
		if (list.get(position).getStyle().equals("course")) {
			bundle.putString("id", list.get(position).getLessonId());
		} else {
			bundle.putString("id", list.get(position).getTid());
		}
		 bundle.putString("courseName", list.get(position).getCourseName());
		 MyQuestionAnswerListFragment qal = new MyQuestionAnswerListFragment();
		 qal.setArguments(bundle);
		
		 // Added to the back stack, so going back returns here, where onStart reloads from page 1.
		 getFragmentManager().beginTransaction().replace(R.id.right_framelayout, qal).addToBackStack(null).commit();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resets to page 1; the existing rows are replaced only when the response arrives.
		currentPage = 1;
		getData(currentPage,true);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Once currentPage has passed pageCount, no request is sent.
		if (currentPage <= pageCount) {
			getData(currentPage,false);
		}
	}
}
