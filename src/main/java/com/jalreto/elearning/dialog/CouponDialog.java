/*
 * A dialog that lists coupon types and exchanges the one the user picks. Every time it starts,
 * getCoupon fetches the types, parses the "data" array into couponlist and builds a CouponAdapter.
 * A tap on a row passes the position to the adapter, which tracks the selection. The exchange
 * button reads the adapter's index, sends the matching coupon id and, on success, dismisses the
 * dialog and broadcasts "com.account". The cancel button sends that same broadcast before
 * dismissing. couponlist and adapter are shared by the loading, selection and exchange paths, so
 * the index only makes sense for the list that the current adapter was built from.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.CouponAdapter;
import com.jalreto.elearning.fragment.AccountInfoFragment;
import com.jalreto.elearning.model.Coupon;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换优惠券
 */

public class CouponDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView listView;
	private ImageView im_cancel;
	private TextView tv_exchange;
	/**
	 * Replaced as a whole by each successful load; exchange() reads the selected entry from it.
	 */
	private List<Coupon> couponlist = new ArrayList<>();
	/**
	 * Null until the first load succeeds; exchange() checks for that before reading the selection.
	 */
	private CouponAdapter adapter;
	private Context mContext;
	private LinearLayout coupon_main;
	private ElearningRequest mElearningRequest;
	private AccountInfoFragment fragment;
	
	
	/**
	 * The context is later cast to MainActivity when sizing, so it must be one. The fragment is
	 * kept in a field.
	 */
	public CouponDialog(Context context,AccountInfoFragment frg) {
		super(context, R.style.LoginDialog);
		mContext = context;
		fragment=frg;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_dialog);
		setCanceledOnTouchOutside(false);
		listView = (ListView) findViewById(R.id.coupon_listview);
		im_cancel = (ImageView) findViewById(R.id.coupon_cancel);
		tv_exchange = (TextView) findViewById(R.id.coupon_exchange);
		coupon_main=(LinearLayout) findViewById(R.id.coupon_main);
		
		DisplayMetrics dm = new DisplayMetrics();
		((MainActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		//dm.widthPixels、dm.heightPixels即屏幕分辨率
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		//根据屏幕分辨率设置dialog的宽和高
		coupon_main.setLayoutParams(new FrameLayout.LayoutParams(screenWidth/5*3, screenHeigh/3*2));
		
		im_cancel.setOnClickListener(CouponDialog.this);
		tv_exchange.setOnClickListener(CouponDialog.this);
		listView.setOnItemClickListener(CouponDialog.this);
	}

	/**
	 * Loading in onStart rather than onCreate means the list is fetched again each time the dialog
	 * is shown.
	 */
	@Override protected void onStart() {
		super.onStart();
		getCoupon();
	}

	/**
	 * 获取优惠券分类
	 */
	private void getCoupon(){
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(mContext,
				"http://courses.example//frontUserCenter/listCouponType.html", param, true,
				new ElearningRequest.Listener() {

					@Override public void onSucceed(JSONObject data) {
						try {
							// fastjson maps each element of the "data" array to a Coupon. If the
							// key is missing, the JSONException is only printed, and the list and
							// adapter keep their earlier values.
							couponlist = JSON.parseArray(data.getJSONArray("data").toString(), Coupon.class);
							adapter = new CouponAdapter(mContext,couponlist);
							listView.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override public boolean onNoNetworkException() {
						return false;
					}

					@Override public boolean onLicenseExpired() {
						return false;
					}

					@Override public boolean onFailed(JSONObject errorData) {
						return false;
					}

					@Override public void onDrawble(Bitmap bd) {
					}

					@Override public boolean onCanceled() {
						return false;
					}
				});
		mElearningRequest.execute();
	}
	
	/**
	 * 对优惠券进行兑换
	 */
	private void exchange() {
		JSONObject param = new JSONObject();
		RequestParam requestParam = new RequestParam();
		// No adapter means the list has not loaded; an index of -1 means no row has been picked.
		// Either way, only a toast is shown and no request is sent.
		if (adapter == null || adapter.getIndex()==-1) {
			Toast.makeText(mContext, "请选择您要兑换的优惠劵", Toast.LENGTH_LONG).show();
		}else{
			// The chosen coupon's id is sent under the key "type", in the query string built from
			// RequestParam.
			String id = couponlist.get(adapter.getIndex()).getId();
			requestParam.put("type",id);
			mElearningRequest = new ElearningRequest(mContext,
					"http://courses.example//frontUserCenter/addCoupon.html" + requestParam, param, true,
					new ElearningRequest.Listener() {

						@Override public void onSucceed(JSONObject data) {
							Toast.makeText(mContext, "恭喜！兑换成功！", Toast.LENGTH_LONG).show();
							dismiss();
							// Receivers registered for "com.account" are told to refresh after a
							// successful exchange.
							Intent inten = new Intent("com.account");
							mContext.sendBroadcast(inten);
						}

						@Override public boolean onCanceled() {
							return false;
						}

						@Override public boolean onFailed(JSONObject errorData) {
							return false;
						}

						@Override public void onDrawble(Bitmap bd) {
						}

						@Override public boolean onNoNetworkException() {
							return false;
						}

						@Override public boolean onLicenseExpired() {
							return false;
						}
					});
			mElearningRequest.execute();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_cancel:
			// Cancel also sends "com.account" before closing, so listeners refresh even when
			// nothing was exchanged.
			Intent inten = new Intent("com.account");
			mContext.sendBroadcast(inten);
			dismiss();
			break;
		case R.id.coupon_exchange:
			exchange();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The adapter records the tapped position, which exchange() later reads through
		// getIndex().
		adapter.click(position);
	}
}
