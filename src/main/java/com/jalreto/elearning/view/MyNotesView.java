/*
 * Shows the user's notes for a resource in a pull-to-refresh list, inside the info panel of either
 * VideoPlayActivity or LivePlayActivity. Nearly all of its state is static. The public static
 * requestData therefore works against the list, views and page counters of the most recently built
 * panel, and other code can call it or set currentPage directly. The constructor shows a progress
 * bar, registers a receiver that resets paging, and loads the page given by cPage. Each successful
 * load appends or replaces items, switches between the progress, list and no-info views, and
 * advances currentPage.
 */
package com.jalreto.elearning.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.jalreto.elearning.adapter.VideoMyNotesListAdapter;
import com.jalreto.elearning.model.Note;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotesView  extends LinearLayout implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	/**
	 * Static and shared by every instance, and the latest panel's adapter wraps it.
	 */
	private static List<Note> lists = new ArrayList<Note>();
	public static VideoMyNotesListAdapter adapter=null;
	private static Context mContext;
	private static PullToRefreshListView mListView;
	/**
	 * Public, static next page to request. The constructor sets it from cPage, so a panel can open
	 * at a page other than 1.
	 */
	public static int currentPage = 1;// 初始为第一页
	private static int mycurrentpage = 1;
	private static int pageCount;// 页数
	private static ElearningRequest mElearningRequest;
	private static String courseId;//课程ID
	
	private final String ACTION_NAME="open";
	private int type;
	private static ProgressBar bar;
	private static TextView no_info;
	private Button backButton;//退回
	/**
	 * A type of 0 means the host is VideoPlayActivity, and any other value means LivePlayActivity.
	 * player and playBn are handed to the adapter.
	 */
	public MyNotesView(Context context,String id,int t,MediaPlayer player,ImageView playBn,int cPage) {
		super(context);
		this.mContext = context;
		courseId=id;
		type=t;
		currentPage=cPage;
		
		View view = LayoutInflater.from(context).inflate(R.layout.view_mynotes, null);
		backButton=(Button)view.findViewById(R.id.back);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mListView.setOnRefreshListener(this);
		bar=(ProgressBar)view.findViewById(R.id.bar);
		no_info=(TextView)view.findViewById(R.id.no_info);
		// Until the first answer arrives, only the progress bar is visible.
		bar.setVisibility(View.VISIBLE);
		no_info.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		//注册广播
		IntentFilter mynotes=new IntentFilter();
  		mynotes.addAction("cn.mynotesview");
  		// On "cn.mynotesview" the receiver resets paging to page 1 and empties the shared list.
  		// It is unregistered when the panel leaves the window (onDetachedFromWindow).
  		mContext.registerReceiver(myNotes, mynotes);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ACTION_NAME);
				 //发送广播     
				 mContext.sendBroadcast(mIntent);
				 if(adapter!=null){
					 adapter.stopPlayer();
				 }
				 // The cast follows type, so the context must be the activity that matches it.
				 if(type==0){
					 ((VideoPlayActivity)mContext).closeInfoLayout();
				 }else{
					 ((LivePlayActivity)mContext).closeInfoLayout();
				 }
				
			}
		});
		addView(view);
		adapter=new VideoMyNotesListAdapter(mContext, lists, player, t,playBn,this);
	    mListView.setAdapter(adapter);
	 // 初始化请求数据
     requestData(true);
	}
	
	// 面板被移除或界面销毁时注销广播（每次打开都会新建面板，不会再加回）
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(myNotes);
	}

	/**
	 * Field initializers run before the constructor body, so myNotes is already set when the
	 * constructor registers it.
	 */
	private  BroadcastReceiver myNotes = new BroadcastReceiver() {
	    	  @Override
				public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("cn.mynotesview")){
					System.out.println("获取问答的列表的数据");
					// It neither notifies the adapter nor starts a request, so the list refills on
					// the next requestData call.
					currentPage = 1;
					lists.clear();
				}
				}
	    };

	/**
     * 获取当前课程下的笔记
     * 
     * @param isClean
     *            是否清空列表
     */
    public static void requestData(final boolean isClean) {

            JSONObject jsonParam = new JSONObject();
            RequestParam requestParam = new RequestParam();
            // The id sent as resourceId is courseId, and each page holds up to 6 notes.
            requestParam.put("resourceId", courseId);
            requestParam.put("pageNum", currentPage);
            requestParam.put("pageSize", 6);
            mElearningRequest = new ElearningRequest(mContext,
    				 "http://learning.example//iosCourses/listNote.html" + requestParam , jsonParam, false, new ElearningRequest.Listener() {

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public boolean onFailed(JSONObject errorData) {
							// A failure only ends the refresh animation, so the progress bar stays
							// if the list was never shown.
							mListView.onRefreshComplete();
							return false;
						}

						@Override
						public void onSucceed(JSONObject data) {
							try {
								JSONArray _jsonarray = data.getJSONArray("data");
								List<Note> tmpList = JSON.parseArray(_jsonarray.toString(), Note.class);
								// An empty page ends a pull that asked for it. pageCount and
								// currentPage stay unchanged. An empty reload drops the old items
								// and shows the "no info" text over the empty list, which stays
								// visible so it can be pulled again; an empty later page leaves
								// the list as it is.
								if(tmpList==null||tmpList.isEmpty()){
									mListView.onRefreshComplete();
									if (isClean) {
										lists.clear();
										adapter.notifyDataSetChanged();
										bar.setVisibility(View.INVISIBLE);
										mListView.setVisibility(View.VISIBLE);
										no_info.setVisibility(View.VISIBLE);
									}
								}else{
									pageCount = data.getInt("pageCount");
									Tank.Debug("pageCount=" + pageCount);
									if (isClean) {
										lists.clear();
									}
									 mListView.onRefreshComplete();
									 // With pageCount 2, loading page 1 allows pull-up, while
									 // loading page 2 allows only pull-down.
									 mListView.setMode(pageCount == currentPage
 											|| pageCount == 0 ? PullToRefreshBase.Mode.PULL_FROM_START
 											: PullToRefreshBase.Mode.BOTH);
									lists.addAll(tmpList);
									no_info.setVisibility(View.INVISIBLE);
									// The progress bar is swapped for the list only while the list
									// is still hidden.
									if(mListView.getVisibility()!=View.VISIBLE){
										bar.setVisibility(View.INVISIBLE);
										mListView.setVisibility(View.VISIBLE);
									}
									currentPage++;
									mycurrentpage = currentPage;
									 adapter.notifyDataSetChanged();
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
						public boolean onLicenseExpired() {
							return false;
						}
					});
			mElearningRequest.execute();
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads from page 1, and the answer replaces the list.
		currentPage = 1;
		requestData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With pageCount 2 and currentPage 3, nothing is requested.
		if (pageCount >= currentPage) {
			requestData(false);
		}
	}
}
