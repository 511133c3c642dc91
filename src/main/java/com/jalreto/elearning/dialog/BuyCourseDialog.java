/*
 * A modal dialog that shows a course's name and price, loads the user's gold and points balance
 * when it opens, and buys the course with whichever payment the radio group has checked. onCreate
 * binds the views, sets gold as the default choice and starts the balance request. The pay button
 * then sends a purchase request with the course id to the gold or points address. On success the
 * dialog closes, and if it was opened with from set to "play" it starts the course with the given
 * type.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买课程对话框：显示课程和账户信息，用金币或积分购买
 */
public class BuyCourseDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private Course course;
	/**
	 * type and from are set only by the four-argument constructor. The two-argument one leaves
	 * them null, so a successful purchase then never starts playback.
	 */
	private String type;
	private String from;
	private TextView name, price, jinbi, jifen;
	private RadioGroup group;
	private ElearningRequest mElearningRequest;

	public BuyCourseDialog(Context context, Course course, String type, String from) {
		super(context, R.style.LoginDialog);
		mContext = context;
		this.course = course;
		this.type = type;
		this.from = from;
	}

	public BuyCourseDialog(Context context, Course course) {
		super(context, R.style.LoginDialog);
		mContext = context;
		this.course = course;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buycourse_dialog);
		// Outside taps are ignored; the cancel button calls dismiss.
		setCanceledOnTouchOutside(false);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		jinbi = (TextView) findViewById(R.id.jinbi);
		jifen = (TextView) findViewById(R.id.jifen);
		group = (RadioGroup) findViewById(R.id.group);
		findViewById(R.id.bn).setOnClickListener(this);
		findViewById(R.id.login_cancel).setOnClickListener(this);

		name.setText(course.getName());
		// A whole price is shown without decimals: 30.0 becomes 30元, while 29.9 fails the
		// comparison and shows as 29.9元.
		int p = (int) course.getPrice();
		if (p == course.getPrice()) {
			price.setText(p + "元");
		} else {
			price.setText(course.getPrice() + "元");
		}
		// Gold is the default choice, so pressing pay straight away buys with gold.
		group.check(R.id.pay_jinbi);
		getGoldAndScore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_cancel:
			dismiss();
			break;
		case R.id.bn:// 支付
			// Only the gold and points choices send a request. The third choice shows a
			// not-supported message and leaves the dialog open.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.pay_jinbi:// 金币购买
				pay("http://elearning.example//frontMoney/buyCourse.html");
				break;
			case R.id.pay_jifen:// 积分购买
				pay("http://elearning.example//frontMoney/scorepay.html");
				break;
			case R.id.pay_zhifubao1:// 支付宝
				Toast.makeText(mContext, "暂不支持支付宝支付", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}

	// 获取金币和积分
	private void getGoldAndScore() {
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(mContext,
				"http://elearning.example//frontMoney/glod.html", param, false,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							// getString throws JSONException if gold or score is missing, and the
							// catch then leaves the balance text unchanged.
							jinbi.setText(data.getString("gold") + "金币");
							jifen.setText(data.getString("score") + "积分");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						return false;
					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}
				});
		mElearningRequest.execute();
	}

	// 购买课程
	private void pay(String url) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("courseId", course.getId());
		// The courseId is carried by appending reParam's string form to the url, while the JSON
		// body stays empty.
		mElearningRequest = new ElearningRequest(mContext, url + reParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						Toast.makeText(mContext, "购买成功！", Toast.LENGTH_SHORT).show();
						dismiss();
						// Playback starts after dismiss and uses the type given at construction.
						if ("play".equals(from)) {
							PlayVideo.playVideo(mContext, course, type);
						}
					}

					@Override
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						try {
							// 201的错误信息已由ElearningRequest提示
							if (errorData.getInt("status") != 201) {
								Toast.makeText(mContext, errorData.getString("error"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return false;
					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}
				});
		mElearningRequest.execute();
	}
}
