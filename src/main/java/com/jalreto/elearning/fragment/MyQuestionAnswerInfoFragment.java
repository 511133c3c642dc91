/*
 * Shows the answers to one question in a paged pull-to-refresh list, taking the question id and
 * text from the "qid" and "msg" arguments. onStart, pull-down and both broadcasts reload from page
 * 1 through getData. Pull-up appends the next page while pageCount is at least currentPage. Every
 * successful response updates pageCount, the pull mode and currentPage, whether or not it holds
 * rows. The adapter calls back through click to open MyQuestionAnswerCommentFragment for one
 * answer, and the add text opens an AddQuestion dialog for this question.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyQuestionAnswerInfoAdapter;
import com.jalreto.elearning.dialog.AddQuestion;
import com.jalreto.elearning.model.QuestionAndAnswer;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionAnswerInfoFragment extends Fragment implements
		MyQuestionAnswerInfoAdapter.CommentClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	private TextView questionName;
	private MyQuestionAnswerInfoAdapter adapter;
	private List<QuestionAndAnswer> list = new ArrayList<QuestionAndAnswer>();
	private PullToRefreshListView mPullRefreshListView;
	private Context mContext;
	private ElearningRequest mElearningRequest;
	/**
	 * Question id from the "qid" argument, sent with every page request and passed to AddQuestion.
	 */
	private String qid;
	private String msg;
	/**
	 * Next page to ask for. getData's handler compares it with pageCount to pick the pull mode,
	 * then increments it after each successful response.
	 */
	private int currentPage = 1;
	/**
	 * 0 until the first response arrives, so pull-up sends nothing before then.
	 */
	private int pageCount;
	private TextView myquestion_editex;
	private ImageView no_imager;
	private TextView myquestion_add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.my_question_answer_info_fragment, container, false);
		questionName = (TextView) view.findViewById(R.id.que_ans_info_name);
		myquestion_editex = (TextView) view
				.findViewById(R.id.myquestion_editex);
		myquestion_add = (TextView) view.findViewById(R.id.myquestion_add);
		
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.que_ans_info_list);
		no_imager=(ImageView) view.findViewById(R.id.no_imager);
		// getArguments() must be non-null with "qid" and "msg";
		// MyQuestionAnswerCommentFragment.onItemClick fills both.
		qid = getArguments().getString("qid");
		msg = getArguments().getString("msg");
		questionName.setText(msg);
		myquestion_editex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the back stack, returning to the screen that added this fragment.
				getFragmentManager().popBackStack();
			}
		});
		myquestion_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog gets qid and this fragment. The list itself reloads when a
				// "com.elearning.addquest" broadcast arrives while resumed.
				AddQuestion aq = new AddQuestion(getActivity(),qid,MyQuestionAnswerInfoFragment.this);
				aq.requestWindowFeature(Window.FEATURE_NO_TITLE);
				aq.show();
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter over the same list. The list is only emptied when the page 1
		// response arrives.
		adapter = new MyQuestionAnswerInfoAdapter(mContext, list,
				MyQuestionAnswerInfoFragment.this);
		mPullRefreshListView.setAdapter(adapter);
		// 列表会被清空，从第一页重新加载
		currentPage = 1;
		getData(currentPage, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != myReceiver) {
			mContext.unregisterReceiver(myReceiver);
		}
		if (null != myAddQuestReceiver) {
			mContext.unregisterReceiver(myAddQuestReceiver);
		}
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elearning.com")) {
				// Calls onStart directly, which rebuilds the adapter and reloads page 1.
				onStart();
			}
		}
	};
	private BroadcastReceiver myAddQuestReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elearning.addquest")) {
				currentPage=1;
				System.out.println("是否调用该方法");
				onStart();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com");
		mContext.registerReceiver(myReceiver, filter);
		IntentFilter filtere = new IntentFilter();
		filtere.addAction("com.elearning.addquest");
		mContext.registerReceiver(myAddQuestReceiver, filtere);
		((MainActivity) mContext).isEndAppFalse();
	}

	private void getData(int page, final boolean isCleanList) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		// The page number and question id are sent through reParam appended to the URL; the JSON
		// body is empty.
		reParam.put("pageNum", page);
		Log.e("my", currentPage + "===");
		reParam.put("qid", qid);
		Log.e("my", qid + "=====");
		mElearningRequest = new ElearningRequest(mContext, "http://learning.example//frontUserCenter/getAnswers.html"
				+ reParam, param, true, new ElearningRequest.Listener() {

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
				// Ends the pull animation; paging state is unchanged, so the next pull asks for
				// the same page.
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
					// If "data" is missing or not an array, getJSONArray throws JSONException. The
					// catch then prints it and skips every update below for this response.
					JSONArray obj = data.getJSONArray("data");
					// An empty "data" array only toggles visibility. The parsing and paging below
					// still run, so an empty page 1 also clears the list. An empty reload shows the
					// no-answer image under the emptied list, which stays visible so it can be
					// pulled again; an empty later page leaves the list as it is.
					if (obj.length() == 0 ||obj== null){
						if (isCleanList) {
							no_imager.setVisibility(View.VISIBLE);
						}
						mPullRefreshListView.setVisibility(View.VISIBLE);
					} else {
						mPullRefreshListView.setVisibility(View.VISIBLE);
						no_imager.setVisibility(View.GONE);
					}
					List<QuestionAndAnswer> datalist = JSON.parseArray(obj.toString(), QuestionAndAnswer.class);
					pageCount = data.getInt("pageCount");
					mPullRefreshListView.onRefreshComplete();
					// Example with pageCount 2: page 1 sets mode BOTH and then currentPage 2. A
					// pull-up loads page 2, which equals pageCount, so the mode becomes
					// PULL_FROM_START and currentPage 3, after which 2 >= 3 fails.
					mPullRefreshListView.setMode(currentPage == pageCount
							|| pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START
							: PullToRefreshBase.Mode.BOTH);
					// Clearing happens only here, after the response, so a failed reload keeps the
					// previous rows on screen.
					if (isCleanList) {
						list.clear();
					}
					list.addAll(datalist);
					adapter.notifyDataSetChanged();
					++currentPage;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mElearningRequest.execute();
	}

	@Override
	public void click(String id,String quesVaules) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("msg", quesVaules);
		MyQuestionAnswerCommentFragment mqacf = new MyQuestionAnswerCommentFragment();
		mqacf.setArguments(bundle);
		// Added to the back stack, so the comment screen's back text returns here, where onStart
		// reloads page 1.
		getFragmentManager().beginTransaction()
				.replace(R.id.right_framelayout, mqacf).addToBackStack(null).commit();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The rows are replaced only once the page 1 response arrives.
		currentPage = 1;
		getData(currentPage, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after a full load of pageCount 2, currentPage is 3 and no request is sent.
		if (pageCount >= currentPage) {
			getData(currentPage, false);
		}
	}
}
