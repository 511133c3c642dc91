/*
 * Runs a course page: a side drawer of categories loaded by one request, and a content area that
 * shows one of three panels at a time, which are an HTML description, a paged pull-to-refresh grid
 * of video courses, or a paged pull-to-refresh list of open-class entries. Each drawer child
 * carries a type string that decides which panel is shown and which request is sent. The grid and
 * the list share currentPage and pageCount. A reload sets currentPage to 1 and clears the rows,
 * each non-empty page appends its rows and advances currentPage, and pull-up loads only while
 * pageCount >= currentPage. The host activity is notified on start and pause.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.ExpandableListAdapter;
import com.jalreto.elearning.adapter.OpenClassInfoAdapter;
import com.jalreto.elearning.adapter.VideoPageGridviewAdapter;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.model.CourseMenu;
import com.jalreto.elearning.model.GroupFriend;
import com.jalreto.elearning.model.OpenClassInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;
import com.jalreto.elearning.view.SearchPopupWindwo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one panel is meant to be visible at a time; the drawer click handler and searchCourse
 * switch visibility by hand, so a new panel must be hidden in each branch.
 */
public class VideoPageFragment extends Fragment {
	private OpenClassInfoAdapter mAdapter;
	private ExpandableListView mListView;
	private ImageView leftOpenBn;
	private DrawerLayout mDrawerLayout;
	private LinearLayout textLayout;
	private WebView tv_ios_content;
	private TextView tv_ios_title;
	private ElearningRequest mElearningRequest;
	private PullToRefreshGridView mgGridView;
	/**
	 * Handed to the grid adapter at creation and only cleared and refilled in place, so the
	 * adapter keeps reading the same list object.
	 */
	private List<Course> videoCourses = new ArrayList<Course>();
	private List<OpenClassInfo> openClassList = new ArrayList<OpenClassInfo>();
	private VideoPageGridviewAdapter adapter;
	/**
	 * Holds the next page to request, not the last one shown. After a successful reload of page 1
	 * it is 2.
	 */
	private int currentPage = 1;// 默认是第一页
	/**
	 * Total pages from the last answer. It is set to 0 on an empty answer, which stops pull-up
	 * loads because 0 >= currentPage fails for any currentPage of 1 or more.
	 */
	private int pageCount;
	/**
	 * Id of the last chosen "menu" child; the grid's pull-down and pull-up reuse it.
	 */
	private String menuId;
	private PullToRefreshListView openClassListView;
	private TextView no_info;
	private ExpandableListAdapter eAdapter;

