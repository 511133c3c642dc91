/*
 * Binds MyCheckout records to rows that show the user name, a background chosen from the record's
 * state and a grade badge chosen from its test level. Rows are recycled through the MyCheckouts
 * holder kept in the view tag. Because of that, each bind has to set every part of the row again
 * rather than rely on the layout defaults.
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
import com.jalreto.elearning.model.MyCheckout;

import java.util.List;

public class MyCheckoutAdapter extends BaseAdapter {

	Context context;
	List<MyCheckout> list = null;
	LayoutInflater inflater;

	public MyCheckoutAdapter(List<MyCheckout> lists, Context context) {
		list = lists;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && position >= 0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Level and state are read as strings and matched exactly, so extra spaces or other
		// wording match no branch.
		String level = list.get(position).getTestLevel().toString();
		String state = list.get(position).getState().toString();
		MyCheckouts mCheckout;

		if (convertView == null) {

			mCheckout = new MyCheckouts();
			// Inflated with a null parent, so the list does not supply layout params for the
			// item's root.
			convertView = inflater.inflate(R.layout.my_checkout_fragment_item, null);
			mCheckout.imageveiw = (ImageView) convertView.findViewById(R.id.checkout_itemm_img);

			mCheckout.textview = (TextView) convertView.findViewById(R.id.checkout_itemm_text);
			convertView.setTag(mCheckout);

		} else {
			mCheckout = (MyCheckouts) convertView.getTag();
		}
		// The background is picked on every bind, using the state of this row.
		if (state.equals("考试")) {
			convertView.setBackgroundResource(R.drawable.exam_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.test_bg);
		}
		// Each of the five known levels shows its own drawable. An empty level hides the badge. A
		// level matching none of these leaves the badge as the recycled row last set it.
		if (level.equals("不及格")) {
			mCheckout.imageveiw.setVisibility(View.VISIBLE);
			mCheckout.imageveiw.setImageResource(R.drawable.bujige);
		} else if (level.equals("及格")) {
			mCheckout.imageveiw.setVisibility(View.VISIBLE);
			mCheckout.imageveiw.setImageResource(R.drawable.jige);
		} else if (level.equals("中等")) {
			mCheckout.imageveiw.setVisibility(View.VISIBLE);
			mCheckout.imageveiw.setImageResource(R.drawable.zhongdeng);
		} else if (level.equals("良好")) {
			mCheckout.imageveiw.setVisibility(View.VISIBLE);
			mCheckout.imageveiw.setImageResource(R.drawable.liang);
		} else if (level.equals("优秀")) {
			mCheckout.imageveiw.setVisibility(View.VISIBLE);
			mCheckout.imageveiw.setImageResource(R.drawable.youxiu);
		} else if (level.equals("")) {
			mCheckout.imageveiw.setVisibility(View.GONE);
		}
		mCheckout.textview.setText(list.get(position).getUserName().toString());

		return convertView;
	}

	class MyCheckouts {
		ImageView imageveiw;
		TextView textview;
	}

}
