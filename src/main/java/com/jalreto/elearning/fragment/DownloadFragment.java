/*
 * Shows the stored download tasks as an expandable list grouped by course name, or a placeholder
 * image when there are none. The view is inflated once. Each time the fragment starts, getData
 * reads every task from the download manager database of the host MainActivity, sorts the tasks
 * into groups by course name and hands the groups to the adapter.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.DownloadExpandableListAdapter;
import com.jalreto.elearning.download.TaskInfo;
import com.jalreto.elearning.model.CourseMenu;
import com.jalreto.elearning.model.GroupFriend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class  DownloadFragment extends Fragment {
	private ExpandableListView mListView;
	private Context mContext;
	private DownloadExpandableListAdapter adapter;
	private ImageView iv_no;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.download_fragment, container, false);
		mListView = (ExpandableListView) view.findViewById(R.id.download_explist);
		iv_no=(ImageView)view.findViewById(R.id.download_no);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// The list reloads on every start, not only once in onCreateView, so it shows tasks that
		// were added or finished while the fragment was off screen.
		getData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).endAppliction();
	}
	
	/**
	 * Grouping example: tasks (A,v1), (B,v2), (A,v3) give the set {A,B} and two groups, A with v1
	 * and v3 and B with v2. Group order follows HashSet iteration and is not fixed, while rows
	 * inside a group keep the query order.
	 */
	private void getData(){	
		List<TaskInfo> list=((MainActivity) mContext).mDownManager.mDb.query();
		for(TaskInfo task:list){
			Log.e("my1", "课程名："+task.getCourseName()+"视频名："+task.getResourceName()+"课程id"+task.getCourseId());
		}
		if(list.size()!=0){
			List<GroupFriend> glist=new ArrayList<GroupFriend>();			
			Set<String> setname=new HashSet<String>();
			for(TaskInfo taskInfo:list){
				String sname=taskInfo.getCourseName();
				setname.add(sname);
			}
			for(String s:setname){
				List<CourseMenu> clist=new ArrayList<CourseMenu>();
				for(TaskInfo task:list){
					if(task.getCourseName().equals(s)){
						// Each row is a CourseMenu: the task id goes into id and the course id
						// into parentId, so the adapter needs only CourseMenu items.
						CourseMenu courseMenu=new CourseMenu();
						courseMenu.setName(task.getResourceName());
						courseMenu.setParentId(task.getCourseId());
						courseMenu.setStat(task.getStat());
						courseMenu.setId(task.getTaskID());
						clist.add(courseMenu);
					}					
				}
				GroupFriend gf=new GroupFriend(s, clist);
				glist.add(gf);				
			}			
			adapter=new DownloadExpandableListAdapter(mContext, glist);			
			mListView.setAdapter(adapter);
			iv_no.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			iv_no.setBackgroundResource(R.drawable.no_download);
			iv_no.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
}
