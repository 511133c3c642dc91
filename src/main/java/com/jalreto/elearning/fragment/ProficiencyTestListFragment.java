/*
 * Shows a pull-to-refresh grid of tests fetched a page at a time from the e-learning server, with
 * two tabs that switch between the exam list and the practice list. Tab clicks and pull-down
 * gestures reset currentPage to 1 and reload with clearing, while pull-up appends the next page.
 * Each non-empty response advances currentPage, stores pageCount and decides whether pull-up stays
 * enabled. Tapping an item asks the server whether the user may enter that test, then either opens
 * an ExamDialog or shows a toast. onPause copies the rows and the active tab into saveList and
 * saveFlag, which onStart reads to skip its first reload and restore tab styling.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.ProficiencyTestListAdapter;
import com.jalreto.elearning.dialog.ExamDialog;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.model.ProficiencyTest;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;
import com.jalreto.elearning.view.SearchPopupWindwo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of exams or practice tests, loaded page by page. The showingExams field picks which list is shown;
 * both lists share proficiencyTestList and the adapter.
 */
public class ProficiencyTestListFragment extends Fragment implements
		View.OnClickListener, ProficiencyTestListAdapter.ClickListener {
	private Context mContext;
	/**
	 * Singleton shared by all instances; onCreate binds it to the host context before it is
	 * queried.
	 */
	private static SharedPreferenceUtil mSp = SharedPreferenceUtil
			.getInstance();
	private TextView tv_exam, tv_practice;

	private List<ProficiencyTest> proficiencyTestList = new ArrayList<ProficiencyTest>();
	private PullToRefreshGridView mPullRefreshListView;

	private ProficiencyTestListAdapter adapter;
	/**
	 * One-based number of the next page to request. It is reset to 1 before every clearing load
	 * and incremented after each non-empty response, so after three pages have loaded it holds 4.
	 */
	private int currentPage = 1;
	/**
	 * Total pages reported by the last non-empty response. It stays 0 until one arrives, so a
	 * pull-up before the first page loads nothing.
	 */
	private int pageCount;
	/**
	 * Read by both pull handlers to choose the endpoint; only the tab clicks change it.
	 */
	private boolean showingExams = true;

	/**
	 * Holds only the most recently started request; each fetch replaces it.
	 */
	private ElearningRequest mElearningRequest;
	private ImageView iv_no, iv_search;
	private EditText et_search;// 输入框
	private LinearLayout ll_search;// 布局
	/**
	 * Recreated on every search tap.
	 */
	private SearchPopupWindwo pop;// 搜索弹框
	/**
	 * 0 until the first onPause, then 1 for the exam tab and 2 for the practice tab.
	 */
	private int saveFlag;
	/**
	 * Filled by onPause; a non-empty list makes onStart skip its initial exam load.
	 */
	private List<ProficiencyTest> saveList = new ArrayList<ProficiencyTest>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mSp.init(mContext);
		// Without a stored user id a login dialog is shown, but creation continues and the view is
		// still built and loaded.
		if (!mSp.contains("userid")) {
			LoginDialog dialog = new LoginDialog(mContext, true);
			dialog.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.proficiency_test_list_fragment,
				container, false);

		tv_exam = (TextView) view
				.findViewById(R.id.proficiency_test_list_exam);
		tv_practice = (TextView) view
				.findViewById(R.id.proficiency_test_list_practice);

		mPullRefreshListView = (PullToRefreshGridView) view
				.findViewById(R.id.proficiency_test_list_gridview);
		iv_no = (ImageView) view
				.findViewById(R.id.proficiency_test_list_no_exam);

		iv_search = (ImageView) view.findViewById(R.id.head_top_search);
		et_search = (EditText) view.findViewById(R.id.head_top_edit);
		et_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		ll_search = (LinearLayout) view.findViewById(R.id.head_top_ll_search);
		ll_search.setVisibility(View.VISIBLE);
		et_search.setHint("请输入课程名");

		// Each tap builds a new popup anchored to the search bar and hands it the trimmed text,
		// which the filter above caps at 20 characters.
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop = new SearchPopupWindwo(getActivity(), ll_search);
				pop.search(et_search.getText().toString().trim());
			}
		});
		tv_exam.setOnClickListener(this);
		tv_practice.setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down always restarts at page 1 and replaces the rows of whichever
						// tab is active.
						currentPage = 1;
						if (showingExams) {
							getExam(true);
						} else {
							getPractice(true);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						// currentPage is the next page to fetch. With pageCount 3, pages 1 to 3
						// load and a pull at currentPage 4 does nothing.
						if (currentPage <= pageCount) {
							if (showingExams) {
								getExam(false);
							} else {
								getPractice(false);
							}

						}
					}
				});
	
		Log.e("my", "==========oncrv");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter is built on each start around the same proficiencyTestList, so rows the
		// fragment still holds reappear without a fetch.
		adapter = new ProficiencyTestListAdapter(mContext, proficiencyTestList,
				this);
		mPullRefreshListView.setAdapter(adapter);

		// Items saved in onPause skip the first exam load and keep currentPage, the next page to
		// load; otherwise page 1 of the exam list is fetched.
		if (saveList.size() == 0) {
			currentPage = 1;
			getExam(true);
		}
		// Only the tab backgrounds are restored here; text colours keep whatever onClick last set.
		if (saveFlag==1) {
			tv_exam.setBackgroundResource(R.drawable.account_info_btn_select);
			tv_practice.setBackgroundResource(R.drawable.account_info_btn);
		} else if (saveFlag==2) {
			tv_exam.setBackgroundResource(R.drawable.account_info_btn);
			tv_practice.setBackgroundResource(R.drawable.account_info_btn_select);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).endAppliction();
		Log.e("my1", "------proficiency-------");
	}

	@Override
	public void onPause() {
		// Adds the current rows to saveList rather than replacing its contents, and records the
		// active tab for onStart.
		saveList.addAll(proficiencyTestList);
		if (showingExams) {
			saveFlag=1;
		}else {
			saveFlag=2;
		}
		super.onPause();
	}

	/**
	 * Fetches page currentPage of the exam list; isCleanList true replaces the rows, false appends
	 * to them.
	 */
	private void getExam(final boolean isCleanList) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		// RequestParam is concatenated into the URL, so pageNum travels in the query string while
		// the JSON body stays empty.
		reParam.put("pageNum", currentPage);
		mElearningRequest = new ElearningRequest(mContext,
				"http://elearning.example//onlinExam/examList.html"
				+ reParam, param, true, new ElearningRequest.Listener() {

			@Override
			public void onDrawble(Bitmap bd) {
			}

			@Override
			public void onSucceed(JSONObject data) {
				List<ProficiencyTest> dataList = new ArrayList<ProficiencyTest>();
				try {

					// An empty page ends the pull. An empty reload drops the old rows and shows the
					// "no exams" image under the emptied grid, which stays visible so it can be pulled
					// again; an empty later page keeps the rows. A missing "data" key throws
					// JSONException and is only logged.
					if (data.getJSONArray("data").length() == 0
							|| data.getJSONArray("data") == null) {
						mPullRefreshListView.onRefreshComplete();
						if (isCleanList) {
							proficiencyTestList.clear();
							adapter.notifyDataSetChanged();
							iv_no.setVisibility(View.VISIBLE);
							iv_no.setBackgroundResource(R.drawable.no_shiti);
						}
						mPullRefreshListView.setVisibility(View.VISIBLE);
					} else {
						iv_no.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
						dataList = JSON.parseArray(
								data.getJSONArray("data").toString(),
								ProficiencyTest.class);
						// Refreshed from every non-empty page, so a change in the server's page
						// total takes effect on the next pull.
						pageCount = data.getInt("pageCount");
						if (isCleanList) {
							proficiencyTestList.clear();
						}

						mPullRefreshListView.onRefreshComplete();
						// Pull-up stays enabled only while more pages remain. With pageCount 3,
						// page 2 gives BOTH and page 3 gives PULL_FROM_START; pageCount 0 also
						// disables it.
						mPullRefreshListView
								.setMode(!(currentPage == pageCount || pageCount == 0) ? PullToRefreshBase.Mode.BOTH
										: PullToRefreshBase.Mode.PULL_FROM_START);
						proficiencyTestList.addAll(dataList);
						adapter.notifyDataSetChanged();
						// Advanced only after a non-empty page, so an empty reply leaves
						// currentPage unchanged.
						currentPage += 1;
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
				// Failure only stops the refresh indicator; rows, page counter and visibility stay
				// as they were.
				mPullRefreshListView.onRefreshComplete();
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
	 * Follows the same paging flow as getExam against the practice endpoint, differing only in the
	 * URL and the empty-state image.
	 */
	private void getPractice(final boolean isCleanList) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("pageNum", currentPage);
		mElearningRequest = new ElearningRequest(mContext,
				"http://elearning.example//onlinExam/examTestList.html"
						+ reParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public void onSucceed(JSONObject data) {
						List<ProficiencyTest> dataList = new ArrayList<ProficiencyTest>();
						try {

							if (data.getJSONArray("data").length() == 0
									|| data.getJSONArray("data") == null) {
								// An empty reload drops the old rows and shows the image under the emptied list,
								// which stays visible so it can be pulled again; an empty later page keeps the rows.
								mPullRefreshListView.onRefreshComplete();
								if (isCleanList) {
									proficiencyTestList.clear();
									adapter.notifyDataSetChanged();
									iv_no.setVisibility(View.VISIBLE);
									iv_no.setBackgroundResource(R.drawable.no_lianxi);
								}
								mPullRefreshListView.setVisibility(View.VISIBLE);
							} else {
								iv_no.setVisibility(View.GONE);
								mPullRefreshListView
										.setVisibility(View.VISIBLE);
								dataList = JSON
										.parseArray(data.getJSONArray("data")
												.toString(),
												ProficiencyTest.class);
								// Read only when rows arrived, so an empty reply keeps the earlier
								// pageCount.
								pageCount = data.getInt("pageCount");
								if (isCleanList) {
									proficiencyTestList.clear();
								}

								mPullRefreshListView.onRefreshComplete();
								mPullRefreshListView
										.setMode(!(currentPage == pageCount || pageCount == 0) ? PullToRefreshBase.Mode.BOTH
												: PullToRefreshBase.Mode.PULL_FROM_START);
								proficiencyTestList.addAll(dataList);
								adapter.notifyDataSetChanged();
								currentPage += 1;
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
						mPullRefreshListView.onRefreshComplete();
						return false;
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
		switch (v.getId()) {
		case R.id.proficiency_test_list_exam:
			// Switching to exams resets paging and restyles both tabs before a clearing load. The
			// flag set here decides which endpoint later pulls use.
			currentPage = 1;
			tv_exam.setBackgroundResource(R.drawable.account_info_btn_select);
			tv_practice.setBackgroundResource(R.drawable.account_info_btn);
			tv_exam.setTextColor(getResources().getColor(R.color.my_notes_class));
			tv_practice.setTextColor(getResources().getColor(R.color.my_note_select));
			showingExams = true;
			getExam(true);
			break;
		case R.id.proficiency_test_list_practice:
			// Mirrors the exam case with the roles of the two tabs swapped.
			currentPage = 1;
			tv_exam.setBackgroundResource(R.drawable.account_info_btn);
			tv_practice
					.setBackgroundResource(R.drawable.account_info_btn_select);
			tv_practice.setTextColor(getResources().getColor(R.color.my_notes_class));
			tv_exam.setTextColor(getResources().getColor(R.color.my_note_select));
			showingExams = false;
			getPractice(true);
			break;

		default:
			break;
		}

	}

	@Override
	public void click(final String id, int position) {
		getExamAuthority(id);
	}

	/**
	 * 验证考试权限
	 */
	private void getExamAuthority(final String id) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		// The test id travels as releaseTestId in the query string, with an empty JSON body.
		reParam.put("releaseTestId", id);
		mElearningRequest = new ElearningRequest(mContext,
				"http://elearning.example//onlinExam/checkOut.html"
						+ reParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public void onSucceed(JSONObject data) {
						try {
							// isOk 1 opens ExamDialog for this id, and 2 to 6 each show a long
							// toast explaining why entry is refused. Any other value does nothing,
							// and a missing isOk throws JSONException, which is only logged.
							int result = data.getInt("isOk");
							if (result == 1) {
								ExamDialog dialog = new ExamDialog(mContext, id);
								dialog.show();
							} else if (result == 2) {
								Toast.makeText(mContext, "您已经交卷,无权限再次进入考场",
										Toast.LENGTH_LONG).show();
							} else if (result == 3) {
								Toast.makeText(mContext, "请在考试规定的时间内进入考场",
										Toast.LENGTH_LONG).show();
							}else if (result==4) {
								Toast.makeText(mContext, "你无权进入考场",
										Toast.LENGTH_LONG).show();
							}else if (result==5) {
								Toast.makeText(mContext, "考试未开始，不允许进入考场",
										Toast.LENGTH_LONG).show();
							}else if (result==6) {
								Toast.makeText(mContext, "考试已结束，不允许进入考场",
										Toast.LENGTH_LONG).show();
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
						// A failed check shows nothing to the user and leaves the dialog unopened.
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
