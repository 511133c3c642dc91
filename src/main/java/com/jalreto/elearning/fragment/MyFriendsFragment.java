/*
 * Lists the user's friends in a pull-to-refresh grid, paged from the server. It also offers an
 * edit mode that the adapter uses for deleting, and tapping a friend opens the conversation with
 * them. The fragment itself is the grid's item listener and refresh listener. Both refresh
 * directions and onStart go through getData, which fills the shared list and advances currentPage
 * the same way as the course list. Two buttons swap visibility to enter and leave the adapter's
 * delete mode, and a com.elearning.com broadcast received between onResume and onPause reruns
 * onStart for a fresh first page.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyFriendsAdapter;
import com.jalreto.elearning.model.MyFriends;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ElearningRequest.Listener;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsFragment extends Fragment implements OnItemClickListener, OnRefreshListener2<GridView>
{
	private ElearningRequest mElearningRequest;
	private Context mContext;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private int currentPage = 1;
	/**
	 * Page total from the last non-empty response; until one arrives it stays zero, which blocks
	 * pull-up loading.
	 */
	private int pageCount;
	private List<MyFriends> list = new ArrayList<MyFriends>();
	private MyFriendsAdapter adapter;
	private Button btn_isok;
	private Button my_fridens_bianji;
	private ImageView iv_no;
    /**
     * Set only through the second constructor; it is null when the fragment is built with the
     * empty one.
     */
    public HomePageFragment homeFragment = null;
	
	
	public MyFriendsFragment(){
	}

	public MyFriendsFragment(HomePageFragment hpf){
		this.homeFragment = hpf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.my_friends_fragment, container, false);
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.my_friends_gridview);
		iv_no = (ImageView) view.findViewById(R.id.my_friends_no);
		btn_isok = (Button) view.findViewById(R.id.my_fridens_isok);
		my_fridens_bianji = (Button) view.findViewById(R.id.my_fridens_bianji);
		// Item clicks and the adapter go on the inner GridView that the pull-to-refresh wrapper
		// holds.
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		// 下拉刷新
		mPullRefreshGridView.setOnRefreshListener(this);
		btn_isok.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Leaves delete mode; the adapter it calls is created in onStart.
				adapter.clickDelete(false);
				btn_isok.setVisibility(View.GONE);
				my_fridens_bianji.setVisibility(View.VISIBLE);
			}
		});
		my_fridens_bianji.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The confirm button's visibility is the only record of the mode. If it is hidden,
				// the user is not editing, so this press enters delete mode and swaps the buttons;
				// otherwise the press leaves delete mode.
				if (btn_isok.getVisibility() == View.INVISIBLE || btn_isok.getVisibility() == View.GONE)
				{
					adapter.clickDelete(true);
					my_fridens_bianji.setVisibility(View.GONE);
					btn_isok.setVisibility(View.VISIBLE);
				}
				else
				{
					adapter.clickDelete(false);
					my_fridens_bianji.setVisibility(View.VISIBLE);
					btn_isok.setVisibility(View.GONE);
				}

			}
		});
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
		adapter = new MyFriendsAdapter(mContext, list);
		mGridView.setAdapter(adapter);
		getData(1, true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Hides the confirm button when the fragment pauses; onStart then builds a new adapter.
		btn_isok.setVisibility(View.GONE);
		mContext.unregisterReceiver(myReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elearning.com");
		mContext.registerReceiver(myReceiver, intentFilter);
		((MainActivity) mContext).endAppliction();
	}

	private void getData(int page, final boolean isCleanData)
	{
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		// The request sends currentPage, not the page argument; every caller passes a value equal
		// to currentPage, so the two agree.
		reParam.put("pageNum", currentPage);
		mElearningRequest = new ElearningRequest(mContext, "http://school.example//frontUserCenter/friendList.html" + reParam, param, true, new Listener()
		{

			@Override
			public void onSucceed(JSONObject data)
			{
				try
				{
					// A missing data key throws JSONException, which is caught and printed below.
					if (data.getJSONArray("data").length() != 0 && data.getJSONArray("data") != null)
					{
						iv_no.setVisibility(View.GONE);
						mPullRefreshGridView.setVisibility(View.VISIBLE);
						JSONArray obj = data.getJSONArray("data");
						List<MyFriends> datalist = JSON.parseArray(obj.toString(), MyFriends.class);
						pageCount = data.getInt("pageCount");
						// This runs before currentPage++, so it compares the page just loaded.
						// With pageCount 2, the first page allows both pulls and the second allows
						// only pull-down.
						mPullRefreshGridView
								.setMode(currentPage == pageCount || pageCount == 0 ? Mode.PULL_FROM_START
										: Mode.BOTH);
						if (isCleanData)
						{
							list.clear();
						}
						list.addAll(datalist);
						adapter.notifyDataSetChanged();
						mPullRefreshGridView.onRefreshComplete();
						// After page 1 this becomes 2, the page the next pull-up will request.
						currentPage++;
					}
					else{
						// An empty reload drops the old rows and shows the image under the emptied grid,
						// which stays visible so it can be pulled again; an empty later page keeps the rows.
						if (isCleanData) {
							list.clear();
							adapter.notifyDataSetChanged();
							iv_no.setBackgroundResource(R.drawable.no_friends);
							iv_no.setVisibility(View.VISIBLE);
						}
						mPullRefreshGridView.setVisibility(View.VISIBLE);
						mPullRefreshGridView.onRefreshComplete();
					}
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
				mPullRefreshGridView.onRefreshComplete();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//点击清除消息数量;
		HomePageFragment.friendnum.setText("");
		HomePageFragment.friendnum.setVisibility(View.GONE);
		Bundle bundle = new Bundle();
		// The conversation fragment reads these two argument keys in its onCreateView, so the keys
		// must match there.
		bundle.putString("id", list.get(position).getFriendid());
		bundle.putString("name", list.get(position).getFriendName());
		MyFriendsNewsFragment mfnf = new MyFriendsNewsFragment();
		mfnf.setArguments(bundle);
		// Replaces the right-hand pane and keeps this list on the back stack, so the chat's back
		// button can return here with popBackStack.
		getFragmentManager().beginTransaction().replace(R.id.right_framelayout, mfnf).addToBackStack(null).commit();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
	{
		currentPage = 1;
		getData(currentPage, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
	{
		// Loads more only while pages remain: with pageCount 2, currentPage is 3 after the last
		// page, and no further requests are made.
		if (currentPage <= pageCount)
		{
			getData(currentPage, false);
		}
	}
}
