/*
 * Lists download tasks, each with a button that shows the task's state and starts or pauses it
 * through the shared DownManager. getView maps the task's stat to a label and disables the button
 * for finished downloads. A click asks DownManager whether the task already has a thread, then
 * stops it or starts it. The click changes only the label; the task's stat is left for DownManager
 * to update.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.download.DownManager;
import com.jalreto.elearning.download.TaskInfo;
import com.jalreto.elearning.download.TaskStat;

import java.util.List;

public class TaskInfoListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TaskInfo> lists;
	private DownManager mDownManager;

	public TaskInfoListAdapter(Context context, List<TaskInfo> list, DownManager downManager) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.lists = list;
		this.mDownManager = downManager;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null && position > 0 ? Integer.valueOf(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_taskinfo_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.start = (Button) convertView.findViewById(R.id.start);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TaskInfo task = lists.get(position);
		holder.name.setText(task.getResourceName());
		// Re-enable first, since a recycled row may come from a downloaded task whose button was
		// disabled.
		holder.start.setEnabled(true);
		if (task.getStat() == TaskStat.STAT_DOWNLOADED) {
			holder.start.setText("已下载");
			holder.start.setEnabled(false);
		} else if (task.getStat() == TaskStat.STAT_UNQUEUE) {
			holder.start.setText("下载");
		} else if (task.getStat() == 2) {
			holder.start.setText("已暂停");
		} else if (task.getStat() == TaskStat.STAT_DOWNLOADING) {
			holder.start.setText("下载中");
		}
		
		final ViewHolder holderCopy = holder;
		
		holder.start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If DownManager reports no thread for this id, the task is started from its URL;
				// otherwise it is stopped. The label is set at once, without waiting for the
				// task's state to change.
				if (!mDownManager.findThreadById(task.getTaskID())) {
					mDownManager.startTask(task.getTaskID(),task.getTaskUrl());
					holderCopy.start.setText("下载中");
				} else {
					mDownManager.stopTask(task.getTaskID());
					holderCopy.start.setText("已暂停");
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		Button start;
	}

}
