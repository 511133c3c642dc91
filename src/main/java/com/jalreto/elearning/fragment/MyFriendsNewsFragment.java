/*
 * Shows the chat history with one friend, passed in as id and name arguments, and sends new
 * messages to them. History arrives in pages; getData merges each page into the shared list,
 * putting older pages in front. It also stores the user info and friend id from each response in
 * the adapter. The pull directions work the other way round from the grids: pulling down fetches
 * older history at the top, while pulling up reloads page 1 and scrolls to the newest message. A
 * successful send reloads page 1 the same way.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyFriendsNewsAdapter;
import com.jalreto.elearning.model.MyFriends;
import com.jalreto.elearning.model.UserInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ElearningRequest.Listener;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsNewsFragment extends Fragment implements OnClickListener, OnRefreshListener2<ListView>
{
	private ElearningRequest mElearningRequest;
	private UserInfo userInfo;
	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private int pageCount;
	/**
	 * Friend id as returned by the last history response; sendMsg uses this rather than the id
	 * argument, and it is null until a history load has succeeded.
	 */
	private String friendID;
	/**
	 * Friend id from the fragment arguments, sent with every history request.
	 */
	private String id;
	private String name;
	private List<MyFriends> list = new ArrayList<MyFriends>();
	private MyFriendsNewsAdapter adapter;
	/**
	 * Next history page to fetch; each successful load moves it one page further back into older
	 * messages.
	 */
	private int currentPage = 1;
	private EditText content;
	private TextView tv_ok;
	// 返回按钮
	private Button ll_back;
	private TextView friend_name;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.my_friends_news_fragment, container, false);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.my_friends_news_list);
		tv_ok = (TextView) view.findViewById(R.id.my_friends_news_ok);
		ll_back = (Button) view.findViewById(R.id.myfridend_coallbck);
		content = (EditText) view.findViewById(R.id.my_friends_news_edit);
		// 动态设置文本框的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Two thirds of the screen width, with the integer division done first: a 1080-pixel
		// screen gives 360 * 2 = 720. The height is a fixed 60 pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 3 * 2, 60);
		content.setLayoutParams(layoutParams);
		friend_name = (TextView) view.findViewById(R.id.myfridend_name);

		tv_ok.setOnClickListener(this);
		ll_back.setOnClickListener(this);

		// getArguments must be non-null and carry these keys, as MyFriendsFragment supplies them;
		// without arguments this line throws NullPointerException.
		id = getArguments().getString("id");
		name = getArguments().getString("name");
		friend_name.setText(name);

		mListView = mPullRefreshListView.getRefreshableView();
		// 下拉刷新
		mPullRefreshListView.setOnRefreshListener(this);
		return view;
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver()
	{
		// 重写onReceive方法
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.elearning.com"))
			{
				onStart();
			}
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		currentPage = 1;
		// An empty UserInfo and friend id fill the adapter until the first response provides the
		// real ones through setUserInfo and setFriendID.
		adapter = new MyFriendsNewsAdapter(mContext, list, new UserInfo(), "");
		mListView.setAdapter(adapter);
		// Clears the list and scrolls to the newest message once page 1 arrives.
		getData(true, true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mContext.unregisterReceiver(myReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elearning.com");
		// Registered on resume and removed in onPause, so broadcasts arrive only while the chat is
		// resumed; the next call again requires the host to be a MainActivity.
		mContext.registerReceiver(myReceiver, intentFilter);
		((MainActivity) mContext).isEndAppFalse();
	}

	/**
	 * isCleanList replaces the list instead of merging into it; lastLine scrolls to the last row
	 * after the update.
	 */
	private void getData(final boolean isCleanList, final boolean lastLine)
	{
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("pageNum", currentPage);
		reParam.put("friendId", id);
		mElearningRequest = new ElearningRequest(mContext, "http://school.example//frontUserCenter/historyList.html" + reParam, param, true,
				new Listener()
				{

					@Override
					public void onSucceed(JSONObject data)
					{
						try
						{

							JSONObject obj = data.getJSONObject("data");
							List<MyFriends> datalist = JSON.parseArray(obj.getJSONArray("list").toString(), MyFriends.class);
							userInfo = JSON.parseObject(data.getJSONObject("user").toString(), UserInfo.class);
							friendID = obj.getString("friendId");
							// pageCount is read from the top level of the response, while the
							// message list and friendId sit inside data.
							pageCount = data.getInt("pageCount");
							mPullRefreshListView.onRefreshComplete();
							// This runs before currentPage++. Once the oldest page is loaded, only
							// pull-up (the reload) remains: with pageCount 2, both pulls work
							// after page 1, but only pull-from-end after page 2.
							mPullRefreshListView.setMode(pageCount == currentPage ? Mode.PULL_FROM_END : Mode.BOTH);
							if (isCleanList)
							{
								list.clear();
							}
							if (list.size() == 0)
							{
								list.addAll(datalist);
							}
							else
							{
								// 新加载的是更早的消息，放在已有消息前面
								List<MyFriends> oldlist = new ArrayList<MyFriends>();
								// For example, if the list shows [c, d] and page 2 returns [a, b],
								// the result is [a, b, c, d].
								oldlist.addAll(list);
								list.clear();
								list.addAll(datalist);
								list.addAll(oldlist);
							}
							adapter.setUserInfo(userInfo);
							adapter.setFriendID(friendID);
							adapter.notifyDataSetChanged();
							if (lastLine)
							{
								// Scrolling to size - 1 shows the newest message; older-page loads
								// pass false and leave the scroll position to the list.
								mListView.setSelection(list.size() - 1);
							}
							currentPage++;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onDrawble(Bitmap bd)
					{

					}

					@Override
					public boolean onCanceled()
					{
						return false;
					}

					@Override
					public boolean onFailed(JSONObject errorData)
					{
						return false;
					}

					@Override
					public boolean onLicenseExpired()
					{
						return false;
					}

					@Override
					public boolean onNoNetworkException()
					{
						return false;
					}
				});
		mElearningRequest.execute();
	}

	private void sendMsg()
	{
		String msg = content.getText().toString().trim();
		// Trimmed text that is empty, including whitespace only, puts an error on the field and
		// sends nothing.
		if (TextUtils.isEmpty(msg))
		{
			content.requestFocus();
			content.setError("发送内容不能为空");
		}
		else
		{

			JSONObject param = new JSONObject();
			RequestParam reParam = new RequestParam();
			// Takes friendID from the last history response rather than the id argument.
			reParam.put("friendId", friendID);
			reParam.put("content", msg);
			mElearningRequest = new ElearningRequest(mContext, "http://school.example//frontUserCenter/sendMsg.html" + reParam, param, true,
					new Listener()
					{

						@Override
						public void onSucceed(JSONObject data)
						{
							// On success the field is cleared and page 1 is reloaded, which
							// replaces the list and scrolls to the new message at the end.
							content.setText("");
							currentPage = 1;
							getData(true, true);
						}

						@Override
						public void onDrawble(Bitmap bd)
						{

						}

						@Override
						public boolean onCanceled()
						{
							return false;
						}

						@Override
						public boolean onFailed(JSONObject errorData)
						{
							return false;
						}

						@Override
						public boolean onLicenseExpired()
						{
							return false;
						}

						@Override
						public boolean onNoNetworkException()
						{
							return false;
						}
					});
			mElearningRequest.execute();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.my_friends_news_ok:
			sendMsg();
			break;
		case R.id.myfridend_coallbck:
			// Returns to the friends grid, which was kept on the back stack when this fragment was
			// opened.
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-down fetches the next older page and prepends it, but only while pages remain: with
		// pageCount 3 and currentPage 4, nothing is requested.
		if (currentPage <= pageCount)
		{
			getData(false, false);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-up discards the merged history and restarts from page 1, scrolling to the bottom.
		currentPage = 1;
		getData(true, true);
	}
}
