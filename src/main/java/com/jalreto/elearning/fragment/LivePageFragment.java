/*
 * Builds the live tab from a banner pager with dots, a grid of past broadcasts and a search box.
 * Every onResume calls requestData, which fetches banners, current broadcasts and past courses and
 * builds a new grid adapter over the courses list. Unless destroyed is set, it also fills the
 * pager and dots, or shows a placeholder image when there are no banners. PosterPageChange moves
 * the current dot as pages change, using the index, count and points it shares with regerpoints.
 * Tapping a banner calls OnImageClick, which matches the banner link to a current broadcast and
 * adds a LiveBroadCastFragment on the back stack.
 */
package com.jalreto.elearning.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.FirstPageGridviewAdapter;
import com.jalreto.elearning.model.Banner;
import com.jalreto.elearning.model.BroadCast;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.BannerPager;
import com.jalreto.elearning.util.NotSlideGrideView;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;
import com.jalreto.elearning.view.SearchPopupWindwo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePageFragment extends Fragment implements BannerPager.ImageClickListener{
	private NotSlideGrideView mGridView;
	private FirstPageGridviewAdapter gAdapter;
	private List<Banner> banners;
	private List<BroadCast>broadcasts;
	private List<Course>courses;
	private EditText et_search;
	private ImageView iv_search,poster_pager_imager;
	private LinearLayout ll_search;
	private SearchPopupWindwo pop;
	private ElearningRequest mElearningRequest;
	private Context mContext;
	private LinearLayout linearlayout;
	private Bitmap[] bitmaps;
	private int bitmapNum=0;
	private TextView live_desc;
	private BannerPager viewpager;
	private boolean pointsCreated;// 小圆点是否已创建
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = false;
		mContext=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_fragment, container, false);
		mGridView = (NotSlideGrideView)view.findViewById(R.id.live_gridview);
		live_desc =(TextView)view.findViewById(R.id.live_desc);
		linearlayout = (LinearLayout) view.findViewById(R.id.livepage_points);
		viewpager = (BannerPager) view.findViewById(R.id.poster_pager);
		iv_search=(ImageView)view.findViewById(R.id.head_top_search);
		et_search=(EditText)view.findViewById(R.id.head_top_edit);
		// The search box accepts at most 20 characters.
		et_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		ll_search=(LinearLayout)view.findViewById(R.id.head_top_ll_search);
		poster_pager_imager=(ImageView)view.findViewById(R.id.poster_pager_imager);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		// The pager and the placeholder image share one size, two fifths of the screen height with
		// integer division (1920 gives 768), so showing one in place of the other keeps the layout
		// still.
		viewpager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height/5*2));
		poster_pager_imager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height/5*2));
		poster_pager_imager.setScaleType(ImageView.ScaleType.FIT_XY);
		ll_search.setVisibility(View.VISIBLE);
		et_search.setHint("请输入课程名");
		iv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap builds a new popup anchored to the search bar and hands it the trimmed
				// text.
				pop = new SearchPopupWindwo(getActivity(),ll_search);
				pop.search(et_search.getText().toString().trim());
			}
		});
		setTextColor();
		return view;

	}
	
	/**
	 * Marks the first six characters of the layout's description text blue; that text needs at
	 * least six characters, or setSpan throws.
	 */
	private void setTextColor(){
		SpannableStringBuilder builder2 = new SpannableStringBuilder(live_desc.getText().toString());  
	    ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(Color.BLUE);  
	    builder2.setSpan(blueSpan2, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    live_desc.setText(builder2);
	}
	
	/**
	 * Needs a successful requestData first, since it reuses courses and gAdapter.
	 */
	protected void searchCourse() {
		String key = et_search.getText().toString().trim();
		// A blank entry counts as empty after trimming, so it only flags the field with an error
		// and sends nothing.
		if (TextUtils.isEmpty(key)) { // 搜索内容为空时提示
			et_search.requestFocus();
			et_search.setError("搜索内容不能为空");
		} else {
			JSONObject param = new JSONObject();
			RequestParam reParam = new RequestParam();
			reParam.put("key", key);
			mElearningRequest = new ElearningRequest(getActivity(),
					"http://elearning.example//frontHome/search.html" + reParam, param, true,
					new ElearningRequest.Listener() {
						@Override
						public void onSucceed(JSONObject data) {
							try {
								// A count of zero leaves the grid as it was and only shows a
								// toast.
								if (data.getInt("searchCount") == 0) {
									Toast.makeText(getActivity(), "未搜索到相关内容",
											Toast.LENGTH_LONG).show();
									return;
								}
								JSONArray results = data.getJSONArray("data");
								// This clears and refills courses in place instead of reassigning it.
								// The adapter was built with this same list, so
								// notifyDataSetChanged shows the results.
								courses.clear();
								List<Course> dataList = JSON
										.parseArray(results.toString(),
												Course.class);
								courses.addAll(dataList);
								gAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onDrawble(Bitmap bd) {
						}

						@Override
						public boolean onFailed(JSONObject errorData) {
							return false;
						}

						@Override
						public boolean onLicenseExpired() {
							return false;
						}

						@Override
						public boolean onNoNetworkException() {
							return false;
						}

						@Override
						public boolean onCanceled() {
							return false;
						}
					});
			mElearningRequest.execute();
		}
	}
	
	private int index = 0;// 点击 滑动图片时 表示 点 的index
	private int count;// 记录图片数量

	private ImageView[] views = null;
	/**
	 * Builds one dot per banner in place of any old ones, marking index % count as current. count
	 * is at least 1 here because the caller only gets here with a non-empty banner list.
	 */
	private void regerpoints() {
		linearlayout.removeAllViews();
		points = new LinkedList<ImageView>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 6 left and right, 10 top and bottom.
		lp.setMargins(6, 10, 6, 10);
		for (int i = 0; i < count; i++) {
			ImageView iview = new ImageView(mContext);
			// Example: with index 7 and 3 banners, 7 % 3 = 1, so the second dot starts as current.
			if(i==index%count)
				iview.setBackgroundResource(R.drawable.feature_point_cur);
			else iview.setBackgroundResource(R.drawable.feature_point);
			
			iview.setLayoutParams(lp);
			points.add(iview);// 将小圆点添加到集合中
			linearlayout.addView(iview);// 将小圆点添加到view中
		}

	}

	/**
	 * Built on the first response with banners, and built again when a later response brings
	 * another count. onPageSelected indexes it by its own size, because setUrls can select a page
	 * before the dots of a new count are built.
	 */
	private List<ImageView> points = null;// 小圆点list
	private boolean destroyed;// 页面销毁后不再设置轮播图

	/**
	 * Fetches all three lists in one call. banners, broadcasts and courses are replaced by new
	 * lists on each success, and a new adapter is built over the new courses list.
	 */
	private void requestData(){
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(getActivity(),
				"http://elearning.example//frontLiveBroadcast/getBroadCastInfo.html", param, true,
				new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject data) {
						try {
							// If the data object or any of the three arrays is missing,
							// JSONException is only printed, and the grid and banners keep their
							// previous content.
							JSONObject obj = data.getJSONObject("data");
							JSONArray bannerList = obj.getJSONArray("bannerList");
							JSONArray broadcastNows = obj.getJSONArray("broadcastNow");
							JSONArray broadcastPasts = obj.getJSONArray("broadcastPast");
							System.out.println("l3******:"+broadcastPasts.toString());
							banners = new ArrayList<Banner>();
							broadcasts = new ArrayList<BroadCast>();
							courses = new ArrayList<Course>();
							banners = JSON.parseArray(
									bannerList.toString(), Banner.class);
							broadcasts = JSON.parseArray(
									broadcastNows.toString(), BroadCast.class);
							courses = JSON.parseArray(
									broadcastPasts.toString(), Course.class);
							gAdapter = new FirstPageGridviewAdapter(getActivity(),courses);
							mGridView.setAdapter(gAdapter);
							mGridView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 设置GridView的点击事件

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											// The listener reads the courses field at click time,
											// so after a later response it indexes the newest
											// list, which is the one the newest adapter shows.
											PlayVideo.playVideo(getActivity(),courses.get(position),"fist");
										}
									});
							// destroyed is set in onDestroy, so a response that arrives after that
							// leaves the pager and dots alone.
							if (!destroyed) {
								List<String> listurl = new ArrayList<String>();
								if(banners.size()>0){
									for (int i = 0; i < banners.size(); i++)
										listurl.add("http://elearning.example//"+banners.get(i).getPic());
									// count stays at the banner count from the last response that
									// had banners.
									count = banners.size();
									poster_pager_imager.setVisibility(View.GONE);
									viewpager.setVisibility(View.VISIBLE);
									viewpager.setUrls(listurl);
									// The dots are rebuilt only on the first banner response or
									// when the banner count changes. Short-circuit evaluation
									// keeps points from being read while it is still null.
									if (!pointsCreated || points.size() != count) {
										regerpoints();
										pointsCreated = true;
									}
									viewpager.setOnPageChangeListener(new PosterPageChange());
									viewpager.setClickListener(LivePageFragment.this);
								}else{
									// With no banners the placeholder picture takes the pager's
									// place, and the dots, count and listeners from an earlier
									// response stay as they were.
									poster_pager_imager.setVisibility(View.VISIBLE);
									poster_pager_imager.setImageResource(R.drawable.no_live_cour);
									viewpager.setVisibility(View.GONE);
								}
								
									
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDrawble(Bitmap bd) {
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						return false;
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}

					@Override
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public boolean onCanceled() {
						return false;
					}
				});
		mElearningRequest.execute();
	}
	/**
	 * The index parameter is the tapped banner's position in banners and hides the field of the
	 * same name.
	 */
	@Override
	public void OnImageClick(int index) {
		// With no current live broadcast there is none to open.
		if (broadcasts.isEmpty()) {
			return;
		}
		viewpager.stopScroll();
		String[] segments = banners.get(index).getUrl().replaceAll("\\\\", "/")
				.split("/");
		String fileName = "";
		if (segments.length > 1) {
			fileName = segments[segments.length - 1];
		}
		Tank.Debug("url=" + fileName);
		int p = 0;
		// This matches "<id>.html" ignoring case, and the last match wins. With no match p stays 0
		// and the first live broadcast opens.
		for (int i = 0; i < broadcasts.size(); i++) {
			String liveUrl = broadcasts.get(i).getId() + ".html";
			if (liveUrl.equalsIgnoreCase(fileName)) {
				p = i;
			}

		}
		((Activity)mContext).getFragmentManager().beginTransaction()
				.add(R.id.fragmentlayout, new LiveBroadCastFragment(mContext,broadcasts.get(p),broadcasts.get(p).getImg())).addToBackStack(null).commit();
	}
	
	@Override
	public void onStart() {
		// The host must be a MainActivity. This fragment calls endAppliction on start and
		// isEndAppFalse on pause, the reverse of LiveBroadCastFragment, which calls isEndAppFalse
		// on resume and endAppliction on destroy.
		super.onStart();
		((MainActivity)getActivity()).endAppliction();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Data is requested again on every resume, so returning to this tab refreshes the grid,
		// the banners and the dots.
		requestData();
		viewpager.startScroll();
	}
	@Override
	public void onPause() {
		super.onPause();
		((MainActivity)getActivity()).isEndAppFalse();
		Tank.Debug("============pause");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Makes any response still pending skip the banner views.
		destroyed = true;
		if (bitmaps != null && bitmaps.length > 0) {
			for (int i = 0; i < bitmaps.length; i++) {
				if(bitmaps[i]!=null && !bitmaps[i].isRecycled()){
					bitmaps[i].recycle();
					bitmaps[i]=null;
				}
			}
			bitmaps=null;
		}
	}
	private class PosterPageChange implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// The field keeps the selected page, so that a later rebuild in regerpoints marks the
			// same dot.
			index = position;
			// Resets every dot and then marks the selected one. The modulo keeps a position beyond
			// the number of dots within them.
			for (int i = 0; i < points.size(); i++) {
				points.get(i).setBackgroundResource(
						R.drawable.feature_point);
			}
			// Example: with 3 dots, page 4 marks dot 4 % 3 = 1, the second one.
			points.get(position % points.size())
					.setBackgroundResource(
							R.drawable.feature_point_cur);
			
		}	
	}
	
	
}
