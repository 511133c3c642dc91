/*
 * Shows a list of coupons, each row with its price and the points it costs, and tracks one
 * selected row. click stores the selected position and asks the list to redraw. getView compares
 * each position with that selection to pick the selected or normal background and text colors.
 * getIndex lets the caller read the choice back.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.Coupon;

import java.util.List;

/**
 * @Title: CouponAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 个人信息优惠券适配器
 */
public class CouponAdapter extends BaseAdapter{

	private Context mContext;						//上下文
	private List<Coupon> data;						//数据
	/**
	 * Position of the selected coupon; -1 means none, so no row is highlighted until click is
	 * called.
	 */
	private int index = -1;	
	
	//构造方法
	public CouponAdapter(Context context, List<Coupon> couponList) {
		mContext = context;
		data = couponList; 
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.account_info_listview_item, parent, false);	
			holder = new ViewHolder();
			holder.tv_price = (TextView) convertView.findViewById(R.id.account_info_list_price);	
			holder.tv_score = (TextView) convertView.findViewById(R.id.account_info_list_score);		
			holder.tv_yuan = (TextView) convertView.findViewById(R.id.account_info_list_yuan);		
			holder.tv_text = (TextView) convertView.findViewById(R.id.account_info_list_text);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = data.get(position);
		// Appending "" turns the price into text, so setText shows the number itself.
		holder.tv_price.setText(coupon.getPrice() + "");
		// For a score of 200 the row reads 所需积分200分.
		holder.tv_score.setText("所需积分" + coupon.getScore() + "分");
		// Both branches set the background and all four text colors, because a recycled row may
		// still carry the other state from its last position.
		if( position == index){
			convertView.setBackgroundResource(R.drawable.coupon_btn_select);
			holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.coupon_text_select));	
			holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.coupon_text_select));		
			holder.tv_yuan.setTextColor(mContext.getResources().getColor(R.color.coupon_text_select));		
			holder.tv_text.setTextColor(mContext.getResources().getColor(R.color.coupon_text_select));	
		}else{
			convertView.setBackgroundResource(R.drawable.coupon_btn);
			holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.coupon_text));	
			holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.coupon_text));		
			holder.tv_yuan.setTextColor(mContext.getResources().getColor(R.color.coupon_text));		
			holder.tv_text.setTextColor(mContext.getResources().getColor(R.color.coupon_text));	
		}
		return convertView;
	}
	

	//优惠券点击事件
	public void click(int position){
		index = position;
		// Redrawing the visible rows is what moves the highlight from the old row to the new one.
		notifyDataSetChanged();
	}
	//返回选中项
	public int getIndex(){
		return index;
	}

	static class ViewHolder {
		TextView tv_price;
		TextView tv_score;
		TextView tv_yuan;
		TextView tv_text;
	}

}
