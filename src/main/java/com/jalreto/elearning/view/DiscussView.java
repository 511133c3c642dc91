/*
 * Shows a course's comment list with pull-to-refresh paging, plus a form to post a rated comment,
 * inside a panel of VideoPlayActivity. The constructor inflates the layout, wires the buttons and
 * loads page 1. requestQuestionsList fetches one page, replaces or extends the shared list and
 * advances currentPage, and the two pull callbacks choose between a full reload and the next page.
 * addDiscuss sends the rating and text once the save handler has checked both, and on success
 * closes the panel. The context must be a VideoPlayActivity, because the back and success paths
 * cast it to that type.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.adapter.DiscussListAdapter;
import com.jalreto.elearning.model.Discuss;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussView extends LinearLayout implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private List<Discuss> lists = new ArrayList<Discuss>();
	private DiscussListAdapter adapter;
	private Context mContext;
	private PullToRefreshListView mListView;
	/**
	 * Next page to request. It is raised by one after each page that loads, so after page 2 loads
	 * it holds 3.
	 */
	private int currentPage = 1;// 初始为第一页
	/**
	 * Total page count taken from the last successful answer. It is 0 until then, and with 0 the
	 * pull-up check never requests a page.
	 */
	private int pageCount;// 页数
	private ElearningRequest mElearningRequest;
	private String courseId;//课程ID
	private ImageView discuss_imager;//评论的时候，没有选择星星的时候提示
	private ImageView discuss_novalues_imager;//评论的时候，没有填写评论内容的时候提示
	private Button backBn;//退回
	private Button back2Bn;
	private RatingBar bar;//评论的星
	private Button saveBn;//评论按钮
	private EditText mEditText;
	/**
	 * Action of the broadcast sent whenever this panel closes, either by a back button or after a
	 * comment is posted.
	 */
	private final String ACTION_NAME="open";
	public DiscussView(Context context,String id) {
		super(context);
		this.mContext = context;
		this.courseId=id;
		View view = LayoutInflater.from(context).inflate(R.layout.view_discuss, null);
		mListView= (PullToRefreshListView) view.findViewById(R.id.list);
		discuss_imager= (ImageView) view.findViewById(R.id.discuss_imager);
		discuss_novalues_imager= (ImageView) view.findViewById(R.id.discuss_novalues_imager);
		bar= (RatingBar) view.findViewById(R.id.ratingbar);
		mEditText= (EditText) view.findViewById(R.id.editview);
		backBn=(Button)view.findViewById(R.id.back);
		// Both back buttons do the same thing: they send the open broadcast first and then ask the
		// hosting activity to close its info panel.
		backBn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ACTION_NAME);
				 //发送广播     
				 mContext.sendBroadcast(mIntent);
				((VideoPlayActivity)mContext).closeInfoLayout();
			}
		});
		back2Bn=(Button)view.findViewById(R.id.backbn);
		back2Bn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ACTION_NAME);
				 //发送广播     
				 mContext.sendBroadcast(mIntent);
				((VideoPlayActivity)mContext).closeInfoLayout();
			}
		});
		saveBn=(Button)view.findViewById(R.id.save);
		saveBn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getRating returns a float and the cast truncates it, so 0.5 stars becomes 0 and
				// is treated below as no rating.
				System.out.println("评论的星的大小是："+(int)bar.getRating());
				// The text is checked before the rating, so when both are missing only the
				// empty-text hint shows. Each hint hides the other when it appears.
				if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
					discuss_novalues_imager.setImageResource(R.drawable.diss_no_value);
					discuss_novalues_imager.setVisibility(View.VISIBLE);
					discuss_imager.setVisibility(View.GONE);
				}else if((int)bar.getRating()==0){
					discuss_imager.setImageResource(R.drawable.discuss_prompt_imager);
					discuss_imager.setVisibility(View.VISIBLE);
					discuss_novalues_imager.setVisibility(View.GONE);
				}else{
					addDiscuss();
				}
				
			}
		});
		//开启监听
		bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Any rating change, even one back to zero, hides the missing-star hint. Save
				// checks the rating again anyway.
				discuss_imager.setVisibility(View.GONE);
				
			}
		});
		mEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a click on the field hides the empty-text hint.
				discuss_novalues_imager.setVisibility(View.GONE);
				
			}
		});
		mEditText.setFilters(new InputFilter[] {  
                new InputFilter.LengthFilter(30)
        });  
		// setFilters replaces the whole filter array, so the limit in effect is 500 characters.
		mEditText.setFilters(new InputFilter[] {  
                new InputFilter.LengthFilter(500) 
        });  
		mListView.setOnRefreshListener(this);
		 // The adapter reads lists directly, so later changes to lists only need
		 // notifyDataSetChanged to show.
		 adapter = new DiscussListAdapter(mContext, lists);
		 mListView.setAdapter(adapter);
		 addView(view);
		 // The initial load asks for page 1 and clears the list before filling it.
		 requestQuestionsList(true);
	}
	/**
	 * 刷新数据
	 */
	public void updateData() {
		// Same as a pull-down: it restarts from page 1 and replaces the list.
		currentPage = 1;
		requestQuestionsList(true);
	}
	/**
     * 获取当前课程下的评论
     * @param isClean 是否清空列表
     */
    private void requestQuestionsList(final boolean isClean) {
            JSONObject jsonParam = new JSONObject();
            RequestParam requestParam = new RequestParam();
            try {
            	// The parameters reach the server through RequestParam's string form appended to
            	// the URL. jsonParam stays empty.
            	requestParam.put("courseId", courseId);
            	requestParam.put("pageNum", currentPage);
			mElearningRequest = new ElearningRequest(mContext, 
					 "http://learning.example//iosCourses/frontdiscusslist.html" + requestParam , jsonParam, false, new ElearningRequest.Listener() {

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public boolean onFailed(JSONObject errorData) {
							 // A failure ends the refresh animation and leaves both currentPage
							 // and the list unchanged.
							 mListView.onRefreshComplete();
							return false;
						}

						@Override
						public void onSucceed(JSONObject data) {
							try {
								// Parsing happens before the list is cleared, so an answer without
								// data or pageCount throws JSONException and keeps the current
								// items.
								JSONArray _jsonarray = data.getJSONArray("data");
								List<Discuss> tmpList = JSON.parseArray(_jsonarray.toString(), Discuss.class);
								pageCount = data.getInt("pageCount");
								if (isClean) {
									lists.clear();
								}
								 mListView.onRefreshComplete();
								 // Pull-up is disabled when the page just loaded is the last one
								 // or there are no pages. With pageCount 3, loading page 3 gives
								 // PULL_FROM_START, while loading page 1 gives BOTH.
								 mListView.setMode(pageCount == currentPage
										|| pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START
										: PullToRefreshBase.Mode.BOTH);
								lists.addAll(tmpList);
								adapter.notifyDataSetChanged();
								// currentPage is advanced only on success, so after a failure the
								// next pull asks for the same page again.
								currentPage++;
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
						public boolean onLicenseExpired() {
							return false;
						}
					});
			mElearningRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    /**
     * 添加评论
     */
    private void addDiscuss() {
            JSONObject jsonParam = new JSONObject();
            RequestParam requestParam = new RequestParam();
            try {
            	requestParam.put("courseId", courseId);
            	// The rating is sent as its truncated integer in text form, so 3.5 stars sends 3.
            	// The message is sent untrimmed.
            	requestParam.put("num", (int)bar.getRating()+"");
            	requestParam.put("msg", mEditText.getText().toString());
			mElearningRequest = new ElearningRequest(mContext, 
					 "http://learning.example//iosCourses/addfrontdiscuss.html" + requestParam , jsonParam, true, new ElearningRequest.Listener() {

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public boolean onFailed(JSONObject errorData) {
							try {
								// Status 201 is the only failure that shows a message, and any
								// other status is silent. Error data without a status key ends in
								// the catch.
								if(errorData.getInt("status")==201){
									Toast.makeText(mContext, "您已经评论过该课程！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return false;
						}

						@Override
						public void onSucceed(JSONObject data) {
							Toast.makeText(mContext, "评论提交成功", Toast.LENGTH_SHORT).show();
							((VideoPlayActivity)mContext).closeInfoLayout();
							Intent mIntent = new Intent(ACTION_NAME);
							 //发送广播     
							 mContext.sendBroadcast(mIntent);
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
					});
			mElearningRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// A pull-down always restarts from page 1, and the list is cleared when the answer
		// arrives.
		currentPage = 1;
		requestQuestionsList(true);
	}
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// The next page is requested only while currentPage has not passed pageCount. With
		// pageCount 3, currentPage 3 loads the last page and currentPage 4 requests nothing.
		if (pageCount >= currentPage) {
			requestQuestionsList(false);
		}
		
	}

}
