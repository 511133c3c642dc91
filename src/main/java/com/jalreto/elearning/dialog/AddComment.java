/*
 * A dialog for writing a reply to the answer whose id is passed in. onCreate sizes the content to
 * three fifths of the screen width and two fifths of its height and wires the two buttons. Cancel
 * dismisses the dialog. Submit trims the text, rejects empty input with an error on the field, and
 * otherwise sends the answer id and message through ElearningRequest. On success it broadcasts
 * "com.elearning.quest", shows a toast, clears the field and dismisses. The views only exist once
 * onCreate has run, so clicks are handled only after the dialog is shown.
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
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONObject;

public class AddComment extends Dialog implements View.OnClickListener {
	/**
	 * 上下文对象
	 */
	private Context mContext;
	/**
	 * 输入的评论
	 */
	private EditText mycommentn_content_item;
	/**
	 * 两个button
	 */
	private Button mycommentn_editex_item, mycommentn_add_item;
	private LinearLayout linear;
	/**
	 * 回答id
	 */
	private String qid;
	/**
	 * Holds the most recent request; each submit replaces it.
	 */
	private ElearningRequest mElearningRequest;

	/**
	 * The context must be a MainActivity, because onCreate casts it to read the screen size.
	 */
	public AddComment(Context context,String id) {
		super(context);
		mContext = context;
		qid=id;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcomment_dialog);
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
		mycommentn_content_item = (EditText) findViewById(R.id.mycomment_content_item);
		// Input is capped at 200 characters.
		mycommentn_content_item.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });// 设置长度
		mycommentn_editex_item = (Button) findViewById(R.id.mycomment_editex_item);
		mycommentn_add_item = (Button) findViewById(R.id.mycommentn_add_item);
		mycommentn_editex_item.setOnClickListener(this);
		mycommentn_add_item.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		// 取消按钮
		case R.id.mycomment_editex_item:
			dismiss();
			break;
		// 添加评论
		case R.id.mycommentn_add_item:
			addComment();
			break;
		default:
			break;
		}
	}

	private void addComment() {
		String content = mycommentn_content_item.getText().toString().trim();
		// Text made only of spaces is trimmed to empty and rejected the same way as blank input.
		if (TextUtils.isEmpty(content)) {
			mycommentn_content_item.requestFocus();
			mycommentn_content_item.setError("评论不能为空");
		} else {
			// The JSON body stays empty; the answer id and message reach the server only through
			// RequestParam's string form appended to the URL.
			JSONObject param = new JSONObject();
			RequestParam reParam = new RequestParam();
			reParam.put("answerId", qid);
			reParam.put("msg", content);
			mElearningRequest = new ElearningRequest(mContext,
					"http://courses.example//frontUserCenter/addreanswer.html" + reParam, param, true,
					new ElearningRequest.Listener() {

						@Override public void onSucceed(JSONObject data) {
							// Receivers registered for this action are told that a reply was
							// added.
							Intent mIntent = new Intent("com.elearning.quest");
							// 发送广播
							mContext.sendBroadcast(mIntent);
							Toast.makeText(mContext, "提交评论成功",Toast.LENGTH_LONG)
									.show();
							mycommentn_content_item.setText("");
							dismiss();
						}

						@Override public boolean onCanceled() {
							return false;
						}

						// The failure callbacks do nothing beyond returning false, so the dialog
						// stays open with the text still in place.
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

}
