/*
 * Lets the user browse students by group and then by class, in a pull-to-refresh grid. onStart
 * registers a receiver, attaches adapters to lists this fragment owns, and calls getData(null) to
 * load the group menu, an initial student list and the class names. Tapping a group calls getData
 * again with that group's id. Tapping a class calls getStudentList for page 1, and pulling down
 * reloads it or pulling up appends the next page. The lists are changed in place rather than
 * reassigned, so adapters built once in onStart see each change after notifyDataSetChanged. name,
 * currentPage and pageCount are shared between the response handlers and the pull handlers.
 */
package com.jalreto.elearning.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.EliteTeacherAdapter;
import com.jalreto.elearning.adapter.TalentPoolAdapter;
import com.jalreto.elearning.model.GroupClass;
import com.jalreto.elearning.model.TalentPool;
import com.jalreto.elearning.model.TalentPoolMenuInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.view.SearchPopupWindwo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalentPoolFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {
	private Context mContext;
	private EliteTeacherAdapter groupAdapter;
	private EliteTeacherAdapter childAdapter;
	private GridView gv_group, gv_child;
	private LinearLayout ll_search;
	private ImageView iv_search;
	private EditText et_search;
	private PullToRefreshGridView mPullToRefreshGridView;
	private ElearningRequest mElearningRequest;
	private SearchPopupWindwo pop;
	private TalentPoolAdapter adapter;
	/**
	 * Computed in onCreateView and used as the column width of both the group and the class grids.
	 */
	private int itemWidth;// item宽度
	/**
	 * menuList and groupdatalist receive the same parsed menu; groupdatalist supplies ids for
	 * group taps.
	 */
	private List<TalentPoolMenuInfo> menuList = new ArrayList<TalentPoolMenuInfo>();
	private List<GroupClass> grouplist = new ArrayList<GroupClass>();
	private List<TalentPool> contentList = new ArrayList<TalentPool>();
	private List<TalentPoolMenuInfo> groupdatalist = new ArrayList<>();// 分组数据
	/**
	 * Handed to the adapters in onStart, so these lists must be cleared and refilled, never
	 * replaced.
	 */
	private List<String> groupnamelist = new ArrayList<>();// 分组名数据
	private List<String> childdatalist = new ArrayList<>(); // 子类数据
	/**
	 * Both come from the last class-page response; after a group load they are reset to 0 so
	 * pull-up does nothing.
	 */
	private int currentPage;
	private int pageCount;
	/**
	 * The class the pull handlers reload or page; it is also sent as the "id" of the student-list
	 * request.
	 */
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		((MainActivity) mContext).endAppliction();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.talent_pool_fragment, container,
				false);
		gv_group = (GridView) view.findViewById(R.id.talen_pool_gridview_group);
		gv_child = (GridView) view.findViewById(R.id.talen_pool_gridview_child);
		mPullToRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.talen_pool_list);
		ll_search = (LinearLayout) view.findViewById(R.id.head_top_ll_search);
		iv_search = (ImageView) view.findViewById(R.id.head_top_search);
		et_search = (EditText) view.findViewById(R.id.head_top_edit);
		ll_search.setVisibility(View.VISIBLE);
		et_search.setHint("请输入课程名");
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is created on each tap, anchored to the search bar and given the
				// trimmed text.
				pop = new SearchPopupWindwo(getActivity(), ll_search);
				pop.search(et_search.getText().toString().trim());
			}
		});
		int screenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
		int screenHeight = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight(); // 屏幕高（像素，如：800p）
		// Always a sixth of the longer side: 480x800 portrait gives 800/6 = 133, and 800x480
		// landscape also gives 133 (integer division).
		if (screenHeight < screenWidth) {
			itemWidth = screenWidth / 6;
		} else {
			itemWidth = screenHeight / 6;
		}
		gv_group.setOnItemClickListener(this);
		gv_child.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com.back");
		// Registered here and unregistered in onStop; the two must stay paired, because
		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
		mContext.registerReceiver(myReceiver, filter);
		// Adapters are rebuilt on each start over the same lists, so earlier contents show until
		// the reload arrives.
		adapter = new TalentPoolAdapter(mContext, contentList);
		mPullToRefreshGridView.setAdapter(adapter);
		mPullToRefreshGridView.setOnRefreshListener(this);

		groupAdapter = new EliteTeacherAdapter(mContext, groupnamelist, true);
		gv_group.setAdapter(groupAdapter);

		childAdapter = new EliteTeacherAdapter(mContext, childdatalist);
		gv_child.setAdapter(childAdapter);

		// A null id sends no "id" parameter, so the server picks the default group.
		getData(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).endAppliction();
	}

	@Override
	public void onPause() {
		super.onPause();
		((MainActivity) mContext).isEndAppFalse();
	}

	@Override
	public void onStop() {
		super.onStop();
		mContext.unregisterReceiver(myReceiver);
	}

	// 分组请求
	private void getData(String id) {
		JSONObject obj = new JSONObject();
		RequestParam requestParam = new RequestParam();
		// isEmpty covers both null and "".
		if (!TextUtils.isEmpty(id)) {
			requestParam.put("id", id);
		}
		mElearningRequest = new ElearningRequest(mContext, "http://school.example//frontElite/loadData.html"
				+ requestParam, obj, true, new ElearningRequest.Listener() {

			@Override
			public boolean onCanceled() {
				return false;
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
				// On failure only the refresh spinner stops; the lists keep their previous data.
				mPullToRefreshGridView.onRefreshComplete();
				return false;
			}

			@Override
			public void onSucceed(JSONObject data) {
				try {
					JSONObject info = data.getJSONObject("data");
					JSONArray menu = info.getJSONArray("menu");
					JSONArray content = info.getJSONArray("student");
					// emptyId decides the shape of "classNames": false means a flat array of
					// names, true means an object keyed by group name.
					boolean emptyId = info.getBoolean("emptyId");

					List<TalentPool> datalist = new ArrayList<TalentPool>();
					datalist = JSON.parseArray(content.toString(),
							TalentPool.class);
					// Refilled in place so the adapter built in onStart keeps pointing at the same
					// list.
					contentList.clear();
					contentList.addAll(datalist);
					adapter.notifyDataSetChanged();

					// 分组菜单
					List<TalentPoolMenuInfo> menugroup = new ArrayList<>();
					menugroup = JSON.parseArray(menu.toString(),
							TalentPoolMenuInfo.class);
					menuList.clear();
					menuList.addAll(menugroup);

					groupdatalist.clear();
					groupdatalist.addAll(menugroup);

					// With no groups, num is 0 and the grid gets zero width and zero columns.
					int num = groupdatalist.size();
					// The width is sized so every item fits in one row with numColumns equal to
					// the count. With itemWidth 133 and 4 groups: (133 + 10) * 4 = 572px. The extra 10
					// per column matches the child row's horizontal spacing.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((itemWidth + 10) * num,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					gv_group.setLayoutParams(params);
					gv_group.setColumnWidth(itemWidth);
					gv_group.setHorizontalSpacing(0);
					gv_group.setStretchMode(GridView.NO_STRETCH);
					gv_group.setNumColumns(num);

					groupnamelist.clear();
					if (groupdatalist.size() != 0) {
						for (TalentPoolMenuInfo talentPoolMenuInfo : groupdatalist) {
							groupnamelist.add(talentPoolMenuInfo.getName());
						}
					}
					groupAdapter.notifyDataSetChanged();

					// 子类名字的数据
					JSONObject firstMenu = menu.getJSONObject(0);
					String gname = firstMenu.getString("name");
					if (!emptyId) {
						JSONArray classNamess = info.getJSONArray("classNames");
						childdatalist.clear();
						for (int i = 0; i < classNamess.length(); i++) {
							childdatalist.add(classNamess.getString(i));
						}
					} else {
						JSONObject classNames = info.getJSONObject("classNames");
						// In this case the class names shown are those listed under the first
						// group's name.
						JSONArray classname = classNames.getJSONArray(gname);
						childdatalist.clear();
						for (int i = 0; i < classname.length(); i++) {
							childdatalist.add(classname.getString(i));
						}
					}

					// name defaults to the first class, which the pull handlers use. An empty name
					// makes pull-down only end the refresh.
					if (childdatalist.size() != 0) {
						name = childdatalist.get(0);
					} else {
						name = "";
					}
					// The students shown came with the group, not as a class page: pull-up waits
					// for a class tap or a pull-down, as on the first load.
					currentPage = 0;
					pageCount = 0;
					mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

					int numc = childdatalist.size();
					LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams((itemWidth + 10) * numc,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					gv_child.setLayoutParams(paramss);
					gv_child.setColumnWidth(itemWidth);
					// This 10px spacing is what the extra 10 in each width accounts for; with 3
					// classes and itemWidth 133 the row is (133 + 10) * 3 = 429px.
					gv_child.setHorizontalSpacing(10);
					gv_child.setStretchMode(GridView.NO_STRETCH);
					gv_child.setNumColumns(numc);
					childAdapter.notifyDataSetChanged();

					grouplist.clear();
					Log.e("my", menuList.size() + "-----------");
					mPullToRefreshGridView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onDrawble(Bitmap bd) {
			}
		});
		mElearningRequest.execute();
	}

	// 二级分组信息
	private void getStudentList(String id, int page, boolean isCleanList) {
		JSONObject obj = new JSONObject();
		RequestParam requestParam = new RequestParam();
		requestParam.put("id", id);
		requestParam.put("page", page);
		mElearningRequest = new ElearningRequest(mContext, "http://school.example//frontElite/loadStudent.html"
				+ requestParam, obj, true, new ElearningRequest.Listener() {

			@Override
			public boolean onCanceled() {
				return false;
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
				mPullToRefreshGridView.onRefreshComplete();
				return false;
			}

			@Override
			public void onSucceed(JSONObject data) {
				try {
					// optJSONObject returns null when "data" is absent or not an object, so an
					// empty answer hides the grid instead of throwing.
					if (data.optJSONObject("data") == null) {
						mPullToRefreshGridView.onRefreshComplete();
						mPullToRefreshGridView.setVisibility(View.GONE);
					} else {
						mPullToRefreshGridView.setVisibility(View.VISIBLE);
						JSONObject info = data.getJSONObject("data");
						// 内容
						JSONArray student = info.getJSONArray("student");
						// The page fields are stored before the mode is chosen, and
						// onPullUpToRefresh reads them later.
						currentPage = info.getInt("currentPage");
						pageCount = info.getInt("pageCount");
						if (isCleanList) {
							contentList.clear();
						}
						mPullToRefreshGridView.onRefreshComplete();
						// Page 2 of 3 allows both pulls; page 3 of 3, or a pageCount of 0, allows
						// only pull-down.
						mPullToRefreshGridView
								.setMode(pageCount == currentPage
										|| pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START
										: PullToRefreshBase.Mode.BOTH);
						List<TalentPool> dataList = JSON.parseArray(
								student.toString(), TalentPool.class);
						contentList.addAll(dataList);
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDrawble(Bitmap bd) {
			}
		});
		mElearningRequest.execute();
	}

	// 广播
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.elearning.com.back")) {
				// A broadcast with this action runs this fragment's onResume again, which calls
				// endAppliction on the activity.
				onResume();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// 点击分组
		case R.id.talen_pool_gridview_group:
			// The whole page is reloaded for the tapped group; the highlights change at once,
			// before the response, and the class highlight goes back to the first class, which
			// getData also makes the default name.
			getData(groupdatalist.get(position).getId());
			groupAdapter.select(position);
			childAdapter.select(0);
			break;
		case R.id.talen_pool_gridview_child:
			// name is set before the request so that later pulls act on this class.
			name = childdatalist.get(position);
			getStudentList(childdatalist.get(position), 1, true);
			childAdapter.select(position);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		Log.e("my", "下拉刷新");
		if (!TextUtils.isEmpty(name)) {
			// Set ahead of the request; the response overwrites it with the server's page number.
			currentPage = 1;
			getStudentList(name, 1, true);
		} else {
			mPullToRefreshGridView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// For example, currentPage 1 and pageCount 3 fetch page 2 and append it; pull-up is only
		// offered in BOTH mode, which getStudentList sets only when more pages remain.
		if (pageCount > currentPage) {
			getStudentList(name, currentPage + 1, false);
		}
	}
}
