/*
 * Shows the answers to one question as a paged pull-to-refresh list and posts new answers to it.
 * The constructor builds the panel and fetches page 1. requestQuestionsList fetches one page by
 * questionId and currentPage, then replaces or extends lists, which the adapter displays, and
 * advances currentPage. Pulling down, updateData and a successful post from addAnswer all restart
 * at page 1 with the refresh flag set. Pulling up fetches the next page only while pageCount
 * allows it. The back button returns to the question view through the host activity chosen by
 * type.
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
import com.jalreto.elearning.adapter.AnswerListAdapter;
import com.jalreto.elearning.model.Answer;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerView extends LinearLayout implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Total page count from the last response that held items; it stays 0 until such a response
	 * arrives.
	 */
	private int pageCount;
	/**
	 * Backing list handed to the adapter; every change to it is followed by notifyDataSetChanged.
	 */
	private List<Answer> lists = new ArrayList<Answer>();

	/**
	 * Number of the next page to request, not the last one shown: it starts at 1 and rises only
	 * after a page with items has been added.
	 */
	private int currentPage = 1;

	private View view = null;
	private LayoutInflater inflater = null;
	private Context mContext;
	private TextView saveBn;

	private AnswerListAdapter adapter;

	private EditText mEditText;

	private String questionId;

	private PullToRefreshListView mListView;

	private ElearningRequest mElearningRequest;

	private Button backBn;

	/**
	 * 0 makes the back button call VideoPlayActivity, any other value LivePlayActivity; the
	 * context must be that activity or the cast throws ClassCastException.
	 */
	private int type;
	private int flags;
	private ProgressBar bar;
	private TextView no_info;

	/**
	 * Hides the list behind the progress bar until the first response, then loads page 1 without
	 * the refresh flag; flag goes unchanged to the adapter and to backQuestionView.
	 */
	public AnswerView(Context context, String questionId, final int type,
			final int flag) {
		super(context);
		this.mContext = context;
		this.questionId = questionId;
		this.type = type;
		this.flags = flag;
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.view_answer, null);
		backBn = (Button) view.findViewById(R.id.back);
		backBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (type == 0) {
					((VideoPlayActivity) mContext).backQuestionView(flag);
				} else {
					((LivePlayActivity) mContext).backQuestionView(flag);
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
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				200) });
		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView.setOnRefreshListener(this);
		bar = (ProgressBar) view.findViewById(R.id.bar);
		no_info = (TextView) view.findViewById(R.id.no_info);
		bar.setVisibility(View.VISIBLE);
		no_info.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		addView(view);
		adapter = new AnswerListAdapter(mContext, lists, type, flag);
		mListView.setAdapter(adapter);
		requestQuestionsList(true, false);
	}

	public void updateData() {
		currentPage = 1;
		requestQuestionsList(true, true);
	}

	/**
	 * isClean replaces the shown items instead of appending to them, and refresh adds refresh=1 to
	 * the request; the page asked for is always currentPage.
	 */
	private void requestQuestionsList(final boolean isClean,
			final boolean refresh) {

		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		try {
			reParam.put("questionId", questionId);
			reParam.put("pageNum", currentPage);
			if (refresh) {
				reParam.put("refresh", 1);
			}

			mElearningRequest = new ElearningRequest(mContext,
					"http://courses.example//iosCourses/frontanswerlist.html"
							+ reParam, param,
					false, new ElearningRequest.Listener() {

						@Override
						public void onDrawble(Bitmap bd) {

						}

						@Override
						public boolean onLicenseExpired() {
							return false;
						}

						@Override
						public void onSucceed(JSONObject data) {
							try {
								JSONArray array = data.getJSONArray("data");
								List<Answer> tmpList = JSON.parseArray(
										array.toString(), Answer.class);
								// An empty page ends a pull that asked for it and leaves
								// currentPage and pageCount as they were. An empty reload drops
								// the old items and shows the no-info text over the empty list,
								// which stays visible so it can be pulled again; an empty later
								// page leaves the list as it is.
								if (tmpList == null || tmpList.isEmpty()) {
									mListView.onRefreshComplete();
									if (isClean) {
										lists.clear();
										adapter.notifyDataSetChanged();
										bar.setVisibility(View.INVISIBLE);
										mListView.setVisibility(View.VISIBLE);
										no_info.setVisibility(View.VISIBLE);
									}
								} else {
									// pageCount is read before lists is cleared, so a response
									// missing it throws JSONException and leaves the shown items
									// untouched.
									pageCount = data.getInt("pageCount");
									Tank.Debug("pageCount=" + pageCount);
									if (isClean) {
										lists.clear();
									}

									mListView.onRefreshComplete();
									// Allow pulling up only while more pages remain
									mListView
											.setMode(pageCount == currentPage
													|| pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START
													: PullToRefreshBase.Mode.BOTH);
									lists.addAll(tmpList);
									no_info.setVisibility(View.INVISIBLE);
									// The progress bar is hidden only when the list first appears;
									// later pages leave visibility alone.
									if (mListView.getVisibility() != View.VISIBLE) {
										bar.setVisibility(View.INVISIBLE);
										mListView.setVisibility(View.VISIBLE);
									}

									adapter.notifyDataSetChanged();
									// Incremented after setMode, so the mode compares pageCount
									// with the page just loaded. With pageCount 3, pages 1 and 2
									// keep BOTH; page 3 switches to PULL_FROM_START and leaves
									// currentPage at 4.
									currentPage++;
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
						public boolean onFailed(JSONObject errorData) {
							// Stops the pull indicator so the list can be pulled again; the items
							// stay as they were.
							mListView.onRefreshComplete();
							return false;
						}

						@Override
						public boolean onCanceled() {
							return false;
						}
					});

			mElearningRequest.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the editor text for questionId; the editor keeps the text unless the post succeeds.
	 */
	private void addAnswer() {

		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		try {
			reParam.put("questionId", questionId);
			reParam.put("msg", mEditText.getText().toString());

			mElearningRequest = new ElearningRequest(mContext,
					"http://courses.example//iosCourses/addfrontanswer.html"
							+ reParam, param, true,
					new ElearningRequest.Listener() {

						@Override
						public void onDrawble(Bitmap bd) {
						}

						@Override
						public boolean onLicenseExpired() {
							return false;
						}

						@Override
						public void onSucceed(JSONObject data) {
							mEditText.setText("");
							Toast.makeText(mContext, "回答提交成功",
									Toast.LENGTH_SHORT).show();
							if (no_info.getVisibility() == View.VISIBLE) {
								no_info.setVisibility(View.INVISIBLE);
								mListView.setVisibility(View.VISIBLE);
							}

							// Restart at page 1 with the refresh flag, replacing every page loaded
							// so far.
							currentPage = 1;
							requestQuestionsList(true, true);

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
					});

			mElearningRequest.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		requestQuestionsList(true, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests only while the next page number is within pageCount. Before any page with items
		// arrives, pageCount 0 against currentPage 1 blocks the request; after the last of 3
		// pages, 3 >= 4 fails.
		if (pageCount >= currentPage) {
			requestQuestionsList(false, true);
		}
	}

}
