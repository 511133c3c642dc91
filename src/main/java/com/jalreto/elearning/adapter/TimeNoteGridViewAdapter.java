/*
 * Shows the player's key-point notes as text cells, one per TimeNote. Each cell's only TextView is
 * cached as its tag, so recycled cells skip the lookup.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.TimeNote;

import java.util.ArrayList;

/**
 * @Title: TimeNoteGridViewAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 播放页重点节点gridview适配器
 */
public class TimeNoteGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Declared as ArrayList rather than List, so callers must pass that concrete type.
	 */
	private ArrayList<TimeNote> lists;

	public TimeNoteGridViewAdapter(Context context, ArrayList<TimeNote> list) {
		mContext = context;
		lists = list;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or a negative position returns null instead of throwing; a position past the
		// end still throws from the list.
		return lists != null && position >= 0 ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_note;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.timenote_grid_item, parent, false);
			tv_note = (TextView) convertView.findViewById(R.id.note);
			convertView.setTag(tv_note);
		} else {
			tv_note = (TextView) convertView.getTag();
		}
		tv_note.setText(lists.get(position).getNote());
		return convertView;
	}
}
