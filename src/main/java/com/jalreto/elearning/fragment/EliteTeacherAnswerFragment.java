/*
 * Lists one teacher's answered questions in a pull-to-refresh list and pages through the server by
 * page number. The teacher id comes from the fragment arguments, which the caller must set under
 * key id before the view is built. onStart and a pull down reset currentPage to 1 and reload with
 * isCleanList true, while a pull up appends the next page as long as pageCount allows it. Each
 * page that loads advances currentPage and decides whether pulling up stays enabled, and the back
 * header pops this fragment off the back stack.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.jalreto.elearning.adapter.EliteTeacherAnswerAdapter;
import com.jalreto.elearning.model.EliteTeacherAnswer;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EliteTeacherAnswerFragment extends Fragment implements OnClickListener, OnRefreshListener2<ListView> {

	private PullToRefreshListView mPullRefreshListView;
	private Context mContext;
	private LinearLayout ll_back;
	private TextView tv_title;
	/**
	 * This backing list is shared with the adapter. It is cleared and refilled in place, so the
	 * adapter sees the changes after notifyDataSetChanged.
	 */
	private List<EliteTeacherAnswer> list = new ArrayList<EliteTeacherAnswer>();
	private EliteTeacherAnswerAdapter adapter;
	private ElearningRequest mElearningRequest;
	private String id;
	// 老师答疑列表分页数量
	private int pageCount;
	// 当前页
	private int currentPage = 1;
	private ImageView iv_no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.elite_teacher_answer_fragment, container, false);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.elite_teacher_answer_list);

		ll_back = (LinearLayout) view.findViewById(R.id.head_back);
		tv_title = (TextView) view.findViewById(R.id.head_title);
		iv_no = (ImageView) view.findViewById(R.id.elite_teacher_answer_no);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("老师答疑");

		ll_back.setOnClickListener(this);

		Bundle bundle = getArguments();
		// getArguments returns null when no bundle was set, and getString would then throw, so the
		// caller must pass a bundle.
		id = bundle.getString("id");

		mPullRefreshListView.setOnRefreshListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter is bound on each start over the same list, which the reload below then
		// refills.
		adapter = new EliteTeacherAnswerAdapter(mContext, list);
		mPullRefreshListView.setAdapter(adapter);
		// The rows are replaced, so paging starts again at the first page.
		currentPage = 1;
		getData(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).isEndAppFalse();
	}

	private void getData(final boolean isCleanList) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("id", id);
		// pageNum is read from currentPage at the moment of the call, so currentPage must be set
		// before getData runs.
		reParam.put("pageNum", currentPage);

		// The request parameters reach the server through the string form of RequestParam appended
		// to the address, and the JSON body stays empty.
		mElearningRequest = new ElearningRequest(mContext,
				"http://elearning.example//frontTeacher/getTeacherQuestions.html" + reParam, param, true,
				new ElearningRequest.Listener() {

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
						// Ending the refresh on failure lets the list be pulled again.
						mPullRefreshListView.onRefreshComplete();
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {
					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public void onSucceed(JSONObject data) {
						try {
							if(data.getJSONArray("data").length() == 0 || data.getJSONArray("data") == null){
								mPullRefreshListView.onRefreshComplete();
								// An empty reload drops the old rows and shows the image under the emptied list,
								// which stays visible so it can be pulled again; an empty later page keeps the rows.
								if (isCleanList) {
									list.clear();
									adapter.notifyDataSetChanged();
									iv_no.setBackgroundResource(R.drawable.no_question);
									iv_no.setVisibility(View.VISIBLE);
								}
								mPullRefreshListView.setVisibility(View.VISIBLE);
							}else{
								iv_no.setVisibility(View.GONE);
								mPullRefreshListView.setVisibility(View.VISIBLE);
								JSONArray obj = data.getJSONArray("data");
								List<EliteTeacherAnswer> datalist = new ArrayList<EliteTeacherAnswer>();
								datalist = JSON.parseArray(obj.toString(), EliteTeacherAnswer.class);
								// pageCount is the total number of pages the server reports. The
								// mode choice below and the guard in onPullUpToRefresh both use
								// it.
								pageCount = data.getInt("pageCount");
								if (isCleanList) {
									list.clear();
								}
								// Mode example: with pageCount 3, loading page 1 or 2 gives BOTH
								// so more can be pulled up, and loading page 3 gives
								// PULL_FROM_START only. A pageCount of 0 also leaves only pull
								// down.
								mPullRefreshListView.onRefreshComplete();

								// 设置刷新模式：上拉和下拉
								mPullRefreshListView.setMode((pageCount != currentPage ? (pageCount == 0 ? Mode.PULL_FROM_START
										: Mode.BOTH) : Mode.PULL_FROM_START));

								list.addAll(datalist);
								adapter.notifyDataSetChanged();
								// currentPage now names the next page to fetch; after page 3 of 3
								// it is 4.
								currentPage++;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		mElearningRequest.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		getData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Guard example: after page 2 of 3 has loaded, currentPage is 3 and 3 >= 3, so page 3 is
		// fetched. After page 3 it is 4 and nothing is requested.
		if (pageCount >= currentPage) {
			getData(false);
		}
	}

}
