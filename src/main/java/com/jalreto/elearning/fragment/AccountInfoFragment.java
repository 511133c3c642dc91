/*
 * Shows a user's account page with three tab buttons: purchased courses in a pull-to-refresh grid,
 * coupons in a pull-to-refresh list, and a redeem button that opens a coupon dialog. Each tab
 * switch, pull or broadcast sends a paged request. Its success callback styles the tabs, toggles
 * the grid, the list and the empty-state image, and then appends or replaces rows in the backing
 * list its adapter shows. Both tabs share currentPage and pageCount, so every tab switch restarts
 * from page 1 with a clean reload. onStart resets everything and loads the course tab plus the
 * gold and score counters, and the two broadcast receivers registered in onResume rerun it.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.AccountInfoListAdapter;
import com.jalreto.elearning.adapter.FirstPageGridviewAdapter;
import com.jalreto.elearning.dialog.CouponDialog;
import com.jalreto.elearning.model.Coupon;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext;
	private AccountInfoListAdapter listViewAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private FirstPageGridviewAdapter gridViewAdapter;
	/**
	 * Three tab buttons. The selected one gets the my_drawing background and white text, while the
	 * others get my_drawing_noclolr and my_drawing_textcolor, and every handler below repeats this
	 * styling by hand.
	 */
	private TextView tv_redeem,tv_integral,tv_gold,tv_course,tv_coupon;
	private ImageView iv_no;
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Backing lists handed to the adapters in onStart. The success callbacks change them in place
	 * and then notify the adapter, so they must stay the same instances the adapters hold.
	 */
	private List<Course> gridViewLists=new ArrayList<Course>();
	private List<Coupon> listViewLists=new ArrayList<Coupon>();
	/**
	 * Next page to request for whichever tab is showing, starting at 1. It is reset to 1 before
	 * every clean reload and advanced only after a page loads successfully.
	 */
	private int currentPage=1;
	/**
	 * Overwritten by whichever request succeeded last, so it describes the tab currently shown.
	 */
	private int pageCount;//总页数
	/**
	 * Holds only the most recent request. Each fetch replaces it, so after onStart it refers to
	 * the gold and score request.
	 */
	private ElearningRequest mElearningRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity is kept as the context for requests, adapters and receiver
		// registration. onResume also casts it to MainActivity, so the fragment must be hosted by
		// that activity.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.account_info_fragment, container,false);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.account_info_listview);
		mPullRefreshGridView=(PullToRefreshGridView) view.findViewById(R.id.account_info_gridview);
		tv_redeem=(TextView) view.findViewById(R.id.account_info_redeem);
		tv_integral=(TextView) view.findViewById(R.id.account_info_integral);
		tv_gold=(TextView) view.findViewById(R.id.account_info_gold);
		iv_no=(ImageView) view.findViewById(R.id.account_info_no);
		tv_course=(TextView) view.findViewById(R.id.account_info_course);
		tv_coupon=(TextView) view.findViewById(R.id.account_info_coupon);
		// The course grid is the default tab, so the coupon list starts hidden.
		mPullRefreshListView.setVisibility(View.GONE);
		tv_course.setOnClickListener(this);
		tv_coupon.setOnClickListener(this);
		tv_redeem.setOnClickListener(this);
		mPullRefreshGridView.setOnItemClickListener(this);
		mPullRefreshGridView.setOnRefreshListener(gridViewRefreshListener);
		mPullRefreshListView.setOnRefreshListener(listViewRefreshListener);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Resets to the course tab from scratch: page 1, emptied lists, fresh adapters over those
		// lists, and the list and empty image hidden until the first response decides what to
		// show.
		currentPage=1;
		listViewLists.clear();
		gridViewLists.clear();
		listViewAdapter = new AccountInfoListAdapter(mContext,listViewLists);
		mPullRefreshListView.setAdapter(listViewAdapter);
		mPullRefreshListView.setVisibility(View.GONE);
		gridViewAdapter=new FirstPageGridviewAdapter(mContext, gridViewLists);
		mPullRefreshGridView.setAdapter(gridViewAdapter);
		iv_no.setVisibility(View.GONE);
		// Course page 1 with isCleanList true replaces any rows. The gold and score request runs
		// alongside it, and both callbacks write the same counters.
		getCourseData(1, true);
		getGoldAndScore();
	}
	@Override
	public void onPause() {
		super.onPause();
		//注销广播
		if (myReceiver != null) {
			// Pairs each unregister with the registration done in onResume, so the receivers stay
			// active only while the fragment is resumed.
			mContext.unregisterReceiver(myReceiver);
		}
		if (myUpdateReceiver!=null) {
			mContext.unregisterReceiver(myUpdateReceiver);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		//注册广播（与onPause中的注销成对，广播里手动调用的onStart不再重复注册）
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com");
		mContext.registerReceiver(myReceiver, filter);
		
		IntentFilter accountfilter = new IntentFilter();
		accountfilter.addAction("com.account");
		mContext.registerReceiver(myUpdateReceiver, accountfilter);
		((MainActivity)mContext).endAppliction();
	}
	
	/**
	 * Reloads the whole page through onStart when the "com.account" action arrives while the
	 * fragment is resumed.
	 */
	private BroadcastReceiver  myUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.account")) {
				onStart();
			}
		}
	};
	
	/**
	 * Same full reload, triggered by the "com.elearning.com" action.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elearning.com")) {
				onStart();
			}
		}
	};
	
	/**
	 * Fetches one page of purchased courses, passing pageNum as a query parameter. isCleanList
	 * true replaces the grid rows and false appends them. Callers pass currentPage, which the
	 * success callback advances.
	 */
	private void getCourseData(int pageNum,final boolean isCleanList) {
		JSONObject param = new JSONObject();
		RequestParam	reParam = new RequestParam();
		reParam.put("pageNum", pageNum);
		mElearningRequest = new ElearningRequest(
				mContext, "http://elearning.example//frontUserCenter/orderedCourses.html"+reParam,
				param, true, new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							// Success re-selects the course tab, so the styling matches even when
							// the call came from onStart or a broadcast.
							tv_course.setBackgroundResource(R.drawable.my_drawing);
							tv_coupon.setBackgroundResource(R.drawable.my_drawing_noclolr);
							tv_redeem.setBackgroundResource(R.drawable.my_drawing_noclolr);
							tv_course.setTextColor(mContext.getResources()
									.getColorStateList(android.R.color.white));
							tv_coupon.setTextColor(mContext.getResources()
									.getColorStateList(R.color.my_drawing_textcolor));
							tv_redeem.setTextColor(mContext.getResources()
									.getColorStateList(R.color.my_drawing_textcolor));
							List<Course> dataLists=new ArrayList<Course>();
							
							// The course response also carries gold and score, so the counters are
							// refreshed with every page. A missing key makes these org.json
							// getters throw JSONException, which the catch below prints, skipping
							// the rest of the update.
							tv_gold.setText(data.getString("gold")+"金币");
							tv_integral.setText(data.getString("score")+"积分");
							// An empty reload shows the image under the emptied grid, which stays visible
							// so it can be pulled again; an empty later page keeps the rows.
							if (data.getJSONArray("data").length()==0||data.getJSONArray("data")==null) {
								if (isCleanList) {
									iv_no.setBackgroundResource(R.drawable.no_buy_course);
									iv_no.setVisibility(View.VISIBLE);
								}
								mPullRefreshGridView.setVisibility(View.VISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
							}else {
								mPullRefreshGridView.setVisibility(View.VISIBLE);
								iv_no.setVisibility(View.GONE);
							}
							//jsonString转list
							dataLists=	JSON.parseArray(data.getJSONArray("data").toString(), Course.class);
							pageCount=data.getInt("pageCount");
							if (isCleanList) {
								// The clear happens only after parsing succeeded, so a response
								// that throws earlier leaves the old rows on screen.
								gridViewLists.clear();
							}
                            mPullRefreshGridView.onRefreshComplete();
                            // Pull-up stays enabled only while more pages exist. The check runs
                            // before currentPage++, so it compares the page just loaded. Example:
                            // with pageCount 3 and page 3 just loaded, 3==3 holds, so only
                            // pull-down remains and currentPage becomes 4. A pageCount of 0 also
                            // disables pull-up.
                            mPullRefreshGridView.setMode(currentPage==pageCount||pageCount==0?PullToRefreshBase.Mode.PULL_FROM_START:PullToRefreshBase.Mode.BOTH);
							gridViewLists.addAll(dataLists);
							gridViewAdapter.notifyDataSetChanged();
							// Advanced only on success, so a failed request leaves currentPage on
							// the same page and the next pull-up asks for it again.
							currentPage++;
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
						// Ends the pull animation on failure so the grid can be pulled again. Rows
						// and currentPage are untouched.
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

				});
		mElearningRequest.execute();
	}
	/**
	 * Coupon counterpart of getCourseData with the same paging and clean-or-append rules, except
	 * that it neither restyles the tabs nor reads gold and score. Rows are parsed into Coupon
	 * objects for the list adapter.
	 */
	private void  getCouponData(int pageNum,final boolean isCleanList){
		JSONObject param = new JSONObject();
		RequestParam	reParam = new RequestParam();
		reParam.put("pageNum", pageNum);
		mElearningRequest = new ElearningRequest(
				mContext, "http://elearning.example//frontUserCenter/listMyCoupon.html"+reParam,
				param, true, new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							List<Coupon>dataList=new ArrayList<Coupon>();
								
								// An empty reload shows the image under the emptied list, which stays
								// visible so it can be pulled again; an empty later page keeps the rows.
								if (data.getJSONArray("data").length()==0||data.getJSONArray("data")==null) { 
									if (isCleanList) {
										iv_no.setBackgroundResource(R.drawable.no_oupon);
										iv_no.setVisibility(View.VISIBLE);
									}
									// An empty result keeps the coupon list visible and the course
									// grid hidden, so the empty image and the pull gesture belong
									// to the coupon tab.
									mPullRefreshGridView.setVisibility(View.GONE);
									mPullRefreshListView.setVisibility(View.VISIBLE);
								}else {
									mPullRefreshListView.setVisibility(View.VISIBLE);
									iv_no.setVisibility(View.GONE);
								}
								//jsonString转list
								dataList=	JSON.parseArray(data.getJSONArray("data").toString(), Coupon.class);
								pageCount=data.getInt("pageCount");
								if (isCleanList) {
									listViewLists.clear();
								}
								mPullRefreshListView.onRefreshComplete();
								// Same rule as the course grid: with pageCount 2, loading page 2
								// gives 2==2 and leaves only pull-down.
								mPullRefreshListView.setMode(pageCount==currentPage||pageCount==0?PullToRefreshBase.Mode.PULL_FROM_START:PullToRefreshBase.Mode.BOTH);
								listViewLists.addAll(dataList);
								listViewAdapter.notifyDataSetChanged();
								currentPage++;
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
						// Stops the list's pull animation on failure, leaving rows and currentPage
						// as they were.
						mPullRefreshListView.onRefreshComplete();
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
	
	
	//获取金币和积分
	private void getGoldAndScore() {
		
		// Requests only the gold and score counters. Failure, cancellation and missing network are
		// ignored, so the previous text stays.
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(
				mContext, "http://elearning.example//frontMoney/glod.html",
				param, true, new ElearningRequest.Listener() {
					
					@Override
					public void onSucceed(JSONObject data) {
						try {
							tv_gold.setText(data.getString("gold")+"金币");
							tv_integral.setText(data.getString("score")+"积分");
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
	@Override
	public void onClick(View v) {
		// Course and coupon taps switch the visible view, restyle the tabs and reload page 1 with
		// isCleanList true. This resets the currentPage and pageCount shared with the other tab.
		switch (v.getId()) {
		case R.id.account_info_course:
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			iv_no.setVisibility(View.GONE);
			tv_course.setBackgroundResource(R.drawable.my_drawing);
			tv_coupon.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_redeem.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_course.setTextColor(getActivity().getResources()
					.getColorStateList(android.R.color.white));
			tv_coupon.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			tv_redeem.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			currentPage=1;
			getCourseData(currentPage, true);
			break;

		case R.id.account_info_coupon:
			mPullRefreshGridView.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			iv_no.setVisibility(View.GONE);
			tv_course.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_coupon.setBackgroundResource(R.drawable.my_drawing);
			tv_redeem.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_coupon.setTextColor(getActivity().getResources()
					.getColorStateList(android.R.color.white));
			tv_course.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			tv_redeem.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			currentPage=1;
			getCouponData(currentPage, true);
			break;
		case R.id.account_info_redeem:
			// Redeem only restyles the tabs and opens the dialog, passing this fragment. The grid
			// or list that was showing stays visible, and no data is reloaded here.
			CouponDialog dialog=new CouponDialog(mContext,this);
			tv_course.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_redeem.setBackgroundResource(R.drawable.my_drawing);
			tv_coupon.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_redeem.setTextColor(getActivity().getResources()
					.getColorStateList(android.R.color.white));
			tv_course.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			tv_coupon.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			dialog.show();
			break;
		case R.id.head_back:
			// Returns to the previous fragment on the back stack.
			getFragmentManager().popBackStack();
			break;
		}
	}

	/**
	 * Pull handlers for the coupon list, and both re-select the coupon tab. Pull-down restarts at
	 * page 1 and replaces rows, while pull-up appends the next page.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView>listViewRefreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mPullRefreshGridView.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			iv_no.setVisibility(View.GONE);
			tv_course.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_coupon.setBackgroundResource(R.drawable.my_drawing);
			tv_redeem.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_coupon.setTextColor(getActivity().getResources()
					.getColorStateList(android.R.color.white));
			tv_course.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			tv_redeem.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			currentPage=1;
				getCouponData(currentPage, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullRefreshGridView.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			iv_no.setVisibility(View.GONE);
			tv_course.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_coupon.setBackgroundResource(R.drawable.my_drawing);
			tv_redeem.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_coupon.setTextColor(getActivity().getResources()
					.getColorStateList(android.R.color.white));
			tv_course.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			tv_redeem.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
				// Requests the next page only while it exists. Example: with pageCount 2,
				// currentPage is 3 after page 2 loaded, and 3<=2 fails, so nothing is sent. The
				// mode set in the callback normally stops the pull-up gesture before this point.
				if (currentPage <=pageCount) {
					getCouponData(currentPage, false);
				}
			
		}
	};
	/**
	 * Pull handlers for the course grid, mirroring the coupon ones. Pull-down reloads page 1
	 * cleanly, and pull-up appends currentPage while it does not exceed pageCount.
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> gridViewRefreshListener=new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			iv_no.setVisibility(View.GONE);
			tv_course.setBackgroundResource(R.drawable.my_drawing);
			tv_coupon.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_redeem.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_course.setTextColor(getActivity().getResources()
					.getColorStateList(android.R.color.white));
			tv_coupon.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			tv_redeem.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			currentPage=1;
			getCourseData(currentPage, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
			iv_no.setVisibility(View.GONE);
			tv_course.setBackgroundResource(R.drawable.my_drawing);
			tv_coupon.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_redeem.setBackgroundResource(R.drawable.my_drawing_noclolr);
			tv_course.setTextColor(getActivity().getResources()
					.getColorStateList(android.R.color.white));
			tv_coupon.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			tv_redeem.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.my_drawing_textcolor));
			if (currentPage <=pageCount) {
				
				getCourseData(currentPage, false);
			}
		}
	};
	/**
	 * position indexes gridViewLists directly. The tapped course's id is logged, and the Course
	 * object is handed to PlayVideo.playVideo with the fragment's context.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("my", "==="+"id==="+gridViewLists.get(position).getId());
		PlayVideo.playVideo(mContext, gridViewLists.get(position));
	}
	
	
}
