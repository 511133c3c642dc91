/*
 * Lists note groups, each row showing an image, a name and the number of notes inside a sentence.
 * Rows reuse their views through a ViewHolder stored in the view tag.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.model.MyNotes;

import java.util.List;

public class MyNotesAdapter extends BaseAdapter{

	private Context mContext;
	private List<MyNotes> data;
	
	public MyNotesAdapter(Context context, List<MyNotes> list){
		this.mContext = context;
		this.data = list;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty view; getItem likewise returns null for a null list or a
		// negative position.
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
		ViewHolder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_notes_item, parent, false);
			holder = new ViewHolder();
			
			holder.iv_image = (ImageView) convertView.findViewById(R.id.notes_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.notes_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.notes_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MyNotes myNotes = data.get(position);
		
		// The stored picture path is appended to the site base address and loaded asynchronously
		// into the row's image.
		ImageLoader.getInstance().displayImage("http://elearning.example//" + myNotes.getPic(), holder.iv_image);
		
		holder.tv_name.setText(myNotes.getName());
		// The count sits inside the fixed text, so a count of 5 reads 共5条笔记.
		holder.tv_num.setText("共" + myNotes.getCount() + "条笔记");
		return convertView;
	}

	static class ViewHolder{
		ImageView iv_image;
		TextView tv_name;
		TextView tv_num;
	}
}
