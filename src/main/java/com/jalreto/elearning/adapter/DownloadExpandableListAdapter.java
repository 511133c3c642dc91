/*
 * Shows downloaded course videos grouped by course in an expandable list, and drives deleting,
 * playing and pausing them. Tapping a group's flag asks for confirmation. On confirm, a worker
 * thread removes each of the group's downloads from the activity's download manager, then posts a
 * message to the handler. The handler drops the group from groups, shows a toast, sends a
 * broadcast and refreshes the list on the adapter's thread. Each child row can start playback
 * through PlayVideo, or toggle its download task between started and stopped through the
 * application's download manager.
 */
package com.jalreto.elearning.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.ElearningApplication;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.download.TaskInfo;
import com.jalreto.elearning.download.TaskStat;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.model.CourseMenu;
import com.jalreto.elearning.model.GroupFriend;
import com.jalreto.elearning.util.PlayVideo;

import java.util.List;

/**
 * @Title: DownloadExpandableListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 下载视频列表可伸缩适配器
 */
public class DownloadExpandableListAdapter extends BaseExpandableListAdapter {

	public  Context mContext;						//上下文
	/**
	 * Each GroupFriend supplies a group name and indexed children; the handler removes entries
	 * from this list by index.
	 */
	public List<GroupFriend> groups;				//数据源

	public DownloadExpandableListAdapter(Context context, List<GroupFriend> groups) {
		this.mContext = context;
		this.groups = groups;
		// Reading the size here means groups must not be null when the adapter is built.
		Log.e("my", groups.size()+ "-=-=");
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's name, which getGroupView shows through toString.
		return groups.get(groupPosition).getGroupName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, and removing a group shifts the positions of the groups after
		// it, so ids are not stable.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder gholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.download_expand_group_item, null);
			gholder = new GroupViewHolder();
			gholder.tv_coures_name = (TextView) convertView
					.findViewById(R.id.download_courses_name);
			gholder.tv_coures_flag = (TextView) convertView
					.findViewById(R.id.download_courses_flag);
			convertView.setTag(gholder);
		} else {
			gholder = (GroupViewHolder) convertView.getTag();
		}

		gholder.tv_coures_name.setText(getGroup(groupPosition).toString());
		// The listener is set on every bind, not only at inflation, so a recycled view always
		// targets the group it now shows.
		gholder.tv_coures_flag
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dalig(groupPosition);
					}
				});

		return convertView;
	}

	//判断是不是要删除
	public void dalig(final int position) {
		// Deletion starts only from the positive button; the negative button just closes the
		// dialog and changes nothing.
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setMessage("确认删除？");
		ab.setTitle("提示");
		ab.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download removals run on a new thread; the list itself is changed later by
				// the handler.
				MyThread mt = new MyThread(position);
				Thread th = new Thread(mt);
				th.start();
			}
		});
		ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ab.create().show();

	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.download_expand_child_item, null);
			cholder = new ChildViewHolder();
			cholder.iv_play = (ImageView) convertView
					.findViewById(R.id.download_video_play);
			cholder.tv_video_name = (TextView) convertView
					.findViewById(R.id.download_video_name);
			cholder.tv_video_flag = (TextView) convertView
					.findViewById(R.id.download_video_flag);
			convertView.setTag(cholder);
		} else {
			cholder = (ChildViewHolder) convertView.getTag();
		}
		

			//播放
		cholder.iv_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the id is filled in, taken from the child's parent id; PlayVideo receives
				// this course together with the child's position.
				Course course = new Course();
				course.setId(groups.get(groupPosition).getChild(childPosition)
						.getParentId());
				System.out.println("获取的课程id是："
						+ groups.get(groupPosition).getChild(childPosition)
								.getParentId());
				PlayVideo.getVideoUrl(mContext, 0L, course, childPosition);
			}
		});

		
		cholder.tv_video_name.setText(groups.get(groupPosition)
				.getChild(childPosition).getName());

		// Stat values 1, 2, 8 and 3 each map to a label. Any other value leaves the label the
		// recycled view last showed. Only the value 8 disables the label.
		cholder.tv_video_flag.setEnabled(true);
		if (groups.get(groupPosition).getChild(childPosition).getStat() == TaskStat.STAT_UNQUEUE) {
			cholder.tv_video_flag.setText("未添加");
		} else if (groups.get(groupPosition).getChild(childPosition).getStat() == 2) {
			cholder.tv_video_flag.setText("已暂停");
		} else if (groups.get(groupPosition).getChild(childPosition).getStat() == TaskStat.STAT_DOWNLOADED){
			cholder.tv_video_flag.setText("下载完成");
			cholder.tv_video_flag.setEnabled(false);
		} else if (groups.get(groupPosition).getChild(childPosition).getStat() == TaskStat.STAT_DOWNLOADING){
			cholder.tv_video_flag.setText("下载中");
		}
		// Copied into a final local so the click listener can update this row's label.
		final ChildViewHolder holder = cholder;
		//开始或暂停下载
		cholder.tv_video_flag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ElearningApplication app = (ElearningApplication) mContext.getApplicationContext();
				CourseMenu cm = groups.get(groupPosition).getChild(childPosition);
				// The task is looked up in the manager's mDb by the chapter's id. If
				// findThreadById finds no thread, the task is started with its URL and the label
				// set to 下载中; otherwise it is stopped and the label set to 已暂停.
				TaskInfo info=app.getmDownManager().mDb.get(cm.getId());
				if(!app.getmDownManager().findThreadById(info.getTaskID())){
					
					app.getmDownManager().startTask(info.getTaskID(), info.getTaskUrl());
					holder.tv_video_flag.setText("下载中");
				}else{
					app.getmDownManager().stopTask(info.getTaskID());
					holder.tv_video_flag.setText("已暂停");
					
				}

			}
		});

		return convertView;
		
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class GroupViewHolder {
		TextView tv_coures_name;
		TextView tv_coures_flag;
	}

	static class ChildViewHolder {
		ImageView iv_play;
		TextView tv_video_name;
		TextView tv_video_flag;
	}

	class MyThread implements Runnable {
		/**
		 * Group position captured when the user confirmed, so later binds do not change which
		 * group is removed.
		 */
		final int Position;

		public MyThread(int position) {
			Position = position;
		}

		@Override
		public void run() {
			// The bound is re-read from the same group on each pass, and each child's id is handed
			// to the activity's download manager for removal.
			for (int i = 0; i < groups.get(Position).getChildSize(); i++) {

				((MainActivity) mContext).mDownManager
						.remove(groups.get(Position).getChild(i).getId());

			}

			// groups is left alone on this worker thread: the message to hand removes the group
			// and refreshes the list on the adapter's thread, in one step.
			Message msg = new Message();
			msg.arg1=1;
			msg.arg2=Position;
			hand.sendMessage(msg);

		}

	}
	/**
	 * A Handler made without a Looper binds to the thread that built the adapter. The group's
	 * removal, the toast, broadcast and list refresh run on that thread.
	 */
	Handler hand=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				// arg2 is an int, so List.remove(int) removes the group at that position rather
				// than searching for an equal object.
				groups.remove(msg.arg2);
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
				Intent deintent=new Intent("com.elearning.delect");
		        mContext.sendBroadcast(deintent);
		        // The refresh comes after the removal, so the list redraws without the deleted
		        // group.
		        notifyDataSetChanged();
			}
			
			
		}
		
	};
}
