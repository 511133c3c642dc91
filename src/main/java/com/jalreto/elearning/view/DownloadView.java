/*
 * Lists the download tasks for a course's resources inside a VideoPlayActivity panel. For each
 * resource, initData reuses the task stored in the download manager's mDb when there is one.
 * Otherwise it calls requestData, which fetches the video info, builds a new TaskInfo with a local
 * file path, stores it in mDb and appends it to the list the adapter shows. The back button sends
 * the open broadcast and then closes the activity's info panel.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.adapter.TaskInfoListAdapter;
import com.jalreto.elearning.download.DownManager;
import com.jalreto.elearning.download.DownloadUtils;
import com.jalreto.elearning.download.TaskInfo;
import com.jalreto.elearning.download.TaskStat;
import com.jalreto.elearning.model.CourseChild;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadView extends LinearLayout{
	
	private Context mContext;
	private int resolvedCount;
	private String courseId;
	private String courseName;
	private DownManager mDownManager;
	/**
	 * Backing list of the adapter. It is filled both directly in initData and later from the
	 * request callbacks.
	 */
	private List<TaskInfo> lists = new ArrayList<TaskInfo>();
	private TaskInfoListAdapter adapter;
	private ListView mListView;
	private List<CourseChild> resourcesList;
	private Button backBn;//退回
	private final String ACTION_NAME="open";
	/**
	 * The request callbacks read resourcesList by index, so the list must keep its order and size
	 * while requests are outstanding.
	 */
	public DownloadView(Context context,String courseId,String courseName,List<CourseChild> resourcesList,DownManager downManager) {
		super(context);
		this.mContext = context;
		this.courseId=courseId;
		this.courseName=courseName;
		this.mDownManager=downManager;
		this.resourcesList=resourcesList;
		View view = LayoutInflater.from(context).inflate(R.layout.view_download, null);
		backBn=(Button)view.findViewById(R.id.back);
		backBn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ACTION_NAME);
				 //发送广播     
				 mContext.sendBroadcast(mIntent);
				((VideoPlayActivity)mContext).closeInfoLayout();
				
			}
		});
		mListView= (ListView) view.findViewById(R.id.list);
        adapter = new TaskInfoListAdapter(mContext, lists,mDownManager);
		mListView.setAdapter(adapter);
		 addView(view);
		 // initData runs after the adapter is attached, so every task it adds goes into the list
		 // the adapter already holds.
		 initData();
	}
	private void initData(){
		// resolvedCount counts resources already resolved, either found in mDb or answered by the server.
		// It must start at 0 before the loop.
		resolvedCount=0;
		for (int i = 0; i < resourcesList.size(); i++) {
			// The lookup uses the resource id, which is the same id set as the task id when a new
			// task is stored. A resource fetched once is therefore found here the next time.
			TaskInfo mInfo= mDownManager.mDb.get(resourcesList.get(i).getId());
			if(null!=mInfo){
				lists.add(mInfo);
				resolvedCount++;
			}else{
				// Only the index is passed, and the callback reads the resource again from
				// resourcesList.
				requestData(i);
			}
		}
		
	}
	/**
     * 请求数据
     */
    private void requestData(final int position) {
            JSONObject jsonParam = new JSONObject();
            RequestParam requestParam = new RequestParam();
            // The server is asked by resource id, and the answer's data object carries the encoded
            // url.
            requestParam.put("id", resourcesList.get(position).getId());
			ElearningRequest mElearningRequest = new ElearningRequest(mContext, 
					 "http://learning.example//iosCourses/loadVideoInfo.html" + requestParam , jsonParam, false, new ElearningRequest.Listener() {

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public boolean onFailed(JSONObject errorData) {
							// A failed request adds no task and leaves resolvedCount unchanged.
							return false;
						}

						@Override
						public void onSucceed(JSONObject data) {
							try {
								JSONObject obj=data.getJSONObject("data");
								// A resource without a url still counts toward resolvedCount but adds no
								// task.
								if(obj.isNull("url")){
									resolvedCount++;
									// Refreshed once every resource has been resolved. Three
									// resources need resolvedCount == 3.
									if(resolvedCount==resourcesList.size()){
										adapter.notifyDataSetChanged();
									}
								}else{
									// The url field is decoded through Security and then prefixed
									// with the host to form the download url.
									String url="http://learning.example//" +Security.getInstance().decode(obj.getString("url"));
									TaskInfo mInfo=new TaskInfo();
									mInfo.setTaskID(resourcesList.get(position).getId());
									mInfo.setTaskUrl(url);
									// The local file goes under Elearning/Download on external
									// storage and is named by DownloadUtils from the download url.
									mInfo.setFilePath(Environment.getExternalStorageDirectory()+"/Elearning/Download/"+ DownloadUtils.getFileName(url));
									mInfo.setStat(TaskStat.STAT_UNQUEUE);
									mInfo.setCourseName(courseName);
									mInfo.setCourseId(courseId);
									mInfo.setResourceName(resourcesList.get(position).getName());
									lists.add(mInfo);
									try {
										// The task is stored so that initData finds it on the next
										// opening. A storage failure is only logged, and the task
										// still shows.
										mDownManager.mDb.add(mInfo);
									} catch (Exception e) {
										e.printStackTrace();
									}
									resolvedCount++;
									// Each added task is shown at once: the list must not change
									// unseen while other answers are pending, or never come.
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
}
