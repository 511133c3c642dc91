/*
 * Feeds an ExpandableListView from GroupFriend entries, each giving a group name and its child
 * items. Group and child rows each cache their single TextView as the view tag. click records one
 * selected child as a group and child pair and redraws. getChildView colours only the child
 * matching that pair, so at most one child is highlighted. Both indexes start at -1, which matches
 * no row until click runs.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.GroupFriend;

import java.util.List;

/**
 * @Title: ExpandableListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 精品课程左侧目录可伸缩适配器
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;						//上下文
	private List<GroupFriend> groups;				//数据源
	private int groupIndex = -1;					//选中的组
	private int childIndex = -1;					//选中的子项

	public ExpandableListAdapter(Context context, List<GroupFriend> groups) {
		mContext = context;
		this.groups = groups;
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
		return groups.get(groupPosition).getGroupName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; since hasStableIds returns false, the view does not rely on
		// them staying tied to an item when the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv_group;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expand_group_item, parent, false);
			tv_group = (TextView) convertView.findViewById(R.id.group);
			convertView.setTag(tv_group);
		} else {
			tv_group = (TextView) convertView.getTag();
		}
		// getGroup returns the group name, so toString gives the header text.
		tv_group.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView tv_child;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expand_child_item, parent, false);
			tv_child = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(tv_child);
		} else {
			tv_child = (TextView) convertView.getTag();
		}
		tv_child.setText(groups.get(groupPosition).getChild(childPosition).getName());
		// 选中的子项高亮
		if (groupPosition == groupIndex && childPosition == childIndex) {
			tv_child.setTextColor(mContext.getResources().getColor(R.color.select));
		} else {
			tv_child.setTextColor(mContext.getResources().getColor(R.color.normal));
		}
		return convertView;
	}

	// 子项必须可选，否则不会回调OnChildClickListener
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	//子项点击事件：标记选中项
	public void click(int groupPosition, int childPosition) {
		groupIndex = groupPosition;
		childIndex = childPosition;
		// notifyDataSetChanged makes the visible rows rebind, which clears the old highlight and
		// draws the new one.
		notifyDataSetChanged();
	}
}
