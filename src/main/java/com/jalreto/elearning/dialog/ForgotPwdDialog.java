/*
 * Requests a password-reset email from a user name and an image captcha. getValidateImage fetches
 * a fresh captcha bitmap when the dialog is created, when the image is tapped, and after a failed
 * submit. The submit in onClick sends the name and typed code; success shows a
 * SentSuccessfullyDialog and closes this one. The captcha request and the submit request share the
 * mElearningRequest field, each new request overwriting the previous reference.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.CharacterConversionUtil;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONObject;

public class ForgotPwdDialog extends Dialog implements View.OnClickListener {

	private TextView tv_ok;
	private ImageView forgot_code_image;
	private Context mContext;
	private ElearningRequest mElearningRequest;
	private EditText forgot_name;
	private EditText forgot_code;
	private TextView forgot_cancel;

	public ForgotPwdDialog(Context context) {
		super(context,R.style.LoginDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd_dialog);
		setCanceledOnTouchOutside(false);
		
		tv_ok = (TextView) findViewById(R.id.forgot_tv_ok);
		forgot_code_image = (ImageView) findViewById(R.id.forgot_code_image);
		forgot_cancel = (TextView) findViewById(R.id.forgot_cancel);
		forgot_name = (EditText) findViewById(R.id.forgot_edit_name);
		forgot_code = (EditText) findViewById(R.id.forgot_edit_code);

		tv_ok.setOnClickListener(this);
		forgot_cancel.setOnClickListener(this);
		forgot_code_image.setOnClickListener(this);
		
		getValidateImage();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The field's height is known only after layout, which is why the sizing waits for window
		// focus; with a height of 40 the image gets a minimum of 40 by 72.
		int h = forgot_code.getHeight();
		forgot_code_image.setMinimumHeight(h);
		forgot_code_image.setMinimumWidth((int) (h*1.8));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgot_code_image:
			// The typed code matches the old image, so it is cleared before a new one is fetched.
			forgot_code.setText("");
			getValidateImage();
			break;
		case R.id.forgot_tv_ok:
			String name = forgot_name.getText().toString().trim();
			String code = forgot_code.getText().toString().trim();
			/* 用户名是否为空 */
			if (TextUtils.isEmpty(name)) {
				forgot_name.requestFocus();
				forgot_name.setError("用户名不能为空");
				break;
			}
			if (TextUtils.isEmpty(code)) {
				forgot_code.requestFocus();
				forgot_code.setError("验证码不能为空");
				break;
			}
			/*
			 * 向服务器提交验证码发送邮箱请求
			 */
			try {
				JSONObject param = new JSONObject();
				RequestParam requestParam = new RequestParam();
				requestParam.put("username", name);
				// The code the user read from the image is sent with the name so the server can
				// match it.
				requestParam.put("findVerifyCode", code);
				mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//frontHome/findPwd2.html"+requestParam, param,
						true,new ElearningRequest.Listener() {
					@Override
					public void onSucceed(JSONObject data) {
						SentSuccessfullyDialog dialog = new SentSuccessfullyDialog(mContext, CharacterConversionUtil.ToDBC("验证邮件已发送至您的邮箱请注意查收"), "发送成功");
						dialog.show();
						ForgotPwdDialog.this.dismiss();
						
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
						// After a failed submit the old captcha is no longer usable, so a new
						// image is fetched and the field emptied for the next attempt.
						getValidateImage();
						forgot_code.setText("");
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
			mElearningRequest.execute();

			break;
		case R.id.forgot_cancel:
			dismiss();
			break;
		}
	}
	
	/**
	 * The captcha arrives as a Bitmap through onDrawble, not through onSucceed; this request
	 * passes false where the submit passes true.
	 */
	private  void getValidateImage() {
		
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//validateCode.html", param,
				false,new ElearningRequest.Listener() {
			@Override
			public void onSucceed(JSONObject data) {
				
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
				Log.e("my",""+bd);
				// The bitmap is placed straight into the image view that onClick also uses as the
				// refresh button.
				forgot_code_image.setImageBitmap(bd);
			}
		});
		mElearningRequest.execute();
		
	}

}
