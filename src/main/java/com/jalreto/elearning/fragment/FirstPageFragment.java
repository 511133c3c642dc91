/*
 * Builds the home page: a course grid, a banner carousel with indicator dots over a fallback
 * image, and a search bar. Each onResume calls requestData, whose success callback replaces
 * courseList and the grid adapter. It then either feeds banner image URLs to the BannerPager and
 * rebuilds the dots when their count changed, or shows a placeholder when the banner list is
 * empty. PosterPageChange keeps index and the highlighted dot in step with the pager, and banner
 * taps reach OnImageClick, which opens a NewsFragment.
 */
package com.jalreto.elearning.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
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
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.BannerPager;
import com.jalreto.elearning.util.NotSlideGrideView;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;
import com.jalreto.elearning.util.Tank;
import com.jalreto.elearning.view.SearchPopupWindwo;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageFragment extends Fragment implements
		BannerPager.ImageClickListener {
	private boolean destroyed;

	/**
	 * Each home response replaces this list, while searchCourse changes its contents in place so
	 * the adapter built on it shows the results.
	 */
	private List<Course> courseList = null;
	private NotSlideGrideView mGridView;
	private ElearningRequest mElearningRequest;
	private FirstPageGridviewAdapter gAdapter;
	private List<Banner> banners;
	private Context mContext;
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	private BannerPager viewpager;
	/**
	 * Last selected banner page; regerpoints highlights the dot at index % count.
	 */
	private int index = 0;
	/**
	 * Number of banners in the last home response, which is also the number of dots regerpoints
	 * creates.
	 */
	private int count = 0;
	private LinearLayout linearlayout;
	private ImageView[] views = null;
	private List<ImageView> points = null;
	/**
	 * Lets requestData build the dots on the first banner load and again only when the banner
	 * count differs from the dots already built.
	 */
	private boolean pointsCreated;
	private Bitmap[] bitmaps;
	private ImageView iv_search,poster_pager_iamger;
	private LinearLayout ll_search;
	private EditText et_search;
	private SearchPopupWindwo pop;
	private TextView descTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tank.Debug("-----------------oncreate");
		destroyed = false;
		// The shared preference helper is initialised with the activity before it is used.
		mSp.init(getActivity());
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.first_fragment, container, false);
		Tank.Debug("-----------------oncreateview");
		mGridView = (NotSlideGrideView) view.findViewById(R.id.gridview);
		iv_search = (ImageView) view
				.findViewById(R.id.head_top_search);
		et_search = (EditText) view.findViewById(R.id.head_top_edit);
		// Search text is capped at 20 characters.
		et_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		ll_search = (LinearLayout) view.findViewById(R.id.head_top_ll_search);
		descTextView = (TextView) view.findViewById(R.id.desc);
		poster_pager_iamger = (ImageView) view.findViewById(R.id.poster_pager_iamger);
		setTextColor();
		ll_search.setVisibility(View.VISIBLE);
		et_search.setHint("请输入课程名");
		linearlayout = (LinearLayout) view.findViewById(R.id.points);
		viewpager = (BannerPager) view.findViewById(R.id.poster_pager);
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int height = dm.heightPixels;  
		// The carousel and the fallback image both get two fifths of the screen height in integer
		// steps: on a 1920-pixel screen, 1920/5 = 384, times 2 gives 768 pixels.
		viewpager.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,height/5 * 2));
		poster_pager_iamger.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,height/5 * 2));
		poster_pager_iamger.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap, anchored to the search bar and given the
				// trimmed text.
				pop = new SearchPopupWindwo(getActivity(), ll_search);
				pop.search(et_search.getText().toString().trim());
			}
		});
		return view;
	}

	/**
	 * Colours the first six characters of the text already in descTextView blue, so that text must
	 * be at least six characters long or setSpan throws.
	 */
	private void setTextColor() {
		SpannableStringBuilder builder2 = new SpannableStringBuilder(
				descTextView.getText().toString());
		ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(Color.BLUE);
		builder2.setSpan(blueSpan2, 0, 6,
				SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		descTextView.setText(builder2);

	}

	/**
	 * An empty key only sets an error on the field. A searchCount of 0 shows a toast and leaves
	 * the grid unchanged. Otherwise the data array is parsed into Course objects that replace
	 * courseList's contents, and the adapter is told to redraw.
	 */
	protected void searchCourse() {
		String key = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			et_search.requestFocus();
			et_search.setError("搜索内容不能为空");
		} else {
			JSONObject param = new JSONObject();
			RequestParam reParam = new RequestParam();
			reParam.put("key", key);
			mElearningRequest = new ElearningRequest(mContext,
					"http://learn.example//frontHome/search.html" + reParam, param, true,
					new ElearningRequest.Listener() {
						@Override
						public boolean onNoNetworkException() {
							return false;
						}

						@Override
						public void onSucceed(JSONObject data) {
							try {
								if (data.getInt("searchCount") == 0) {
									Toast.makeText(getActivity(),
											"未搜索到相关内容",
											Toast.LENGTH_LONG).show();
								} else {
									JSONArray results = data
											.getJSONArray("data");
									courseList.clear();
									List<Course> dataList = JSON.parseArray(
											results.toString(), Course.class);
									courseList.addAll(dataList);
									gAdapter.notifyDataSetChanged();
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
	}

	/**
	 * Downloads and decodes an image on the calling thread. Any failure is printed and null is
	 * returned.
	 */
	public Bitmap getBitmap(String urlString) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(urlString);
			bitmap = BitmapFactory.decodeStream(url.openStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Loads the home page: the course list first, then banners only when the response's bannerList
	 * is present and not null.
	 */
	private void requestData() {
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(mContext,
				"http://learn.example//frontHome/home.html", param, true,
				new ElearningRequest.Listener() {

					@Override
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public void onSucceed(JSONObject data) {
						try {
							JSONObject obj = data.getJSONObject("data");
							JSONArray courses = obj.getJSONArray("courseList");
							System.out.println("首页cour---： "
									+ courses.toString());
							// Each response gets a new list, adapter and click listener, so the
							// grid is rebuilt on every load.
							courseList = new ArrayList<Course>();
							courseList = JSON.parseArray(courses.toString(),
									Course.class);
							System.out.println("首页新闻的大小是"
									+ courseList.size());
							gAdapter = new FirstPageGridviewAdapter(
									getActivity(), courseList);
							mGridView.setAdapter(gAdapter);
							mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The listener reads the courseList field at tap time, so it
									// plays from whatever that list holds then, including search
									// results.
									PlayVideo.playVideo(getActivity(),
											courseList.get(position), "fist");// 调用播放工具类播放视频
								}

							});
							if (!obj.isNull("bannerList")) {
								JSONArray bannerList = obj
										.getJSONArray("bannerList");
								banners = new ArrayList<Banner>();
								banners = JSON.parseArray(bannerList.toString(),
										Banner.class);

								List<String> listurl = new ArrayList<String>();
								if (banners.size() > 0) {
									for (int i = 0; i < banners.size(); i++) {
										// Each banner's pic path is appended to the server base
										// address to form the image URL handed to setUrls.
										listurl.add("http://learn.example//" + banners.get(i).getPic());//二级路径
										}
									// count must be set before regerpoints runs, since it sizes
									// the dot row.
									count = banners.size();
									poster_pager_iamger.setVisibility(View.GONE);
									viewpager.setVisibility(View.VISIBLE);
									viewpager.setUrls(listurl);
									// 添加指示点,与viewpager同步（图片数变了就重建）
									if (!pointsCreated || points.size() != count) {
										regerpoints();
										pointsCreated = true;
									}
									 // A new page change listener and this fragment as click
									 // listener are attached on every load.
									 viewpager
									 .setOnPageChangeListener(new
									 PosterPageChange());
									 viewpager.setClickListener(FirstPageFragment.this);// 给viewpager设置监听事件
								}else{
									// With an empty banner list the static placeholder takes the
									// carousel's place.
									poster_pager_iamger.setVisibility(View.VISIBLE);
									poster_pager_iamger.setImageResource(R.drawable.no_news_phot);
									viewpager.setVisibility(View.GONE);
								}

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
	public void OnImageClick(int index) {
		viewpager.stopScroll();
		String url=banners.get(index).getUrl();
		String[] segments=url.replaceAll("\\\\", "/").split("/");
		String fileName="";
		if(segments.length>1){
			fileName=segments[segments.length-1];
		}
		if(fileName.equals("")||fileName==null){
			Toast.makeText(getActivity(), "新闻没有获取到连接", Toast.LENGTH_LONG).show();
		}else{
			System.out.println("fileName----------->"+fileName);
			String id;
			if(fileName.indexOf(".")!=-1){
				id=fileName.substring(0,fileName.indexOf("."));
			}else{
				id=fileName;
			}
			((Activity) mContext).getFragmentManager().beginTransaction()
			.add(R.id.fragmentlayout, new NewsFragment(mContext,id,url)).addToBackStack(null).commit();
		}
			
	}

	/**
	 * Replaces the dot row with count dots, each with 6-pixel side margins and 10-pixel top and
	 * bottom margins, and highlights the one at index % count. E.g. index 7 with 3 banners
	 * highlights dot 1. count must not be 0, since index % count would divide by zero; requestData
	 * calls this only when banners exist.
	 */
	private void regerpoints() {
		System.out.println("添加点的方法");
		// Old dots are removed first so a rebuild leaves exactly count dots.
		linearlayout.removeAllViews();
		this.points = new LinkedList<>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(6, 10, 6, 10);
		for (int i = 0; i < count; i++) {
			ImageView iview = new ImageView(mContext);
			if (i == index % count) {
				iview.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				iview.setBackgroundResource(R.drawable.feature_point);
			}
			iview.setLayoutParams(lp);
			points.add(iview);
			linearlayout.addView(iview);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Home data is requested again on every resume, so coming back to this page reloads
		// courses and banners.
		requestData();
		// Auto scrolling restarts here; OnImageClick stops it.
		viewpager.startScroll();
		Tank.Debug("resume");
	}

	/**
	 * endAppliction is called on the host MainActivity before the base onStart, and onPause calls
	 * isEndAppFalse, pairing the two around the time this page is in front.
	 */
	@Override
	public void onStart() {
		((MainActivity)getActivity()).endAppliction();
		super.onStart();
		Tank.Debug("start");
	}

	@Override
	public void onPause() {
		super.onPause();
		((MainActivity)getActivity()).isEndAppFalse();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Only page selection does work; scroll events are ignored.
	 */
	private class PosterPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Storing the page lets a later regerpoints highlight the same dot.
			index = position;
			// 按已建的点数取模：图片数刚变时点还没重建
			for (int i = 0; i < points.size(); i++) {
				points.get(i).setBackgroundResource(R.drawable.feature_point);
			}
			// The modulo maps any position onto the existing dots: position 5 with 3 dots
			// highlights dot 2.
			points.get(position % points.size()).setBackgroundResource(
					R.drawable.feature_point_cur);
		}
	}
}
