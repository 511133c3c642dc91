/*
 * Shows a paged, pull-to-refresh list of questions for one video and a box for posting a new one,
 * inside a host playback activity. The constructor inflates the layout, wires the buttons and
 * starts loading page 1. requestQuestionsList either replaces the shared list (pull-down, reload,
 * after posting) or appends the next page (pull-up). currentPage and pageCount, updated in the
 * success callback, decide whether pull-up is offered. The list is owned here and read by the
 * adapter, so every change to it is followed by notifyDataSetChanged.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.adapter.QuestionListAdapter;
import com.jalreto.elearning.model.Question;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionView extends LinearLayout implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Chooses the host: 0 means a VideoPlayActivity and any other value a LivePlayActivity; it is
	 * also passed to the adapter.
	 */
	private int type;
	/**
	 * Sent as "videoId" both when listing questions and when posting one.
	 */
	private String resourceId;
	private Context mContext;
	private EditText mEditText;
	private ProgressBar bar;
	private TextView no_info;
	private Button backBn;
	private TextView saveBn;
	private PullToRefreshListView mListView;
	private QuestionListAdapter adapter;
	/**
	 * The adapter reads this same list instance, so it must be changed in place and never
	 * reassigned.
	 */
	private List<Question> lists = new ArrayList<Question>();
	/**
	 * Total pages from the last non-empty response; it stays 0 until one arrives.
	 */
	private int pageCount;
	/**
	 * Number of the next page to request; it starts at 1 and moves on only after a non-empty page
	 * arrives.
	 */
	private int currentPage = 1; 
	private ElearningRequest mElearningRequest;
	private final String ACTION_NAME  = "open";

	public QuestionView(Context context,String id,int type) {
		super(context);
		mContext = context;
		this.type = type;
		resourceId = id;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_question, null);
		backBn = (Button) view.findViewById(R.id.back);
		backBn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The "open" broadcast is sent before the panel closes; the cast that follows
				// needs the Context to be the activity class that type selects.
				Intent mIntent = new Intent(ACTION_NAME);
				mContext.sendBroadcast(mIntent);
				if (QuestionView.this.type == 0) {
					((VideoPlayActivity) mContext).closeInfoLayout();
				}else{
					((LivePlayActivity) mContext).closeInfoLayout();
				}
			}
		});
		saveBn = (TextView) view.findViewById(R.id.save);
		saveBn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addQuestion();
			}
		});
		mEditText = (EditText) view.findViewById(R.id.editview);
		// Caps a question at 200 characters.
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView.setOnRefreshListener(this);
		bar = (ProgressBar) view.findViewById(R.id.bar);
		no_info = (TextView) view.findViewById(R.id.no_info);
		// Loading state: spinner on, list and empty text hidden until the first response.
		bar.setVisibility(View.VISIBLE);
		no_info.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		this.addView(view);
		adapter = new QuestionListAdapter(mContext, lists,type);
		mListView.setAdapter(adapter);
		// Loading begins inside the constructor, with isClean true so the list starts from the
		// server's page 1.
		requestQuestionsList(true);
	}
	
	/**
	 * Public entry point to reload from the first page and replace whatever is shown.
	 */
	public void getQue(){
		currentPage = 1;
		requestQuestionsList(true);
	}
	
	/**
	 * isClean true replaces the list with the response, and false appends it as the next page; the
	 * request is built from resourceId and currentPage as they are at call time.
	 */
	private void requestQuestionsList(final boolean isClean) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		try {
			reParam.put("videoId", resourceId);
			reParam.put("pageNum", currentPage);
			mElearningRequest = new ElearningRequest(mContext,
					"http://learnsite.example//iosCourses/videoquestionlist.html" + reParam, param, false,
					new ElearningRequest.Listener() {

						@Override
						public void onSucceed(JSONObject data) {
							try {
								JSONArray array = data.getJSONArray("data");
								List<Question> tmpList = JSON.parseArray(array.toString(), Question.class);
								if (tmpList != null && !tmpList.isEmpty()) {
									// pageCount is read only when the page has items, so an empty
									// reply leaves the old total in place.
									pageCount = data.getInt("pageCount");
									Tank.Debug("pageCount="+pageCount);
									if (isClean) {
										lists.clear();
									}
									mListView.onRefreshComplete();
									// pull-up loading stays enabled only while more pages remain
									mListView.setMode(pageCount != currentPage && pageCount != 0 ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
									lists.addAll(tmpList);
									no_info.setVisibility(View.INVISIBLE);
									// The spinner gives way to the list only on the first
									// successful page; later pages skip this.
									if (mListView.getVisibility() != View.VISIBLE) {
										bar.setVisibility(View.INVISIBLE);
										mListView.setVisibility(View.VISIBLE);
									}
									adapter.notifyDataSetChanged();
									// Example: pageCount 3 and page 1 received gives mode BOTH and
									// currentPage 2; after page 3, mode is PULL_FROM_START and
									// currentPage is 4.
									++currentPage;
								}else{
									// An empty page ends the pull; an empty reload drops the old items and
									// shows the no-info text over the empty list, which can be pulled again
									mListView.onRefreshComplete();
									if (isClean) {
										lists.clear();
										adapter.notifyDataSetChanged();
										bar.setVisibility(View.INVISIBLE);
										mListView.setVisibility(View.VISIBLE);
										no_info.setVisibility(View.VISIBLE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public void onDrawble(Bitmap bd) {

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
							// Ends the pull animation so the user can pull again; the list keeps
							// its current items.
							mListView.onRefreshComplete();
							return false;
						}
					});
			mElearningRequest.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addQuestion() {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		try {
			reParam.put("videoId", resourceId);
			// The text goes out as typed, even when it is empty.
			reParam.put("msg", mEditText.getText().toString());
			mElearningRequest = new ElearningRequest(mContext,
					"http://learnsite.example//iosCourses/addfrontquestion.html" + reParam, param, true,
					new ElearningRequest.Listener() {
						@Override
						public void onSucceed(JSONObject data) {
							mEditText.setText("");
							Toast.makeText(mContext, "问题提交成功", Toast.LENGTH_SHORT).show();
							// If the empty-state text was showing, the list is revealed before the
							// reload fills it.
							if (no_info.getVisibility() == View.VISIBLE) {
								no_info.setVisibility(View.INVISIBLE);
								mListView.setVisibility(View.VISIBLE);
							}
							// Page 1 with isClean true makes the reload replace the list, so the
							// new question appears with the rest.
							currentPage = 1;
							requestQuestionsList(true);
						}

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public void onDrawble(Bitmap bd) {

						}

						@Override
						public boolean onFailed(JSONObject errorData) {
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
					});
			mElearningRequest.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		requestQuestionsList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests only while the next page is within pageCount; with pageCount 2 and currentPage
		// 3, nothing is sent.
		if (pageCount >= currentPage) {
			requestQuestionsList(false);
		}
	}
	
}
