/*
 * Runs a timed online exam inside a WebView. getData asks the server for the exam page and its
 * timing, copies the stored session cookie into the WebView, loads the page and starts one Counter
 * for the remaining time. The page submits through its _postExam script and reports the outcome by
 * calling tlsj.getInfo, which stores the result and posts to the handler for the toasts and
 * back-stack pop. Two receivers, registered in onResume and unregistered in onPause, react to
 * reload and automatic hand-in broadcasts. When "noticeSet" is 1, handing in is refused while
 * Assignment is at most 1800.
 */
package com.jalreto.elearning.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.Counter;
import com.jalreto.elearning.util.Html5VideoWebView;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProficiencyTestFragment extends Fragment implements
		View.OnClickListener {
	private Html5VideoWebView webView;
	private FrameLayout mContentView, mCustomViewContainer;
	private Button ll_back, tv_ok;
	/**
	 * Static and public; onClick compares it with 1800, a limit the toast describes as 30 minutes.
	 * Nothing in this class changes it.
	 */
	public static int Assignment = 1;
	private TextView tv_title;
	private Context mContext;
	private ElearningRequest mElearningRequest;
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	private Counter counter;
	/**
	 * Written by the page callback and read by the handler when it processes the posted message.
	 */
	private boolean result;
	private String id;
	/**
	 * Makes sure a second successful result does not pop a further fragment off the back stack.
	 */
	private boolean closeFragment;
	/**
	 * Stays -1 until the server replies, and 1 copies "noticeSet" and turns on the early hand-in
	 * block. Once a hand-in is allowed it is set to 0, so the block is not checked again.
	 */
	private int assignmentTime = -1;
	private int interimTime = -1;
	/**
	 * Set by the "com.elearning.ass" broadcast so that the next successful result is announced as
	 * an automatic hand-in, and cleared by the lifecycle methods and by a manual submit.
	 */
	public boolean AssignmentFlag=false;

	/**
	 * getInfo is called by WebView off the main thread, so it only records the result and posts
	 * here, where toasts and fragment changes are made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the toast depends on AssignmentFlag, giving "exam over, handed in
			// automatically" when it is true and "submitted" otherwise. On failure the counter is
			// cancelled.
			if (result) {
				System.out.println("AssignmentFlag:"+AssignmentFlag);
				if (AssignmentFlag) {
					Toast.makeText(mContext, "考试结束，已自动交卷!", Toast.LENGTH_LONG)
							.show();
					AssignmentFlag=false;
				} else {
					Toast.makeText(mContext, "试卷提交成功！", Toast.LENGTH_LONG).show();
					AssignmentFlag=false;
				}
				if (!closeFragment) {
					getFragmentManager().popBackStack();
					closeFragment = true;
				}
			} else {
				Toast.makeText(mContext, "试卷提交失败！", Toast.LENGTH_LONG).show();
				counter.cancel();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mSp.init(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.proficiency_test_fragment,
				container, false);
		webView = (Html5VideoWebView) view
				.findViewById(R.id.proficiency_test_webview);
		mContentView = (FrameLayout) view
				.findViewById(R.id.proficiency_test_content);
		mCustomViewContainer = (FrameLayout) view
				.findViewById(R.id.proficiency_test_fullscreen_custom_content);
		ll_back = (Button) view.findViewById(R.id.proficeiency_no);
		tv_title = (TextView) view.findViewById(R.id.proficeiency_titles);
		tv_ok = (Button) view.findViewById(R.id.proficeiency_ok);
		// The page view and full-screen container are handed over before the settings are applied.
		webView.initFullView(mContentView, mCustomViewContainer);
		webView.initSetting();
		class JsObject {
			@JavascriptInterface
			public void getInfo(boolean _result) { // 声明指定在JS中运行的方法
				Log.e("my", "===========JS回调============" + _result);
				result = _result;
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		}

		// 将对象绑定在JS tlsj名称上以在JS中调用
		webView.addJavascriptInterface(new JsObject(), "tlsj");
		// The fragment needs an "id" argument, which is sent as releaseTestId.
		id = getArguments().getString("id");
		Log.e("my", "ID:" + id);
		tv_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_ok.setText("提交试卷");
		tv_ok.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.AssignmentFlag=false;
		// Every start, including one triggered by the broadcast, fetches the exam again and
		// reloads the page, but the Counter is created only once.
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.AssignmentFlag=false;
		// 与onPause中的注销成对；广播里手动调用的onStart不再重复注册
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com");
		mContext.registerReceiver(myReceiver, filter);
		
		IntentFilter assfilter = new IntentFilter();
		assfilter.addAction("com.elearning.ass");
		mContext.registerReceiver(myAssReceiver, assfilter);
		((MainActivity) mContext).isEndAppFalse();
	}

	public void getData() {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		// The parameters are appended to the URL through RequestParam's string form, while the
		// JSON body stays empty.
		reParam.put("releaseTestId", id);
		mElearningRequest = new ElearningRequest(mContext,
				"http://learn.example//onlinExam/execute.html" + reParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							JSONObject obj = data.getJSONObject("data");
							String url = obj.getString("url");
							// A "noticeSet" of 1 also tells the activity that an exam is running.
							assignmentTime = obj.getInt("noticeSet");
							if (assignmentTime == 1) {
								((MainActivity) mContext).endExam();
							}
							CookieSyncManager.createInstance(mContext);
							CookieManager cookieManager = CookieManager
									.getInstance();
							cookieManager.setAcceptCookie(true);
							// The stored login cookie is set for the page address and synced
							// before loading, so the page opens in the same session.
							cookieManager.setCookie(
									"http://learn.example//" + url,
									mSp.getS("cookie"));
							CookieSyncManager.getInstance().sync();
							webView.loadUrl("http://learn.example//" + url);
							Log.e("my1", "http://learn.example//" + url);
							long nowTime = obj.getLong("nowTime");
							long endTime = obj.getLong("endTime");
							if (counter == null) {
								// The remaining time is the server's endTime minus nowTime, ticked
								// every 1000; for example, 4,600,000 minus 1,000,000 gives
								// 3,600,000.
								counter = new Counter(endTime - nowTime, 1000,
										tv_title, webView, mContext);
								counter.start();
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
	public void onPause() {
		super.onPause();
		AssignmentFlag=false;
		if (myReceiver != null) {
			// 注销广播
			mContext.unregisterReceiver(myReceiver);
		}
		if (myAssReceiver != null) {
			// 注销广播
			mContext.unregisterReceiver(myAssReceiver);
		}
		// Pauses the page and tells the activity that the exam view is no longer in front.
		webView.onPause();
		((MainActivity) mContext).endExamFalse();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loading is stopped before destroy so no further page events arrive.
		webView.stopLoading();
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.proficeiency_no:// 返回
			// The back button uses the same 1800 gate, but asks for confirmation before
			// submitting.
			if (assignmentTime == 1) {
				if (Assignment <= 1800) {
					Toast.makeText(mContext, "考试开始后30分钟内禁止交卷",
							Toast.LENGTH_LONG).show();
				} else {
					assignmentTime = 0;
					backDialog();
				}
			} else {
				backDialog();
			}
			break;
		case R.id.proficeiency_ok:// 提交试卷
			// A manual submit clears the flag so that the result toast reads as a normal
			// submission.
			AssignmentFlag=false;
			if (assignmentTime == 1) {
				if (Assignment <= 1800) {
					Toast.makeText(mContext, "考试开始后30分钟内禁止交卷",
							Toast.LENGTH_LONG).show();
				} else {
					assignmentTime = 0;
					// Calls the page's _postExam, whose outcome comes back through getInfo.
					webView.loadUrl("javascript:_postExam()");
				}
			}else{
				webView.loadUrl("javascript:_postExam()");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 确认是否提交试卷
	 */
	private void backDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("是否提交试卷");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				webView.loadUrl("javascript:_postExam()");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elearning.com")) {
				// Calling onStart directly clears AssignmentFlag and fetches and reloads the exam.
				onStart();
			}
		}
	};
	private BroadcastReceiver myAssReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elearning.ass")) {
				AssignmentFlag=true;
			}
		}
	};
}
