/*
 * Lets the user type a question of up to 150 characters and posts it together with the id given to
 * the constructor. onCreate inflates the layout, sizes the panel from the screen and wires both
 * buttons to onClick. The submit button validates the text and hands it to question, which builds
 * an ElearningRequest and executes it. Only a successful response closes the dialog and shows a
 * toast; the other callbacks leave it open, so the user can retry or cancel.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONObject;

public class QuestionDialog extends Dialog implements
		View.OnClickListener {

	private Context mContext;

	private ElearningRequest mElearningRequest;

	private LinearLayout question_dialog;
	private EditText edit_content;
	private TextView ok, cancel;

	private String id;
	
	public QuestionDialog(Context context, String id) {
		super(context, R.style.LoginDialog);
		
		this.id = id;
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_dialog);

		setCanceledOnTouchOutside(false);
		
		// The context is cast to MainActivity to read the display size, so this dialog must be
		// built with a MainActivity context or onCreate throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((MainActivity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;

		question_dialog = (LinearLayout) findViewById(R.id.question_dialog);
		// Integer division runs before the multiply: a 1000×1600 screen gives 1000/3 = 333, times
		// 2 = 666 px wide, and 1600/2 = 800 px high.
		question_dialog.setLayoutParams(new FrameLayout.LayoutParams(
				screenWidth / 3 * 2, screenHeigh / 2 * 1));

		edit_content = (EditText) findViewById(R.id.question_content);
		edit_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				150) });
		ok = (TextView) findViewById(R.id.question_ok);
		cancel = (TextView) findViewById(R.id.question_cancel);

		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
//		提交按钮
		case R.id.question_ok:
			String content = edit_content.getText().toString().trim();
			
			// Content is trimmed first, so whitespace-only input counts as empty: it only sets a
			// field error and sends nothing.
			if(TextUtils.isEmpty(content)){
				edit_content.requestFocus();
				edit_content.setError("提问内容不能为空");
			}else{
				
				question(id,content);
			}
			
			break;
//		取消按钮
		case R.id.question_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

//	提问
	private void question(String id,String content) {
		
		JSONObject param = new JSONObject();
		// The id and content travel as query parameters appended to the URL through RequestParam's
		// string conversion; the JSON body stays empty.
		RequestParam requestParam = new RequestParam();
		requestParam.put("id", id);
		requestParam.put("content", content);
		
		mElearningRequest = new ElearningRequest(
				mContext,
				"http://e.school.example//frontTeacher/askForTeacher.html"
						+ requestParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						// Dismissal happens only here, on success; the failure, cancel and
						// no-network callbacks do nothing, so the typed question stays in the open
						// dialog.
						Toast.makeText(mContext, "问题提交成功", Toast.LENGTH_LONG).show();
						QuestionDialog.this.dismiss();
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
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}
				});
		mElearningRequest.execute();
	}

}
