/*
 * Registration form for username, email, password with confirmation, phone and an image
 * verification code, plus a pair of radio buttons for accepting terms. onCreate binds the views
 * and at once fetches a code image through getValidateImage; its bitmap arrives in onDrawble and
 * is shown in regist_code_image. Tapping the image clears the code field and fetches a new one.
 * The register view validates the fields in order and, once all checks pass, sends a registration
 * ElearningRequest; a failure status from the server marks the relevant field and reloads the code
 * image. mElearningRequest is shared, so each fetch or submit replaces the previous request
 * object.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.MarqueeTextView;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistDialog extends Dialog implements
		View.OnClickListener {

	private Context mContext;

	private EditText regist_edit_name, regist_edit_email, regist_edit_pwd,
			regist_edit_newpwd, regist_edit_phone, regist_edit_code;

	private RadioButton regist_ok, regist_no;

	private ImageView regist_code_image;

	private TextView regist_tv_regist, regist_tv_unregist;

	private MarqueeTextView regist_marquee_text;

	private ElearningRequest mElearningRequest;

	public RegistDialog(Context context) {
		super(context, R.style.LoginDialog);
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.regist_dialogs, null, false);
		setContentView(view);

		setCanceledOnTouchOutside(false);
		
		regist_edit_name = (EditText) view.findViewById(R.id.regist_edit_name);
		regist_edit_email = (EditText) view.findViewById(R.id.regist_edit_email);
		regist_edit_pwd = (EditText) view.findViewById(R.id.regist_edit_pwd);
		regist_edit_newpwd = (EditText) view.findViewById(R.id.regist_edit_newpwd);
		regist_edit_phone = (EditText) view.findViewById(R.id.regist_edit_phone);
		regist_edit_code = (EditText) view.findViewById(R.id.regist_edit_code);

		regist_ok = (RadioButton) view.findViewById(R.id.regist_ok);
		regist_no = (RadioButton) view.findViewById(R.id.regist_no);

		regist_code_image = (ImageView) view.findViewById(R.id.regist_code_image);
		regist_tv_regist = (TextView) view.findViewById(R.id.regist_tv_regist);
		regist_tv_unregist = (TextView) view.findViewById(R.id.regist_tv_unregist);

		regist_marquee_text = (MarqueeTextView) view
				.findViewById(R.id.regist_marquee_text);

		regist_tv_regist.setOnClickListener(this);
		regist_marquee_text.setOnClickListener(this);
		regist_code_image.setOnClickListener(this);
		regist_tv_unregist.setOnClickListener(this);
		
		getValidateImage();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Heights are only known after layout, so the code image is sized here rather than in
		// onCreate: a code field 60 px high gives the image a minimum of 60 px high and 108 px
		// wide. This reruns on every focus change.
		int h = regist_edit_code.getHeight();
		regist_code_image.setMinimumHeight(h);
		regist_code_image.setMinimumWidth((int) (h * 1.8));

	}

	// 点击事件

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.regist_code_image:
			// The old code is cleared because it belongs to the image being replaced.
			regist_edit_code.setText("");
			getValidateImage();
			break;
		case R.id.regist_tv_regist:
			// All inputs are trimmed, so the password and its confirmation are compared without
			// leading or trailing spaces.
			String name = regist_edit_name.getText().toString().trim();
			String email = regist_edit_email.getText().toString().trim();
			String pwd = regist_edit_pwd.getText().toString().trim();
			String newpwd = regist_edit_newpwd.getText().toString().trim();
			String phone = regist_edit_phone.getText().toString().trim();
			String code = regist_edit_code.getText().toString().trim();

			Log.e("my", TextUtils.isEmpty(phone)+"phone");
			
			// Empty checks for all six fields come before any format check; only the first failing
			// field gets focus and an error message.
			if (TextUtils.isEmpty(name)) {
				regist_edit_name.requestFocus();
				regist_edit_name.setError("用户名不能为空");
			} else if (TextUtils.isEmpty(email)) {
				regist_edit_email.requestFocus();
				regist_edit_email.setError("邮箱不能为空");
			} else if (TextUtils.isEmpty(pwd)) {
				regist_edit_pwd.requestFocus();
				regist_edit_pwd.setError("密码不能为空");
			} else if (TextUtils.isEmpty(newpwd)) {
				regist_edit_newpwd.requestFocus();
				regist_edit_newpwd.setError("确认密码不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				regist_edit_phone.requestFocus();
				regist_edit_phone.setError("电话号码不能为空");
			} else if (TextUtils.isEmpty(code)) {
				regist_edit_code.requestFocus();
				regist_edit_code.setError("验证号码不能为空");
			} else if (!RegexUtil.userNameVerification(name)) {
				regist_edit_name.requestFocus();
				regist_edit_name.setError("您输入的用户名不合法");
			} else if (!RegexUtil.userEmailVerification(email)) {
				regist_edit_email.requestFocus();
				regist_edit_email.setError("您输入的邮箱不合法");
			} else if (!RegexUtil.userPasswordVerification(pwd)) {
				regist_edit_pwd.requestFocus();
				regist_edit_pwd.setError("您输入的密码不合法");
			} else if (!newpwd.equals(pwd)) {
				regist_edit_newpwd.requestFocus();
				regist_edit_newpwd.setError("您输入的密码不一致");
			} else if (!RegexUtil.userPhoneVerification(phone)) {
				regist_edit_phone.requestFocus();
				regist_edit_phone.setError("您输入的电话号码不合法");
			}  else if(!regist_ok.isChecked() ){
				Toast.makeText(mContext, "请同意示例学堂服务条款！", Toast.LENGTH_LONG).show();
			}else if(regist_no.isChecked()){
				Toast.makeText(mContext, "请同意示例学堂服务条款！", Toast.LENGTH_LONG).show();
			}else {

				try {
					JSONObject param = new JSONObject();
					// Username, password, email, phone and code go as query parameters appended to
					// the URL via RequestParam; the JSON body is empty.
					RequestParam requestParam = new RequestParam();
					requestParam.put("username", name);
					requestParam.put("password", pwd);
					requestParam.put("email", email);
					requestParam.put("tel", phone);
					requestParam.put("verifyCode", code);

					mElearningRequest = new ElearningRequest(
							mContext,
							"http://e.school.example//frontHome/regist.html"
									+ requestParam, param, true,
							new ElearningRequest.Listener() {

								@Override
								public void onSucceed(JSONObject data) {
									// Success only closes the dialog; no message is shown.
									RegistDialog.this.dismiss();
								}

								@Override
								public boolean onFailed(JSONObject errorData) {

									try {
										// Status -1 is left alone. 110 marks the code field, 102
										// marks the username as a duplicate and 109 shows a
										// failure toast; any other status only gets the refresh
										// below.
										int status = errorData.getInt("status");
										if (status != -1) {
											switch (status) {
											case 110:
												regist_edit_code.requestFocus();
												regist_edit_code.setError("验证码错误");
												break;
											case 102:
												regist_edit_name.requestFocus();
												regist_edit_name.setError("您输入的用户名重复");
												break;
											case 109:
												Toast.makeText(mContext, "注册失败！",
														Toast.LENGTH_LONG).show();
												break;
											}
											// For every status except -1 the code field is cleared
											// and a new image is fetched, so the next entry
											// matches the image on screen. A missing status makes
											// getInt throw JSONException, which is printed and
											// skips this refresh.
											regist_edit_code.setText("");
											getValidateImage();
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
				} catch (Exception e) {
					e.printStackTrace();
				}
				mElearningRequest.execute();
			}

			break;
		case R.id.regist_tv_unregist:
			dismiss();
			break;
		}
	}

	// 获取验证码

	private void getValidateImage() {
		JSONObject param = new JSONObject();
		// The image comes back through onDrawble rather than onSucceed, which is empty; each
		// bitmap replaces the one shown in regist_code_image.
		mElearningRequest = new ElearningRequest(mContext, "http://e.school.example//validateCode.html", param, false,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {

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
						Log.e("my", "" + bd);
						regist_code_image.setImageBitmap(bd);
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}
				});
		mElearningRequest.execute();

	}

}
