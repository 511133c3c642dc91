/*
 * Shows a paged list of questions for one lesson. The list is loaded from the server and appended
 * into a list that an adapter displays. The constructor builds the layout, shows a progress bar
 * and fetches page one. Pulling down or calling getQue restarts at page one and replaces the
 * items, while pulling up appends the next page. currentPage and pageCount are shared by the
 * request callback and the pull handlers: they decide whether another page may be requested, and
 * the pull mode is switched so pull-up is offered only while pages remain.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.adapter.MyQuestionListAdapter;
import com.jalreto.elearning.model.Question;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionView extends LinearLayout implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshListView mListView;
    /**
     * The adapter is given this same list object, so it is only changed in place through clear and
     * addAll, never reassigned.
     */
    private List<Question> lists = new ArrayList<Question>();
    private MyQuestionListAdapter adapter;
    private final String ACTION_NAME = "open";
    private Context mContext;
    /**
     * This is the next page to request; it advances only after a non-empty page arrives.
     */
    private int currentPage = 1;//当前页码
    /**
     * Stays 0 until the first non-empty response sets it.
     */
    private int pageCount;//服务器端的总页码
    private Button backBn;
    /**
     * Also chooses which activity the back button casts the context to.
     */
    private int type;      //0表示点播 1表示直播
    private String courseId;
    private ProgressBar bar;
    private TextView no_info;
    /**
     * Replaced by each new request.
     */
    private ElearningRequest mElearningRequest;        //提交请求
   
	/**
	 * The context must be a VideoPlayActivity when type is 0 and a LivePlayActivity otherwise, or
	 * the back button's cast fails.
	 */
	public MyQuestionView(Context context, String id, int type) {
        super(context);
        mContext = context;
        courseId = id;
        this.type = type;
        View view = LayoutInflater.from(context).inflate(R.layout.view_myquestion, null);
        backBn = (Button)view.findViewById(R.id.back);
        backBn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The broadcast goes out before the hosting activity closes the info layout.
				Intent mIntent = new Intent(ACTION_NAME);
		        mContext.sendBroadcast(mIntent);
		        if(MyQuestionView.this.type == 0){
		        	((VideoPlayActivity) mContext).closeInfoLayout();
		        }else{
		        	((LivePlayActivity) mContext).closeInfoLayout();
		        }
			}
        });
        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mListView.setOnRefreshListener(this);
        bar = (ProgressBar) view.findViewById(R.id.bar);
        no_info = (TextView) view.findViewById(R.id.no_info);
        bar.setVisibility(View.VISIBLE);
        no_info.setVisibility(View.INVISIBLE);
        // The list stays hidden until the first response decides between showing items and showing
        // the no-data text.
        mListView.setVisibility(View.INVISIBLE);
        this.addView(view);
        adapter = new MyQuestionListAdapter(mContext,lists,type);
        mListView.setAdapter(adapter);
        requestQuestionsList(true);
    }
	
	/** 从第一页重新获取问题列表 **/
	
	public void getQue()
	{
		 currentPage = 1;
	     requestQuestionsList(true);
	     
	}

    /** 请求我的问题列表数据*/
    private void  requestQuestionsList(boolean isClean){
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        try {
            // The lesson id and page number travel as query parameters appended to the URL by
            // string concatenation; the JSON body param stays empty.
            reParam.put("lessonId", courseId); 
            Log.e("123","ID:" + courseId);
            reParam.put("pageNum", currentPage);
            reParam.put("type", "course");
            // 请求url
            String url = "http://learning.example//iosCourses/getQuetitle.html" + reParam;
            mElearningRequest = new ElearningRequest(mContext, url, param, false, new ElearningRequest.Listener() {
                @Override
                public void onSucceed(JSONObject data) {
                    try {
                        JSONArray arr = data.getJSONArray("data");
                        System.out.println("获取的我的问题的数据------》 ："+arr);
                        // A missing "data" or "pageCount" key throws JSONException, which is
                        // caught below and only printed.
                        List<Question> tempList = JSON.parseArray(arr.toString(), Question.class);
                        if (null != tempList && !tempList.isEmpty()) {
                            pageCount = data.getInt("pageCount");
                            Tank.Debug("pageCount=" + pageCount);
                            // A reload drops the old list here, or in the empty branch below.
                            if (isClean) {
                                lists.clear();
                            }
                            mListView.onRefreshComplete();
                            // 还有后续页时允许上拉加载更多
                            mListView.setMode(pageCount != currentPage && pageCount != 0 ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                            lists.addAll(tempList);
                            // The progress bar is hidden and the list shown on the first non-empty
                            // page; any non-empty page hides the no-data text.
                            no_info.setVisibility(View.GONE);
                            if(mListView.getVisibility() != View.VISIBLE){
                                bar.setVisibility(View.INVISIBLE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            // Only a non-empty page moves the counter, so an empty or failed page
                            // is requested again on the next pull.
                            currentPage++;
                        }else{
                        	  // An empty response ends a pull that asked for it. An empty reload
                        	  // drops the old items and shows the no-data text over the empty
                        	  // list, which stays visible so it can be pulled again; an empty
                        	  // later page leaves the list as it is.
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
                public boolean onFailed(JSONObject errorData) {
                    // A failure only stops the pull indicator; the items and the page counter stay
                    // as they were.
                    mListView.onRefreshComplete();
                    return false;
                }

                @Override
                public boolean onLicenseExpired() {
                    // License expiry, cancellation and lack of network take no action in this
                    // view.
                    return false;
                }

                @Override
                public boolean onCanceled() {
                    return false;
                }

                @Override
                public boolean onNoNetworkException() {
                    return false;
                }

                @Override
                public void onDrawble(Bitmap bd) {
                }
            });
            mElearningRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 with isClean true makes the next non-empty response replace the
		// items instead of appending.
		currentPage = 1;
        requestQuestionsList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once the last page is loaded, currentPage exceeds pageCount (pageCount 3, currentPage
		// 4), so no request is sent. Before any data arrives, pageCount is 0 and the check also
		// fails.
		if (pageCount >= currentPage) {
			requestQuestionsList(false);
		}
	}

   

}
