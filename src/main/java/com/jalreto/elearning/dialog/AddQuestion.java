/*
 * A dialog for answering the question whose id is passed in. It uses the same layout sizing and
 * 200-character cap as the reply dialog. Cancel dismisses the dialog. Submit trims the input,
 * shows an error if the result is empty, and otherwise sends the message and question id through
 * ElearningRequest. When the server succeeds, it shows a toast, dismisses, clears the field and
 * broadcasts "com.elearning.addquest". The views are created in onCreate, so the click handlers
 * and answer() assume the dialog has been shown.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.fragment.MyQuestionAnswerInfoFragment;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONObject;

public class AddQuestion extends Dialog implements View.OnClickListener {
	/**
	 * 传递进来的
	 */
	private Context mContext;
	private LinearLayout linear;
	private EditText myquestion_content_item;
	private Button myquestion_add_item, myquestion_editex_item;
	private String qid;
	private MyQuestionAnswerInfoFragment fragment;
	private ElearningRequest mElearningRequest;

	/**
	 * The context is later cast to MainActivity, so it must be one. The fragment is stored in a
	 * field.
	 */
	public AddQuestion(Context context, String id,
			MyQuestionAnswerInfoFragment fragment) {
		super(context);
		mContext = context;
		qid = id;
		this.fragment = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addquestion_dialog);
		linear = (LinearLayout) findViewById(R.id.addquestion_main);
		DisplayMetrics dm = new DisplayMetrics();
		((MainActivity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// dm.widthPixels、dm.heightPixels即屏幕分辨率
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		// 根据屏幕分辨率设置dialog的宽和高
		linear.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 5 * 3,
				screenHeigh / 5 * 2));
		myquestion_content_item = (EditText) findViewById(R.id.myquestion_content_item);
		myquestion_content_item.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });// 设置长度
		myquestion_editex_item = (Button) findViewById(R.id.myquestion_editex_item);
		myquestion_add_item = (Button) findViewById(R.id.myquestion_add_item);
		myquestion_editex_item.setOnClickListener(this);
		myquestion_add_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消按钮
		case R.id.myquestion_editex_item:
			dismiss();
			break;
		// 点击确定
		case R.id.myquestion_add_item:
			answer();
			break;
		}
	}

	/**
	 * 回答
	 */
	private void answer() {
		String content = myquestion_content_item.getText().toString().trim();
		// Trimming comes first, so input made only of whitespace is rejected here and never sent.
		if (TextUtils.isEmpty(content)) {
			myquestion_content_item.requestFocus();
			myquestion_content_item.setError("回答内容不能为空！");
		} else {
			// The JSON body is left empty; the message and question id travel in RequestParam's
			// string form added to the endpoint URL.
			JSONObject param = new JSONObject();
			RequestParam reParam = new RequestParam();
			reParam.put("msg", content);
			reParam.put("questionId", qid);
			
			mElearningRequest = new ElearningRequest(mContext,
					"http://courses.example//frontUserCenter/addfrontanswer.html" + reParam, param, true,
					new ElearningRequest.Listener() {
						@Override public boolean onCanceled() {
							return false;
						}
						// The failure, cancel, no-network and licence callbacks only return false,
						// and leave the dialog open with the typed answer kept.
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
						@Override public void onSucceed(JSONObject data) {
							Toast.makeText(mContext, "回答成功", Toast.LENGTH_LONG)
									.show();
							// The dialog is dismissed before the field is cleared, and the
							// broadcast is sent last so that receivers of this action can refresh
							// their answer lists.
							dismiss();
							myquestion_content_item.setText("");
							// 发送广播
							Intent intent = new Intent("com.elearning.addquest");
							mContext.sendBroadcast(intent);
						}
					});
			mElearningRequest.execute();
		}
	}
}
