/*
 * Shows a single exam result. The score passed in the arguments goes into the title, and a request
 * keyed by the passed id returns a relative page URL, which is loaded into a WebView after the
 * stored cookie is attached. Every onStart repeats that request, and so does every
 * "com.elearning.com" broadcast received while the fragment is resumed. The back key steps through
 * the WebView's history first, and the header button pops this fragment off the back stack.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.Html5VideoWebView;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChekcoutItem extends Fragment {
	private Context myContext;
	private ElearningRequest mElearningRequest;
	private Html5VideoWebView pwebView;
	private FrameLayout mContentView, mCustomViewContainer;
	private String itemid;
	private LinearLayout ll_back;
	private TextView tv_title;
	/**
	 * The init call in onCreate has to run before getData reads the cookie from this object.
	 */
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext=getActivity();
		mSp.init(myContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The arguments must be set by whoever creates the fragment (MyCheckoutFragment sets both
	    // keys); without them this line fails.
	    itemid =this.getArguments().getString("itemid");
	    String userName =this.getArguments().getString("userName");
		View view = inflater.inflate(
				R.layout.my_chekcout_item_webview, container, false);
		mContentView = (FrameLayout) view
				.findViewById(R.id.my_checkout_content);
		mCustomViewContainer = (FrameLayout) view
				.findViewById(R.id.my_checkout_custom_content);
		
		ll_back = (LinearLayout) view.findViewById(R.id.head_back);
		tv_title = (TextView) view.findViewById(R.id.head_title);
		tv_title.setVisibility(View.VISIBLE);
		// userName carries the score value; for example, "85" gives a title ending in "85分".
		tv_title.setText("试卷得分： "+userName+"分");
		ll_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This works because the transaction that opened this fragment was added to the
				// back stack.
				getFragmentManager().popBackStack();
			}
		});
		pwebView = (Html5VideoWebView) view.findViewById(R.id.webview);
		pwebView.getSettings().setJavaScriptEnabled(true);
		pwebView.initFullView(mContentView, mCustomViewContainer);
		pwebView.initSetting();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Requests the result again on every start, including when the fragment is shown again.
		getData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView along with the fragment, then removes the receiver registered in
		// onResume.
		pwebView.onPause();
		myContext.unregisterReceiver(myReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 IntentFilter filter=new IntentFilter();
         filter.addAction("com.elearning.com");
		// The cast below requires MainActivity as the host activity.
		myContext.registerReceiver(myReceiver, filter);
		((MainActivity) myContext).isEndAppFalse();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pwebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps navigation inside the
				// WebView instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		pwebView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					// Back is consumed while there is history to go back to; returning false
					// otherwise lets the event propagate to the normal back handling.
					if (pwebView.canGoBack()) {
						pwebView.goBack();
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});
	}
	
	// 访问网络请求,得到得分
	private void getData(){
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		// The id from the tapped row selects which result page the server returns.
		reParam.put("releaseTestStId",itemid);
		mElearningRequest = new ElearningRequest(myContext, "http://learning.example//onlinExam/myexecute.html"+reParam,
				param,true, new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject data) {
						try {
							String url = data.getJSONObject("data").getString("url");
							// The server's url value is relative and is appended to the fixed
							// base.
							String path= "http://learning.example//"+ url;
							 // createInstance must come before CookieSyncManager.getInstance,
							 // which throws otherwise. The cookie is set for the exact page URL
							 // before loadUrl, so the WebView's request carries it.
							 CookieSyncManager.createInstance(myContext);
						     CookieManager cookieManager = CookieManager.getInstance();
						     cookieManager.setAcceptCookie(true); 
						     cookieManager.setCookie(path, mSp.getS("cookie"));
						     CookieSyncManager.getInstance().sync();
						     //////////加载路径/////////
							pwebView.loadUrl(path);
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
					public boolean onCanceled() {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}
				});
		mElearningRequest.execute();
	}
	
	//广播接受者，通知数据更改
	private BroadcastReceiver myReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg=intent.getAction();
			if(msg.equals("com.elearning.com")){
				// Calls onStart, which repeats the request and reloads the WebView.
				MyChekcoutItem.this.onStart();
			}
		}
	};
	
}
