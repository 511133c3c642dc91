/*
 * Shows one news article in a web view beside a pull-to-refresh news list held in a right-hand
 * drawer. onCreateView starts two requests. requestData loads the article for id into the web view
 * and falls back to the url argument on failure, while requestDataList fills the drawer list one
 * page at a time. Tapping a list entry closes the drawer and shows that entry in the same web
 * view, updating the title and date. requestDataList and the pull handlers share currentPage and
 * pageCount to page through the list.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.NewsListAdapter;
import com.jalreto.elearning.model.News;
import com.jalreto.elearning.model.News2;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.ProgressWebView;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private DrawerLayout mDrawerLayout;
	private NewsListAdapter adapter;
	private PullToRefreshListView mListView;
	private Context mContext;
	private ProgressWebView mWebView;
	/**
	 * Backing list for the adapter; requestDataList clears or appends it in place, and the
	 * item-click listener reads it.
	 */
	private List<News> lists = new ArrayList<News>(); 
	private ImageView menuButton;
	private LinearLayout backButton;
	private TextView tv_date,tv_title;
	private RelativeLayout head;
	/**
	 * currentPage is the next page to fetch and is incremented after each successful list load;
	 * pageCount is the total the server reports.
	 */
	private int currentPage = 1,pageCount;				//刷新第几页
	private ElearningRequest mElearningRequest;
	private String defaulturl,id;
	public NewsFragment() {
	}
	/**
	 * Stores the values directly and also in the arguments; onCreate then reads them back from the
	 * arguments, overwriting these fields and replacing c with the attached activity.
	 */
	public NewsFragment(Context c,String id,String url){
		this.mContext = c;
		this.id = id;
		this.defaulturl = url;
		// 系统重建fragment时用无参构造，id和url从参数中取回
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("url", url);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Log.e("my","news fragment onCreate");
		mContext = getActivity();
		id = getArguments().getString("id");
		defaulturl = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment, container, false);
		head=(RelativeLayout) view.findViewById(R.id.head);
		mWebView = (ProgressWebView) view.findViewById(R.id.progress_webview);
		menuButton = (ImageView) view.findViewById(R.id.menu);
		backButton = (LinearLayout) view.findViewById(R.id.head_back);
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mListView.setOnRefreshListener(this);
		// The adapter receives the web view as well as the list.
		adapter = new NewsListAdapter(getActivity(), lists,mWebView);
		mListView.setAdapter(adapter);
		tv_title=(TextView) view.findViewById(R.id.title);
		tv_date=(TextView) view.findViewById(R.id.date);
		// Setting a listener makes the header clickable, so touches on it are consumed here even
		// though the handler does nothing.
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Loading the link in this view and returning true keeps navigation inside the web view
		// instead of handing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				view.loadUrl(url); 
				return true; 
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 getFragmentManager().popBackStack();
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
		});
		// Both requests start together and both are stored in mElearningRequest, so the field ends
		// up holding the list request.
		requestData(true);
		requestDataList(true);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).isEndAppFalse();
	}
	/**
	 * 获取点击新闻内容--第一次进来时调用
	 */
	private void requestData(final boolean isCleanList) {
		// Sends only the article id; the response's data object is parsed into a News2, which
		// fills the title, the date and the web view.
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		System.out.println("id---------:"+id);
		reParam.put("id",id);
		mElearningRequest = new ElearningRequest(getActivity(), "http://e.edu.example//frontHome/newsDetail.html"+reParam, param, true, new ElearningRequest.Listener() {
			@Override
			public void onSucceed(JSONObject data) {
				System.out.println("获取的数据时：："+"-----------------"+data);
				try {
					JSONObject jb=data.getJSONObject("data");
					News2 news =JSON.parseObject( jb.toString(), News2.class);	
					System.out.println("获取的数据gettype:"+news.getType());
					Tank.Debug("list size ="+lists.size());
					tv_title.setText(news.getTitle());
					tv_date.setText(news.getTime());
					adapter.stringClick(news.getTitle());
					mWebView.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					// Type "url" loads content as an address, "content" renders it as HTML with no
					// base URL, and any other type leaves the web view unchanged.
					if (news.getType().equals("url")) {
						mWebView.loadUrl(news.getContent());
					} else if(news.getType().equals("content")){
						mWebView.loadDataWithBaseURL(null, news.getContent(),"text/html","UTF-8","");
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
				// On failure the web view shows the url argument that was supplied when the
				// fragment was created.
				System.out.println("获取数据失败,直接显示传入的url "+defaulturl);
				mListView.onRefreshComplete();
					mWebView.loadUrl(defaulturl);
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
	
	/**
	 * 右侧新闻列表
	 */
	private void requestDataList(final boolean isCleanList) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		// Requests page currentPage; a pull-down resets it to 1 before calling here.
		reParam.put("page",currentPage);
		mElearningRequest = new ElearningRequest(getActivity(), "http://e.edu.example//frontHome/news.html"+reParam, param, true, new ElearningRequest.Listener() {
			@Override
			public void onSucceed(JSONObject data) {
				try {
					System.out.println("获取新闻的右侧列表是："+data.toString());
					JSONArray obj = data.getJSONArray("data");
					List<News> tmpList = JSON.parseArray(obj.toString(),News.class);
					pageCount=data.getInt("pageCount");
					Tank.Debug("pageCount="+pageCount);
					// The old entries are cleared only after data and pageCount have been read, so
					// a JSONException from either keeps the previous list.
					if(isCleanList){
						lists.clear();
					}
					mListView.onRefreshComplete();
					// Same paging rule as in getFindData: with pageCount 2, loading page 1 enables
					// pull-up and loading page 2 turns it off; a pageCount of 0 never enables it.
					mListView.setMode((pageCount==currentPage || pageCount==0) ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
					lists.addAll(tmpList);
					adapter.notifyDataSetChanged();
					currentPage++;

					// The listener is set again after every successful load, replacing the
					// previous one; it reads lists at click time, so it always sees the current
					// entries.
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Drops the pull-to-refresh header row so that position indexes lists.
							position -= 1;
							System.out.println("是否传入数据");
							adapter.stringClick(lists.get(position).getTitle());
								mDrawerLayout.closeDrawers();
								mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
								Log.e("my","URL==="+lists.get(position).getUrl());
								Log.e("my","Content==="+lists.get(position).getContent());
								// Empty or null content means the entry is shown by loading its
								// url; otherwise the content is rendered as HTML.
								if (TextUtils.isEmpty(lists.get(position).getContent())) {
									mWebView.loadUrl(lists.get(position).getUrl());
									System.out.println("点击获取的url是："+lists.get(position).getUrl());
								} else {
									mWebView.loadDataWithBaseURL(null, lists.get(position).getContent(),"text/html","UTF-8","");
								}
								tv_title.setText(lists.get(position).getTitle());
								// The entry's news time is formatted as year-month-day for the
								// date label.
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
								String time = df.format(lists.get(position).getNewsTime());
								tv_date.setText(time);
						}
					});


				}catch (JSONException e) {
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
				// Stops the refreshing state; the loaded pages and the list stay as they were.
				mListView.onRefreshComplete();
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
		Tank.Debug("news fragment onPause");
	}
	
	@Override
	public void onDestroy() {
		Log.e("my1", "------news-------");
		super.onDestroy();
		// Destruction calls endAppliction on the host, which must be a MainActivity for the cast.
		Tank.Debug("news fragment onDestroy");
		((MainActivity)mContext).endAppliction();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Starts again from page 1 and replaces the list.
		currentPage=1;
		requestDataList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// currentPage is already the next page, so more remain while it is at most pageCount.
		// Example: with pageCount 3 and page 2 loaded, currentPage is 3, so one more load runs.
		if(pageCount>=currentPage){
			requestDataList(false);
		}
	}
}
