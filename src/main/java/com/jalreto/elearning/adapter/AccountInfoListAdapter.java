/*
 * Reuses CouponAdapter unchanged for the account page's own coupon list, and passes the context
 * and coupons straight to its constructor.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;

import com.jalreto.elearning.model.Coupon;

import java.util.List;

/**
 * @Title: AccountInfoListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 账户信息我的优惠券列表适配器（与优惠券兑换列表同一行布局，不选中）
 */
public class AccountInfoListAdapter extends CouponAdapter {

	public AccountInfoListAdapter(Context context, List<Coupon> couponList) {
		super(context, couponList);
	}
}
