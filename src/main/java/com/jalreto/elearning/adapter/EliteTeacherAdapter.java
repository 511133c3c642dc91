/*
 * Shows a list of strings as selectable cells and highlights the one at index. select stores the
 * chosen position and redraws. getView picks one of two style sets: with the isTalentGroup
 * constructor flag, both states use drawable backgrounds; without it, the selected cell uses a
 * comment drawable and the others a plain white background.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;

import java.util.List;

/**
 * @Title: EliteTeacherAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 名师精英 名师背后的故事
 */
public class EliteTeacherAdapter extends BaseAdapter{

	private Context mContext;						//上下文
	private List<String> data;						//数据
	/**
	 * index starts at 0, so the first item shows as selected before select is ever called.
	 */
	private int index;	
	/**
	 * Fixed at construction; the two-argument constructor leaves it false, giving the
	 * white-background style.
	 */
	private boolean isTalentGroup;
	
	//构造方法
	public EliteTeacherAdapter(Context context, List<String> stringList) {
		mContext = context;
		data = stringList;
		this.isTalentGroup=false;
	}
	public EliteTeacherAdapter(Context context, List<String> stringList,boolean isTalentGroup) {
		mContext = context;
		data = stringList;
		this.isTalentGroup=isTalentGroup;
	}

	

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null && position >= 0 ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.elite_teacher_gridview_item, parent, false);	
			holder = new ViewHolder();
			holder.btn_name = (TextView) convertView.findViewById(R.id.elite_teacher_gridview_name);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every branch sets both the background and the text color, because a recycled cell may
		// still carry the other state from its last position.
		if(isTalentGroup){
			if(index == position){
				convertView.setBackgroundResource(R.drawable.account_info_btn_select);
				holder.btn_name.setTextColor(mContext.getResources().getColor(R.color.my_notes_class));					
			}else{
				convertView.setBackgroundResource(R.drawable.account_info_btn);
				holder.btn_name.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}else{
			if(index == position){
				convertView.setBackgroundResource(R.drawable.my_notes_btn_comment);
				holder.btn_name.setTextColor(mContext.getResources().getColor(R.color.head_back));					
			}else{
				convertView.setBackgroundColor(Color.WHITE);
				holder.btn_name.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			
		}
		// position must lie within data, since the text is read straight from it.
		holder.btn_name.setText(data.get(position));
		return convertView;
	}
	
	
	public void select(int position){
		index = position;
		// Redrawing the visible cells is what moves the highlight; nothing else in the adapter
		// changes it.
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView btn_name;
	}
}
