/*
 * Shows a login popup that collects a user name, password and captcha code, checks them on the
 * device, then sends them to the server through ElearningRequest. onCreate binds the views and
 * routes every click to onClick, and onStart clears the fields and fetches a fresh captcha each
 * time the dialog is shown. The register and forgot-password links open OverTurnDialog and
 * ForgotPwdDialog. A successful login dismisses the dialog, first refreshing the two fragments
 * when source is "myself". A failed login fetches a new captcha and lets the server status pick
 * the message.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.fragment.HomePageFragment;
import com.jalreto.elearning.fragment.PersonalInfoFragment;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆的自定义对话框
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
	
	private PersonalInfoFragment pfrgment;
	private HomePageFragment hf;
	private  ImageView login_code_image;
	private TextView login_forgot_pwd;
	private TextView login_regist;
	private EditText login_name, login_pwd;
	public EditText login_code;
	private TextView login_login;
	private TextView login_cancel;
	/**
	 * Shared by the login request and the captcha request, so it holds whichever was built last.
	 */
	private ElearningRequest mElearningRequest;
	/**
	 * The singleton is initialised with the context in every constructor.
	 */
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	private Fragment fragment;
	private Context mContext;
	private boolean flag;
	/**
	 * Stays "self" unless the five-argument constructor sets it; only the value "myself" makes a
	 * successful login refresh the fragments.
	 */
	private String source = "self";

	public LoginDialog(Context context, Fragment fragment, boolean flag) {
		super(context, R.style.LoginDialog);
		this.mContext = context;
		this.fragment = fragment;
		this.flag = flag;
		mSp.init(mContext);
	}
	
	/**
	 * Forces flag to false and records the two fragments and the caller's source tag.
	 */
	public LoginDialog(Context context, PersonalInfoFragment fragment,PersonalInfoFragment pf,HomePageFragment homefragmnt,String from) {
		super(context, R.style.LoginDialog);
		this.mContext = context;
		this.fragment = fragment;
		this.flag = false;
		mSp.init(mContext);
		pfrgment=pf;
		hf=homefragmnt;
		source = from;
	}

	/**
	 * Leaves fragment null, for callers that have no fragment to pass.
	 */
	public LoginDialog(Context context, boolean flag) {
		super(context, R.style.LoginDialog);
		this.mContext = context;
		this.flag = flag;
		mSp.init(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog

		login_regist = (TextView) findViewById(R.id.login_regist);
		login_forgot_pwd = (TextView) findViewById(R.id.login_forgot_pwd);
		login_login = (TextView) findViewById(R.id.login_login);
		login_code_image=(ImageView)findViewById(R.id.login_code_image);
		login_name = (EditText) findViewById(R.id.login_name);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_code = (EditText)findViewById(R.id.login_code);
		login_cancel=(TextView)findViewById(R.id.login_cancel);
		// All five clickable views share this dialog as their listener, and onClick dispatches on
		// the view id.
		login_login.setOnClickListener(this);
		login_regist.setOnClickListener(this);
		login_forgot_pwd.setOnClickListener(this);
		login_cancel.setOnClickListener(this);
		login_code_image.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 清空输入框，用户名默认获取焦点
		login_pwd.setText("");
		login_code.setText("");
		login_name.setText("");
		login_name.requestFocus();
		// Each showing requests a new image, so the picture matches the code field that was just
		// cleared.
		getValidateImage();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Height is only known after layout, so it is read here. The image gets a minimum width of
		// 1.8 times the code field's height, so a 40px field gives a 72px-wide image.
		int h = login_code.getHeight();
		login_code_image.setMinimumHeight(h);
		login_code_image.setMinimumWidth((int)(h*1.8));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消
		case R.id.login_cancel:
			this.dismiss();
			break;
			
		
		// 注册  当调用注册时，弹出翻转对话框
		case R.id.login_regist:
			// 获取注册的View
			View registView = LayoutInflater.from(mContext).inflate(R.layout.regist_dialogs,null);
			// 获取注册详细规则的View
			View termsView = LayoutInflater.from(mContext).inflate(R.layout.terms_dialog, null);
			// 产生翻转对话框，并显示
			OverTurnDialog registDialog = new OverTurnDialog(mContext);
			// The register layout is shown first, and the terms layout is kept for the flip.
			registDialog.setView(registView, termsView);
			registDialog.show();
			break;
		// 忘记密码  当调用忘记密码时，弹出忘记密码的自定义Dialog
		case R.id.login_forgot_pwd:
			// 产生忘记密码的对话框，并显示
			ForgotPwdDialog forgotPwdDialog = new ForgotPwdDialog(mContext);
			forgotPwdDialog.show();
			break;
			
		//点击验证码重新获取验证码
		case R.id.login_code_image:
			login_code.setText("");
			getValidateImage();
			break;
			
		// 提交验证
		case R.id.login_login:
			// 获取 用户名、密码、验证码，并且去除首尾空格
			String name = login_name.getText().toString().trim();
			String pwd = login_pwd.getText().toString().trim();
			String code = login_code.getText().toString().trim();
			// 验证用户名不能为空
			if (TextUtils.isEmpty(name)) {
				login_name.requestFocus();
				login_name.setError("用户名不能为空");
				break;
			}
			// 验证密码不能为空
			else if (TextUtils.isEmpty(pwd)) {
				login_pwd.requestFocus();
				login_pwd.setError("密码不能为空");
				break;
			}else if (TextUtils.isEmpty(code)) {
				login_code.requestFocus();
				login_code.setError("验证码不能为空");
				break;
			}
			// 验证用户名合法性
			if (!RegexUtil.userNameVerification(name)) {
				login_name.requestFocus();
				login_name.setError("您输入的用户名不合法");
				break;
				// 验证密码合法性
			} else if (!RegexUtil.userPasswordVerification(pwd)) {
				login_pwd.requestFocus();
				login_pwd.setError("您输入的密码不合法");
				break;
			}
			// 建立请求链接
			try {
				// The JSON body carries a login flag, name and pwd. The credentials and captcha
				// also go into the URL, appended as the string form of RequestParam.
				JSONObject param = new JSONObject();
				param.put("login", 1);
				param.put("name", name);
				param.put("pwd", pwd);
				//地址所带的参数来自RequestParam 而不是JSONObject
				RequestParam requestParam = new RequestParam();
				//将所需参数放入到RequestParam中
				requestParam.put("username", name);
				requestParam.put("password", pwd);
				requestParam.put("VerifyCode", code);
				mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//frontHome/login.html" + requestParam, param, true,this,new ElearningRequest.Listener() {
									@Override
									public boolean onNoNetworkException() {
										return false;
									}
									@Override
									public void onSucceed(JSONObject data) {
										// 登录成功
										Toast.makeText(mContext, "登录成功！", Toast.LENGTH_LONG).show();
										// 从“我的”进入时，登录成功后显示用户名及其个人信息
										if(source.equals("myself")){
											// These static calls run only when the dialog was
											// opened with source "myself".
											PersonalInfoFragment.setUs();
											HomePageFragment.setHomeUser(2);
											login_code_image.setImageBitmap(null);
										}
										// Dismissal happens for every source once login succeeds.
										LoginDialog.this.dismiss();
										
									}
									
									@Override
									public boolean onLicenseExpired() {
										return false;
									}
									
									@Override
									public boolean onFailed(JSONObject errorData) {
										//登录失败刷新验证码
										getValidateImage();
										try {
											// Each status is tested separately: 105 marks the code
											// field, while 106 and 125 show toasts. Any other
											// status shows nothing beyond the refreshed image.
											if(errorData.getInt("status") == 105){
												login_code.requestFocus();
												login_code.setError("验证码输入错误");
											}
											if(errorData.getInt("status") == 106){
												Toast.makeText(mContext,
														"账号未激活，请到您的邮箱激活账号", Toast.LENGTH_LONG).show();
											}
											if(errorData.getInt("status") == 125){
												Toast.makeText(mContext,
														"用户名或密码错误", Toast.LENGTH_SHORT).show();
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
			// Runs the request built in the try block above.
			mElearningRequest.execute();
			
			break;
		}
	}
	
	/**
	 * Sends an empty-body request for the captcha. The image arrives through onDrawble, not
	 * onSucceed, and is placed in login_code_image. This is called from onStart, from a tap on the
	 * image and after a failed login.
	 */
	public void getValidateImage(){
		JSONObject param = new JSONObject();

		// 建立网络请求
		mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//validateCode.html", param, false, new ElearningRequest.Listener() {
			
			@Override
			public boolean onNoNetworkException() {
				return false;
			}
			
			@Override
			public void onSucceed(JSONObject data) {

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
				Log.e("my", "" + bd);
				System.out.println("是否获取到验证码？"+bd);
				login_code_image.setImageBitmap(bd);
			}
		});
		mElearningRequest.execute();
	}

}
