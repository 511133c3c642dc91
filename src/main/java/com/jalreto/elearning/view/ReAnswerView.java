/*
 * Shows a paged, pull-to-refresh list of replies to one Answer and a box for posting another
 * reply. The constructor wires the back and send buttons and starts loading page 1. getData either
 * replaces the shared list or appends the next page. currentPage and pageCount are updated on each
 * non-empty response and gate pull-up loading. A successful post clears the box and reloads from
 * page 1.
 */
package com.jalreto.elearning.view;

import android.content.Context;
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
import com.jalreto.elearning.adapter.CommentListViewAdapter;
import com.jalreto.elearning.model.Answer;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReAnswerView extends LinearLayout implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private LayoutInflater inflater;
	private Context mContext;
	private Button backBn;
	private TextView saveBn;
	private EditText mEditText;
	/**
	 * Its id is sent as "answerId" both for the reply list and for new replies.
	 */
	private Answer mAnswer;
	private ElearningRequest mElearningRequest;
	private List<Answer> lists = new ArrayList<Answer>();
	private PullToRefreshListView mListView;
	private ProgressBar bar;
	private TextView no_info;
	private int pageCount;
	/**
	 * Number of the next page to request; it moves on only after a non-empty page.
	 */
	private int currentPage = 1;
	private int type;
	private CommentListViewAdapter adapter;

	public ReAnswerView(Context context, Answer answer, int type) {
		super(context);
		mContext = context;
		mAnswer = answer;
		this.type = type;
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_reanswer, null);
		backBn = (Button) view.findViewById(R.id.back);
		backBn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// type 0 returns to the answer view of a VideoPlayActivity, and any other value to
				// that of a LivePlayActivity; the cast needs the Context to be that class.
				if (ReAnswerView.this.type == 0) {
					((VideoPlayActivity) mContext).backAnswerView();
				} else {
					((LivePlayActivity) mContext).backAnswerView();
				}
			}
		});
		saveBn = (TextView) view.findViewById(R.id.save);
		saveBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addAnswer();
			}
		});
		mEditText = (EditText) view.findViewById(R.id.editview);
		// Caps a reply at 200 characters.
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView.setOnRefreshListener(this);
		bar = (ProgressBar) view.findViewById(R.id.bar);
		no_info = (TextView) view.findViewById(R.id.no_info);
		bar.setVisibility(View.VISIBLE);
		no_info.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);

		// The adapter shares lists, so the list is only changed in place and each change is
		// followed by notifyDataSetChanged.
		adapter = new CommentListViewAdapter(mContext, lists,1, 1);
		mListView.setAdapter(adapter);
		// Loading starts before the inflated view is attached; the spinner state set above stays
		// until a response arrives.
		getData(true);
		this.addView(view);
	}

	/**
	 * isClean true replaces the list and false appends the page named by currentPage; unlike
	 * addAnswer, nothing here is in a try block, so an exception while building or starting the
	 * request reaches the caller.
	 */
	private void getData(final boolean isClean) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("answerId", mAnswer.getId());
		reParam.put("pageNum", currentPage);
		mElearningRequest = new ElearningRequest(mContext,
				"http://learnsite.example//iosCourses/reanswerlist.html" + reParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							List<Answer> datalists = JSON.parseArray(data.getJSONArray("data").toString(), Answer.class);
							if (datalists != null && !datalists.isEmpty()) {
								// Every non-empty page re-applies the shown state and removes the
								// empty text from layout with GONE.
								bar.setVisibility(View.INVISIBLE);
								mListView.setVisibility(View.VISIBLE);
								no_info.setVisibility(View.GONE);
								// Only non-empty pages update pageCount.
								pageCount = data.getInt("pageCount");
								if (isClean) {
									lists.clear();
								}
								mListView.onRefreshComplete();
								// pull-up loading stays enabled only while more pages remain
								mListView.setMode((pageCount != currentPage && pageCount != 0) ? PullToRefreshBase.Mode.BOTH: PullToRefreshBase.Mode.PULL_FROM_START);
								lists.addAll(datalists);
								adapter.notifyDataSetChanged();
								// Example: pageCount 2 and page 1 received gives mode BOTH and
								// currentPage 2; page 2 then gives PULL_FROM_START and currentPage
								// 3.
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
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						// Stops the pull animation and keeps the current items.
						mListView.onRefreshComplete();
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

	private void addAnswer() {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		try {
			reParam.put("answerId", mAnswer.getId());
			reParam.put("msg", mEditText.getText().toString());
			mElearningRequest = new ElearningRequest(mContext,
					"http://learnsite.example//iosCourses/addreanswer.html" + reParam, param, true,
					new ElearningRequest.Listener() {
						@Override
						public void onSucceed(JSONObject data) {
							mEditText.setText("");
							// Reset before the reload so it fetches page 1 and replaces the list.
							currentPage = 1;
							Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT)
									.show();
							getData(true);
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
		// Pull-down always restarts from page 1 and replaces the list.
		currentPage = 1;
		getData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up sends a request only while currentPage does not exceed pageCount.
		if (pageCount >= currentPage) {
			getData(false);
		}
	}
}
