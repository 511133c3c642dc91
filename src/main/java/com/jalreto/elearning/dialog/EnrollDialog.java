/*
 * Lets a visitor sign up for an open class: it shows the class name and start time, collects name,
 * email, phone, major and school, checks them, and sends them with the class id in a network
 * request. The constructor only stores the context and class info. onCreate builds the views, caps
 * field lengths and wires both buttons to onClick, where all validation and the request happen. On
 * success a SentSuccessfullyDialog replaces this dialog; on failure only two status codes produce
 * a toast.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.OpenClassInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.CharacterConversionUtil;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollDialog extends Dialog implements View.OnClickListener {

	/**
	 * Used to build the request, the toasts and the success dialog.
	 */
	private Context mContext;
	private ElearningRequest mElearningRequest;
	private EditText regist_edit_name;
	private EditText regist_edit_email;
	private EditText regist_edit_phone;
	private EditText regist_edit_major;
	private EditText regist_edit_school;
	private TextView regist_tv_regist;
	private TextView regist_cancel;
	/**
	 * Must be non-null before onCreate, because the header text and the request's record id both
	 * read it.
	 */
	private OpenClassInfo classInfo;

	public EnrollDialog(Context context,OpenClassInfo info) {
		super(context,R.style.LoginDialog);
		mContext = context;
		classInfo = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enroll_dialog);
		// A tap outside does not close the dialog, so a half-filled form is not lost by accident;
		// the cancel button dismisses it.
		setCanceledOnTouchOutside(false);
		((TextView)findViewById(R.id.tv1)).setText(classInfo.getClassName()+" 欢迎您");
		((TextView)findViewById(R.id.tv2)).setText("开班时间:"+classInfo.getStartTime().toString());
		regist_edit_name = (EditText) findViewById(R.id.b_regist_edit_name);
		regist_edit_email = (EditText) findViewById(R.id.b_regist_edit_email);
		regist_edit_phone = (EditText) findViewById(R.id.b_regist_edit_phone);
		regist_edit_major = (EditText) findViewById(R.id.b_regist_edit_major);
		regist_edit_school = (EditText) findViewById(R.id.b_regist_edit_school);
		// LengthFilter stops typing past the limit, so the phone field accepts at most 12
		// characters and name, major and school at most 20.
		regist_edit_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		regist_edit_email.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50)});
		regist_edit_phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12)});
		regist_edit_major.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		regist_edit_school.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		
		regist_tv_regist = (TextView) findViewById(R.id.b_regist_tv_regist);
		regist_cancel = (TextView) findViewById(R.id.b_regist_cancel);
		regist_cancel.setOnClickListener(this);
		regist_tv_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel and register views are given this listener in onCreate, so only their
		// ids are handled.
		switch (v.getId()) {
		case R.id.b_regist_cancel:
			dismiss();
			break;
		case R.id.b_regist_tv_regist:
			// 点击注册按钮
			String name = regist_edit_name.getText().toString().trim();
			String email = regist_edit_email.getText().toString().trim();
			String phone = regist_edit_phone.getText().toString().trim();
			String major = regist_edit_major.getText().toString().trim();
			String school = regist_edit_school.getText().toString().trim();

			/* 各个选项是否输入了合法的值 */
			if (TextUtils.isEmpty(name)) {
				// The first failing check wins: that field takes focus and shows an inline error,
				// and break leaves onClick without sending anything.
				regist_edit_name.requestFocus();
				regist_edit_name.setError("姓名不能为空");
				break;
			}
			if (TextUtils.isEmpty(email)) {
				regist_edit_email.requestFocus();
				regist_edit_email.setError("邮箱不能为空");
				break;
			}
			if (TextUtils.isEmpty(phone)) {
				regist_edit_phone.requestFocus();
				regist_edit_phone.setError("手机号不能为空");
				break;
			}
			if (TextUtils.isEmpty(major)) {
				regist_edit_major.requestFocus();
				regist_edit_major.setError("专业不能为空");
				break;
			}
			if (TextUtils.isEmpty(phone)) {
				regist_edit_phone.requestFocus();
				regist_edit_phone.setError("电话号码不能为空");
				break;
			}
			if (TextUtils.isEmpty(school)) {
				regist_edit_school.requestFocus();
				regist_edit_school.setError("毕业学校不能为空");
				break;
			}
			// Format checks run only after every field is non-empty, and are delegated to
			// RegexUtil.
			if (!RegexUtil.userEmailVerification(email)) {
				regist_edit_email.requestFocus();
				regist_edit_email.setError("您输入的邮箱不合法");
				break;
			}
			if (!RegexUtil.checkMobileNumber(phone)) {
				regist_edit_phone.requestFocus();
				regist_edit_phone.setError("您输入的手机号码不合法");
				break;
			}
			/*
			 * 向服务器提交注册请求
			 */
			try {
				// The body is an empty JSON object; the form values travel in requestParam, which
				// is appended to the address string through its toString.
				JSONObject param = new JSONObject();
				RequestParam requestParam = new RequestParam();
				requestParam.put("bm_email", email);
				requestParam.put("bm_tel", phone);
				requestParam.put("bm_recordId", classInfo.getId());
				requestParam.put("bm_professional", major);
				requestParam.put("bm_username",name);
				// The work field is always sent with the same fixed text, since the form has no
				// input for it.
				requestParam.put("bm_work","无");
				requestParam.put("bm_school", school);
				mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//frontTrainAndSubject/ProTrainClassApp.html"+requestParam, param,
						true,new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject data) {
						// The confirmation dialog is shown before this one is dismissed, both
						// using the same context.
						SentSuccessfullyDialog dialog = new SentSuccessfullyDialog(mContext, CharacterConversionUtil.ToDBC("开班信息已发至您的邮箱，请注意查收"), "报名成功");
						dialog.show();
						EnrollDialog.this.dismiss();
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
							// The status comes from the error body: 101 shows a short toast and
							// 102 a long one, while -1 or any other code shows nothing. A body
							// without status throws JSONException, which is only printed.
							int code = errorData.getInt("status");
							if (code!=-1) {
								if (code==101) {
									
									Toast.makeText(mContext, "未登录！", Toast.LENGTH_SHORT).show();
								}else if (code==102) {
									
									Toast.makeText(mContext, "登录过期！", Toast.LENGTH_LONG).show();
								}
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// execute starts the request; its outcome arrives later through the listener above,
			// not as a return value.
			mElearningRequest.execute();

			break;
		}
	}

}