	/**
	 * Rebuilt on each successful drawer load; the ExpandableListAdapter and the child click
	 * handler both index into it by group and child position.
	 */
	private List<GroupFriend> groups;
	// 标题
	private ImageView iv_search;
	private EditText et_search;
	private LinearLayout ll_search;
	private SearchPopupWindwo pop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.videopagefragment, container,
				false);
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		mListView = (ExpandableListView) view.findViewById(R.id.left_drawer);
		mgGridView = (PullToRefreshGridView) view.findViewById(R.id.gridview);
		leftOpenBn = (ImageView) view.findViewById(R.id.left_open_bn);
		textLayout = (LinearLayout) view.findViewById(R.id.desc);
		tv_ios_content = (WebView) view.findViewById(R.id.webview);
		tv_ios_title = (TextView) view.findViewById(R.id.tv_title);
		openClassListView = (PullToRefreshListView) view
				.findViewById(R.id.openClassInfoList);

		adapter = new VideoPageGridviewAdapter(getActivity(), videoCourses);
		mgGridView.setAdapter(adapter);
		
		mAdapter=new OpenClassInfoAdapter(getActivity(), openClassList);
		openClassListView.setAdapter(mAdapter);

		no_info = (TextView) view.findViewById(R.id.no_info);
		// Start with only the description panel showing; doParseMenu fills it once the drawer data
		// arrives.
		no_info.setVisibility(View.INVISIBLE);
		openClassListView.setVisibility(View.GONE);
		mgGridView.setVisibility(View.GONE);
		textLayout.setVisibility(View.VISIBLE);

		// 初始化标题栏
		iv_search = (ImageView) view.findViewById(R.id.head_top_search);
		et_search = (EditText) view.findViewById(R.id.head_top_edit);
		// Caps the search text at 20 characters.
		et_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		ll_search = (LinearLayout) view.findViewById(R.id.head_top_ll_search);
		ll_search.setVisibility(View.VISIBLE);
		et_search.setHint("请输入课程名");
		// Each tap builds a new popup anchored to the search bar and passes it the trimmed text.
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop = new SearchPopupWindwo(getActivity(), ll_search);
				pop.search(et_search.getText().toString().trim());
			}
		});

		leftOpenBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		// Pull-down reloads page 1 and replaces the rows. Pull-up asks for currentPage, which
		// already points past the last loaded page. With pageCount 3, after pages 1 to 3
		// currentPage is 4, so a further pull-up sends nothing.
		openClassListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						//刷新数据
						currentPage = 1;
						requestOpenClassInfo(currentPage, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (pageCount >= currentPage) {
							// 加载数据
							requestOpenClassInfo(currentPage, false);
						}
					}
				});
		// Same paging rule as the open-class list, with the category taken from menuId.
		mgGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 刷新数据
				currentPage = 1;
				requestCourses(menuId, currentPage, true);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if (pageCount >= currentPage) {
					// 加载数据
					requestCourses(menuId, currentPage, false);
				}
			}
		});
		// Sent on every view creation, so the drawer is rebuilt whenever the view is recreated.
		requestLessionList();
		return view;
	}

	/**
	 * 请求课程列表 目录
	 */
	private void requestLessionList() {
		// The answer's data must hold an ios object and menu and xmsx arrays. A missing key throws
		// JSONException, which is only printed, and the drawer then gets no adapter.
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(getActivity(),
				"http://elearning.example//iosCourses/newLessionlist.html", param, true,
				new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject data) {
						try {
							JSONObject obj = data.getJSONObject("data");
							JSONObject ios = obj.getJSONObject("ios");
							JSONArray menu = obj.getJSONArray("menu");
							JSONArray xmsx = obj.getJSONArray("xmsx");
							// The order of the two parse calls sets the drawer order: menu groups
							// first, then the project-training group.
							groups = new ArrayList<GroupFriend>();
							doParseMenu(menu, ios);
							doParseXmsx(xmsx);
							// 经过上面的工作,这时的group内容已经完整了
							eAdapter = new ExpandableListAdapter(
									getActivity(), groups);
							mListView.setAdapter(eAdapter);
							//设置item点击的监听器
							mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
								   
									@Override
									public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
								    eAdapter.click(groupPosition,childPosition);
								    mDrawerLayout.closeDrawers();
								    CourseMenu child=groups.get(groupPosition).getChild(childPosition);
								    // Type is set only by the parse methods, to "ios", "menu",
								    // "xmsx" or "openclass"; any other value leaves the panels as
								    // they are.
								    String type=child.getType();
								    // Hidden on every choice; a branch shows it again only if its
								    // reload comes back empty.
								    no_info.setVisibility(View.INVISIBLE);
								    // "ios" and "xmsx" both render the child's content as HTML
								    // with a null base URL in single-column layout.
								    if(type.equals("ios"))
									  {
									     tv_ios_title.setText(child.getName());
                                         tv_ios_content.getSettings().setLayoutAlgorithm(
									  			   WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
									     tv_ios_content.loadDataWithBaseURL(null, child.getContent(), "text/html",
									  			"UTF-8", "");
									     openClassListView.setVisibility(View.GONE);
									     mgGridView.setVisibility(View.GONE);
									     textLayout.setVisibility(View.VISIBLE);
									  }
								    else if(type.equals("menu"))
								    {
								    	openClassListView.setVisibility(View.GONE);
								    	textLayout.setVisibility(View.GONE);
									    mgGridView.setVisibility(View.VISIBLE);
									    // A new category resets paging and stores its id so later
									    // pulls ask for the same category.
									    currentPage=1;
									    menuId=groups.get(groupPosition).getChild(childPosition).getId();
									    requestCourses(menuId, currentPage, true);
								    }
								    else if(type.equals("xmsx"))
								    {
								    tv_ios_title.setText(child.getName());
									tv_ios_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
								    tv_ios_content.loadDataWithBaseURL(null, child.getContent(), "text/html", "UTF-8","");
									openClassListView.setVisibility(View.GONE);
									mgGridView.setVisibility(View.GONE);
							        textLayout.setVisibility(View.VISIBLE);
								    }
								    else if(type.equals("openclass"))
                                    {
								    	// The reload runs before the list is made visible; an
								    	// empty answer then hides the list again from inside the
								    	// callback.
								    	currentPage=1;
								    	requestOpenClassInfo(currentPage, true);
								    	mgGridView.setVisibility(View.GONE);
								    	textLayout.setVisibility(View.GONE);
								    	openClassListView.setVisibility(View.VISIBLE);
                                    }
										// Returning false reports the click as not consumed.
										return false;
									}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDrawble(Bitmap bd) {
					}

					@Override
					public boolean onNoNetworkException() {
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
					public boolean onLicenseExpired() {
						return false;
					}

				});
		mElearningRequest.execute();
	}

	/**
	 * 获取开班的信息
	 * @param pageNum
	 * @param isClean
	 */
	private void requestOpenClassInfo(int pageNum,
			final boolean isClean)
	{
		JSONObject param = new JSONObject();
		// The page number is appended to the address through RequestParam's string form; the JSON
		// body stays empty.
		RequestParam urlParam = new RequestParam();
		urlParam.put("pageNum", pageNum);
		mElearningRequest = new ElearningRequest(getActivity(),
				"http://elearning.example//frontTrainAndSubject/ProTrainClassList.html"
						+ urlParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							JSONArray obj = data
									.getJSONArray("data");
							List<OpenClassInfo> tmpList = JSON
									.parseArray(obj.toString(),
											OpenClassInfo.class);
							// A missing pageCount throws before any view update, so the pull
							// indicator is not stopped on that path.
							pageCount = data.getInt("pageCount");
							Tank.Debug("pageCount=" + pageCount);
							// A reload clears the rows before appending, so only its own page
							// remains.
							if (isClean) {
								openClassList.clear();
							}
							if (tmpList != null && !tmpList.isEmpty()) {
								openClassListView.onRefreshComplete();
								// BOTH while pages remain after this one, otherwise pull-down
								// only; currentPage is compared before it is incremented. With
								// pageCount 3, the page 1 answer gives BOTH and page 3 gives
								// pull-down only. With pageCount 1, page 1 already gives pull-down
								// only.
								openClassListView
										.setMode(pageCount != currentPage
												&& pageCount != 0 ? PullToRefreshBase.Mode.BOTH
												: PullToRefreshBase.Mode.PULL_FROM_START);
								openClassList.addAll(tmpList);
								mAdapter.notifyDataSetChanged();
								currentPage++;
							} else {
								// An empty answer ends the pull; only an empty reload shows the
								// text in place of the list, an empty later page keeps the rows.
								openClassListView.onRefreshComplete();
								if (isClean) {
									no_info.setVisibility(View.VISIBLE);
									openClassListView.setVisibility(View.INVISIBLE);
								}
								// Blocks further pull-ups until a reload sets pageCount again.
								pageCount = 0;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDrawble(Bitmap bd) {
					}

					@Override
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						// A failure only stops the pull indicator; rows and paging stay unchanged.
						openClassListView.onRefreshComplete();
						return false;
					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}
				});
		mElearningRequest.execute();
	}
	/**
	 * 获取课堂数据
	 * 
	 * @param id
	 */
	private void requestCourses(String id, int pageNum,
			final boolean isClean) {
		try {
			JSONObject param = new JSONObject();
			RequestParam urlParam = new RequestParam();
			// Category id and page number go into the query string; the page is sent as a string.
			urlParam.put("id", id);
			urlParam.put("page", pageNum + "");
			Tank.Debug("http://elearning.example//iosCourses/loadCourse.html" + urlParam
					+ "");
			mElearningRequest = new ElearningRequest(getActivity(),
					"http://elearning.example//iosCourses/loadCourse.html" + urlParam
							+ "", param, true, new ElearningRequest.Listener() {

						@Override
						public void onSucceed(JSONObject data) {
							try {

								Tank.Debug("success");
								JSONArray array = data
										.getJSONArray("data");
								List<Course> tmpList = JSON.parseArray(
										array.toString(), Course.class);
								pageCount = data.getInt("pageCount");
								Tank.Debug("pageCount=" + pageCount);
								// A reload clears the grid's rows first; a later page keeps them
								// and appends.
								if (isClean) {
									videoCourses.clear();
								}
								if (tmpList != null && !tmpList.isEmpty()) {
									if(tmpList != null && !tmpList.isEmpty())
									{mgGridView.onRefreshComplete();
									// Same mode rule as the open-class list: BOTH only while
									// pageCount differs from the page just loaded and is not 0.
									mgGridView
											.setMode(pageCount != currentPage
													&& pageCount != 0 ? PullToRefreshBase.Mode.BOTH
													: PullToRefreshBase.Mode.PULL_FROM_START);
									videoCourses.addAll(tmpList);
									adapter.notifyDataSetChanged();
									currentPage++;
									// Set again after each non-empty page; a tap plays the course
									// at the tapped position in videoCourses.
									mgGridView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													PlayVideo
															.playVideo(
																	getActivity(),
																	videoCourses
																			.get(position));
												}
											});}
									else {
										no_info.setText("没有课程");
										no_info.setVisibility(View.VISIBLE);
										mgGridView.setVisibility(View.INVISIBLE);
										pageCount = 0;
									}
								} else {
									// An empty answer ends the pull; only an empty reload shows the
									// text in place of the grid, an empty later page keeps the rows.
									mgGridView.onRefreshComplete();
									if (isClean) {
										no_info.setText("暂无课程");
										no_info.setVisibility(View.VISIBLE);
										mgGridView.setVisibility(View.INVISIBLE);
									}
									pageCount = 0;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onDrawble(Bitmap bd) {
						}

						@Override
						public boolean onNoNetworkException() {
							return false;
						}

						@Override
						public boolean onFailed(JSONObject errorData) {
							// A failure only stops the pull indicator; rows and paging stay
							// unchanged.
							mgGridView.onRefreshComplete();
							return false;
						}

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public boolean onLicenseExpired() {
							return false;
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
		mElearningRequest.execute();

	}
	/**
	 * 解析ios数据
	 * 
	 * @param ios
	 */
	protected void doParseIOS(JSONObject ios) {
		// Builds a one-child group from the ios object and also shows it in the description panel.
		// It appends to groups, so groups must already exist.
		try {
			CourseMenu course = new CourseMenu();
			course.setId(ios.getString("id"));
			course.setName(ios.getString("name"));
			course.setContent(ios.getString("content"));
			course.setType("ios");
			tv_ios_title.setText(course.getName());
			tv_ios_content.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			tv_ios_content.loadDataWithBaseURL(null, course.getContent(),
					"text/html", "UTF-8", "");
			List<CourseMenu> children = new ArrayList<CourseMenu>();
			children.add(course);
			GroupFriend friend = new GroupFriend();
			friend.setGroupName(course.getName());
			friend.setGroupChild(children);
			groups.add(friend);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 解析项目实训数据
	 * 
	 * @param xmsx
	 */
	protected void doParseXmsx(JSONArray xmsx) {
		try {
			// Each array item becomes an "xmsx" child with HTML content; one malformed item aborts
			// the rest and no group is added.
			List<CourseMenu> children = new ArrayList<CourseMenu>();
			for (int i = 0; i < xmsx.length(); i++) {
				JSONObject courseMenu = xmsx.getJSONObject(i);
				CourseMenu course = new CourseMenu();
				course.setName(courseMenu.getString("name"));
				course.setId(courseMenu.getString("id"));
				course.setContent(courseMenu.getString("content"));
				course.setType("xmsx");
				children.add(course);
			}
			// Always appended last, so the group exists even for an empty array. It has no id or
			// content, because its click branch only uses its type.
			CourseMenu openClass = new CourseMenu();
			openClass.setName("开班信息");
			openClass.setType("openclass");
			children.add(openClass);
			GroupFriend friend = new GroupFriend();
			friend.setGroupChild(children);
			friend.setGroupName("项目实训");
			groups.add(friend);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * 解析menu数据
	 * 
	 * @param menu
	 */
	protected void doParseMenu(JSONArray menu, JSONObject ios) {
		try {
			// Each menu item becomes a group named after it, and each entry of its downClassify
			// array becomes a "menu" child.
			for (int i = 0; i < menu.length(); i++) {
				JSONObject courseMenu = menu.getJSONObject(i);
				CourseMenu course = new CourseMenu();
				course.setName(courseMenu.getString("name"));
				course.setId(courseMenu.getString("id"));
				course.setParentId(courseMenu.getString("parentId"));
				List<CourseMenu> children = new ArrayList<CourseMenu>();
				JSONArray downClassify = courseMenu
						.getJSONArray("downClassify");
				for (int j = 0; j < downClassify.length(); j++) {
					JSONObject courseMenuChild = downClassify.getJSONObject(j);
					CourseMenu child = new CourseMenu();
					// The ios entry is inserted once, before the first child of the first group,
					// and shown at once so the description panel starts filled. If the first
					// group's downClassify is empty, j never reaches 0 and the ios entry is
					// neither added nor shown.
					if (i == 0 && j == 0) {
						CourseMenu iosMenu = new CourseMenu();
						iosMenu.setId(ios.getString("id"));
						iosMenu.setName(ios.getString("name"));
						iosMenu.setContent(ios.getString("content"));
						iosMenu.setType("ios");
						tv_ios_title.setText(iosMenu.getName());
						tv_ios_content.getSettings().setLayoutAlgorithm(
								WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						tv_ios_content.loadDataWithBaseURL(null,
								iosMenu.getContent(), "text/html", "UTF-8", "");
						children.add(iosMenu);
					}

					child.setName(courseMenuChild.getString("name"));
					child.setId(courseMenuChild.getString("id"));
					child.setParentId(courseMenuChild.getString("parentId"));
					child.setType("menu");
					children.add(child);
				}
				GroupFriend friend = new GroupFriend();
				friend.setGroupChild(children);
				friend.setGroupName(course.getName());
				// Groups already added stay when a later item fails, so the drawer can show part
				// of the menu, and doParseXmsx still runs after.
				groups.add(friend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		// The host must be MainActivity; the cast throws otherwise.
		super.onPause();
		((MainActivity) getActivity()).isEndAppFalse();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("my1", "------video-------");
		((MainActivity) getActivity()).endAppliction();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	protected void searchCourse() {
		// An empty key puts an error on the field and sends no request.
		String key = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			et_search.requestFocus();
			et_search.setError("搜索内容不能为空");
		} else {
			JSONObject param = new JSONObject();
			RequestParam reParam = new RequestParam();
			reParam.put("key", key);
			mElearningRequest = new ElearningRequest(getActivity(),
					"http://elearning.example//frontHome/search.html"
							+ reParam, param, true, new ElearningRequest.Listener() {

						@Override
						public void onSucceed(JSONObject data) {
							try {
								// A searchCount of 0 only shows a toast and leaves the current
								// rows.
								if (data.getInt("searchCount") == 0) {
									Toast.makeText(getActivity(), "未搜索到相关内容",
											Toast.LENGTH_LONG).show();
								} else {
									JSONArray results = data
											.getJSONArray("data");
									// Replaces the grid's rows without touching currentPage,
									// pageCount or menuId.
									videoCourses.clear();
									List<Course> dataList = JSON.parseArray(
											results.toString(), Course.class);
									videoCourses.addAll(dataList);
									// The adapter is assigned in onCreateView, so after the view
									// exists this takes the notify branch. The else branch, which
									// also installs the click listener and shows the grid, runs
									// only while adapter is still null.
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									} else {
										adapter = new VideoPageGridviewAdapter(
												getActivity(), videoCourses);
										mgGridView.setAdapter(adapter);
										mgGridView
												.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														PlayVideo
																.playVideo(
																		getActivity(),
																		videoCourses
																				.get(position));
													}
												});
										openClassListView.setVisibility(View.GONE);
										textLayout.setVisibility(View.GONE);
										mgGridView
												.setVisibility(View.VISIBLE);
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
						public boolean onNoNetworkException() {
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
						public boolean onLicenseExpired() {
							return false;
						}

					});
			mElearningRequest.execute();
		}
	}
	
}
