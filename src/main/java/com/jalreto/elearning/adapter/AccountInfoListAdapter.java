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
 * @Title: AccountInfoListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 账户信息我的优惠券列表适配器
 */
public class AccountInfoListAdapter extends BaseAdapter {

	private Context mContext;						//上下文
	private List<Coupon> data;						//数据

	//构造方法
	public AccountInfoListAdapter(Context context, List<Coupon> couponList) {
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
			holder.tv_price = (TextView) convertView.findViewById(R.id.account_info_list_price);	//面值
			holder.tv_score = (TextView) convertView.findViewById(R.id.account_info_list_score);	//所需积分
			convertView.setBackgroundResource(R.drawable.coupon_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = data.get(position);
		holder.tv_price.setText(coupon.getPrice() + "");
		holder.tv_score.setText("所需积分" + coupon.getScore() + "分");
		return convertView;
	}

	static class ViewHolder {
		TextView tv_price;
		TextView tv_score;
	}

}
