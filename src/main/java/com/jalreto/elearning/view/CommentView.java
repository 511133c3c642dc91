/*
 * Shows the comments on one resource as a paged pull-to-refresh list, posts new comments, and
 * reloads page 1 every 20 seconds while the panel is open. The constructor builds the panel, loads
 * page 1 and starts a background thread. While polling is true, that thread sends message 1 to
 * mHandler, which runs updateData on the handler's thread. requestCommentList replaces or extends
 * lists and advances currentPage. Pulling down, updateData and a successful addComment restart at
 * page 1, and pulling up fetches the next page while pageCount allows.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.jalreto.elearning.adapter.CommentListAdapter;
import com.jalreto.elearning.model.Comment;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ProtocolCode;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentView extends LinearLayout implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Total page count from the last response that held items; it stays 0 until such a response
	 * arrives.
	 */
	private int pageCount;
	private List<Comment> lists = new ArrayList<Comment>();

	/**
	 * Number of the next page to request: it starts at 1 and rises only after a page with items
	 * has been added.
	 */
	private int currentPage = 1;

	private Context mContext;
	private Button backBn;
	private TextView saveBn;

	private CommentListAdapter adapter;

	private EditText mEditText;

	private String resourceId;
	private PullToRefreshListView mListView;

	private ElearningRequest mElearningRequest;

	/**
	 * 0 makes the back button call VideoPlayActivity, any other value LivePlayActivity; the
	 * context must be that activity or the cast throws ClassCastException.
	 */
	private int type;
	private ProgressBar bar;

	private TextView no_info;

	/**
	 * This keeps the polling thread alive. It is cleared by the back button and when the view
	 * leaves the window (another panel replaces it, or the activity ends).
	 */
	private volatile boolean polling;

	/**
	 * mHandler is a field initializer, so it already exists when this constructor starts the
	 * polling thread.
	 */
	public CommentView(Context context, String resourceId, int type) {
		super(context);
		this.mContext = context;
		this.resourceId = resourceId;
		this.type = type;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_comment, null);
		backBn = (Button) view.findViewById(R.id.back);
		bar = (ProgressBar) view.findViewById(R.id.bar);
		backBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Broadcasts an intent with action "open" and clears polling before the host
				// activity closes the panel.
				Intent mIntent = new Intent("open");

				mContext.sendBroadcast(mIntent);
				polling = false;
				if (CommentView.this.type == 0) {
					((VideoPlayActivity) mContext).closeInfoLayout();
				} else {
					((LivePlayActivity) mContext).closeInfoLayout();
				}

			}
		});
		saveBn = (TextView) view.findViewById(R.id.save);
		saveBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				addComment();
			}
		});
		no_info = (TextView) view.findViewById(R.id.no_info);
		mEditText = (EditText) view.findViewById(R.id.editview);
		// Comments are capped at 100 characters as they are typed.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				100) });
		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		adapter = new CommentListAdapter(mContext, lists, resourceId, type);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		bar.setVisibility(View.VISIBLE);
		no_info.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		addView(view);
		requestCommentList(true);
		// Set before the thread starts, so its first loop check sees true. The back button and
		// onDetachedFromWindow clear it.
		polling = true;
		// Reload the comment list every 20 seconds until the view is closed
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The flag is read only before each sleep. Clearing it therefore ends the loop
				// within up to 20 seconds, and one last message 1 can still be sent after that.
				while (polling) {
					try {
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						// An interrupt only cuts the wait short: the message is still sent and the
						// loop goes on while polling is true.
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	/**
	 * Each poll calls this, so pages loaded by pulling up are dropped and only page 1 is shown
	 * again.
	 */
	public void updateData() {
		currentPage = 1;
		requestCommentList(true);
	}

	// 面板被移除或界面销毁时停止轮询（每次打开都会新建面板，不会再加回）
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		polling = false;
	}

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
	 * view, so updateData runs there and not on the polling thread. Message codes other than 1 are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateData();
				break;

			}
		}
	};

	/**
	 * isClean replaces the shown items instead of appending to them; the page requested is always
	 * currentPage, and unlike the answer list no refresh flag is sent.
	 */
	private void requestCommentList(final boolean isClean) {

		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		try {
			reParam.put("resourceId", resourceId);
			reParam.put("pageNum", currentPage);
			System.out.println("resourceId----:" + resourceId
					+ "currentPage----:" + currentPage);
			mElearningRequest = new ElearningRequest(mContext,
					"http://courses.example//iosCourses/listComment.html"
							+ reParam, param, false,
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

							JSONArray array;
							try {
								array = data.getJSONArray("data");

								List<Comment> tmpList = JSON.parseArray(
										array.toString(), Comment.class);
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
									System.out.println("pageCount-----------"
											+ pageCount);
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
									mListView.setVisibility(View.VISIBLE);
									no_info.setVisibility(View.GONE);
									bar.setVisibility(View.INVISIBLE);
									mListView.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
									// Incremented after setMode, so the mode compares pageCount
									// with the page just loaded. With pageCount 2, page 1 keeps
									// BOTH; page 2 switches to PULL_FROM_START and leaves
									// currentPage at 3.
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
	 * Posts the editor text for resourceId. Any response reaching onSucceed clears the editor, but
	 * the toast and reload happen only when status equals ProtocolCode.INVOKE_SUCCEED.
	 */
	private void addComment() {

		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		try {
			reParam.put("resourceId", resourceId);
			reParam.put("msg", mEditText.getText().toString());

			mElearningRequest = new ElearningRequest(mContext,
					"http://courses.example//iosCourses/addComment.html"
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
							try {
								mEditText.setText("");
								// A response without status throws JSONException after the editor
								// has already been cleared; the exception is only logged.
								int status = data.getInt("status");
								if (ProtocolCode.INVOKE_SUCCEED == status) {
									Toast.makeText(mContext, "留言提交成功",
											Toast.LENGTH_SHORT).show();
									updateData();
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
		requestCommentList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests only while the next page number is within pageCount. Before any page with items
		// arrives, pageCount 0 against currentPage 1 blocks the request.
		if (pageCount >= currentPage) {
			requestCommentList(false);
		}
	}

}
