/*
 * Hosts the registration form and the terms page in one dialog and flips between them with a
 * two-stage 3D rotation. setView must run before show so that the form is the content view when
 * onCreate looks up its fields. The terms page's buttons are wired when a flip reaches the back
 * page. isFront tracks which page is showing and is inverted at the end of each flip. A
 * registration is checked on the device and then sent with ElearningRequest. Success opens
 * SentSuccessfullyDialog and closes this dialog, while failure maps status codes to field errors
 * and fetches a new captcha.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.CharacterConversionUtil;
import com.jalreto.elearning.util.MarqueeTextView;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册翻转对话框
 */
public class OverTurnDialog extends Dialog implements View.OnClickListener {
	private EditText regist_edit_name, regist_edit_email, regist_edit_pwd,
			regist_edit_newpwd, regist_edit_phone, regist_edit_code;
	private TextView regost_tv_unregist, regist_tv_regist, terms_tv_unregist,
			terms_tv_regist;
	private ImageView regist_code_image;
	/**
	 * Both page views come from setView, and the same two objects are swapped back and forth as
	 * the content.
	 */
	private View frontView;
	private View behindView;
	private RadioButton regist_ok, regist_no;
	private Context mContext;
	/**
	 * Shared by the register request and the captcha request.
	 */
	private ElearningRequest mElearningRequest;
	/**
	 * True while the form is the content view; inverted only when the second half of a flip
	 * starts.
	 */
	private boolean isFront = true;
	private MarqueeTextView regist_marquee_text;

	public OverTurnDialog(Context context) {
		super(context, R.style.LoginDialog);
		this.mContext = context;
	}

	/**
	 * Must be called before show(), because onCreate's findViewById calls rely on frontView
	 * already being the content view. Always returns true.
	 */
	public boolean setView(View frontView, View behindView) {
		this.frontView = frontView;
		this.behindView = behindView;
		//通过setContentView使该frontView设置为显示的内容
		setContentView(frontView);
		return true;
	}

	/**
	 * Both branches rotate the page now visible from 0 to 90 degrees. The second half of the flip
	 * is started from the end listener in applyRotation.
	 */
	public void OverTurn(){
		//根据isFront是否为true来判断显示怎样的翻转效果
		if (isFront) {
			applyRotation(0, 90, frontView);
		}else {
			applyRotation(0, 90, behindView);
		}
	}
	// 创建翻转效果
	private void applyRotation(float start, float end, View view) {
		// 获取注册框的长，并除以2，取中心点
		final float centerX = view.getWidth() / 2.0f;
		// 获取注册框的高，并除以2，取中心点
		final float centerY = view.getHeight() / 2.0f;
		// 创建Rotate3dAnimation的对象，并且传入开始角度，结束角度，中心点的X与Y坐标值
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 200, true);
		// 设置持续时间为0.5秒
		rotation.setDuration(500);
		// 添加一个加速动画
		rotation.setInterpolator(new AccelerateInterpolator());
		// 添加动画监听
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At 90 degrees the page is edge-on, so the content swap is not seen. A second
				// rotation from -90 to 0 then brings the new page face-on, giving 1000ms in total.
				View view = null;
				if (isFront) {
					// 将容器的内容换为behindView
					setContentView(behindView);
					view = behindView;
					//如果为true，则说明要显示服务条款
					terms_tv_unregist = (TextView) behindView.findViewById(R.id.terms_tv_unregist);
					terms_tv_regist = (TextView) behindView.findViewById(R.id.terms_tv_regist);
					terms_tv_unregist.setOnClickListener(OverTurnDialog.this);
					terms_tv_regist.setOnClickListener(OverTurnDialog.this);
				} else {
					// 将容器的内容换为frontView
					setContentView(frontView);
					view = frontView;
					System.out.println("come first  "+isFront);
					
				}
				Rotate3dAnimation rotatiomAnimation = new Rotate3dAnimation(-90,
						0, centerX, centerY, 200, false);
				
				rotatiomAnimation.setDuration(500);
				// 添加一个减速动画
				rotatiomAnimation.setInterpolator(new DecelerateInterpolator());
				view.startAnimation(rotatiomAnimation);
				// 将布尔值取反
				isFront = !isFront == true ? true: false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// 使用view执行动画
		view.startAnimation(rotation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
		// These lookups find the form's views because setView made frontView the content view
		// before show.
		regist_edit_name = (EditText) findViewById(R.id.regist_edit_name);
		regist_edit_email = (EditText) findViewById(R.id.regist_edit_email);
		regist_edit_pwd = (EditText) findViewById(R.id.regist_edit_pwd);
		regist_edit_newpwd = (EditText) findViewById(R.id.regist_edit_newpwd);
		regist_edit_phone = (EditText) findViewById(R.id.regist_edit_phone);
		regist_edit_code = (EditText) findViewById(R.id.regist_edit_code);
		regost_tv_unregist = (TextView) findViewById(R.id.regist_tv_unregist);
		regist_code_image=(ImageView)findViewById(R.id.regist_code_image);
		regist_tv_regist = (TextView) findViewById(R.id.regist_tv_regist);
		regist_ok = (RadioButton) findViewById(R.id.regist_ok);
		regist_no = (RadioButton)findViewById(R.id.regist_no);
		regist_marquee_text = (MarqueeTextView)findViewById(R.id.regist_marquee_text);
		regist_tv_regist.setOnClickListener(this);
		regist_marquee_text.setOnClickListener(this);
		regost_tv_unregist.setOnClickListener(this);
		regist_code_image.setOnClickListener(this);
		
		// The captcha is fetched once at creation; after that, only an image tap or a failed
		// registration fetches it again.
		getValidateImage();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int h = regist_edit_code.getHeight();
		regist_code_image.setMinimumHeight(h);
		// Uses the same 1.8 width ratio as the login dialog, so a 40px field gives a 72px-wide
		// image.
		regist_code_image.setMinimumWidth((int) (h * 1.8));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 不同意条款，翻转回注册界面
		case R.id.terms_tv_unregist:
			//点击不同意后，将regist_no设置为选中状态
			regist_no.setChecked(true);
			OverTurn();
			break;
		
		// 取消注册界面，直接关闭Dialog
		case R.id.regist_tv_unregist:
			this.dismiss();
			break;
		// 点击注册，并提交注册信息，提交成功后显示提示信息
		case R.id.regist_tv_regist:
			
			// 获取 用户名、密码、邮箱、电话号码、验证码，并且去除首尾空格
			String name = regist_edit_name.getText().toString().trim();
			String email = regist_edit_email.getText().toString().trim();
			String pwd = regist_edit_pwd.getText().toString().trim();
			String newpwd = regist_edit_newpwd.getText().toString().trim();
			String phone = regist_edit_phone.getText().toString().trim();
			String code = regist_edit_code.getText().toString().trim();
			// Emptiness is checked in the order name, email, password, confirmation, phone and
			// code, and the first empty field stops the submit.
			if (TextUtils.isEmpty(name)) {
				regist_edit_name.requestFocus();
				regist_edit_name.setError("用户名不能为空");
				break;
			} else if (TextUtils.isEmpty(email)) {
				regist_edit_email.requestFocus();
				regist_edit_email.setError("邮箱不能为空");
				break;
			} else if (TextUtils.isEmpty(pwd)) {
				regist_edit_pwd.requestFocus();
				regist_edit_pwd.setError("密码不能为空");
				break;
			} else if (TextUtils.isEmpty(newpwd)) {
				regist_edit_newpwd.requestFocus();
				regist_edit_newpwd.setError("确认密码不能为空");
				break;
			} else if (TextUtils.isEmpty(phone)) {
				regist_edit_phone.requestFocus();
				regist_edit_phone.setError("电话号码不能为空");
				break;
			} else if (TextUtils.isEmpty(code)) {
				regist_edit_code.requestFocus();
				regist_edit_code.setError("验证码不能为空");
				break;
			}
			// 验证用户名合法性
			if (!RegexUtil.userNameVerification(name)) {
				regist_edit_name.requestFocus();
				regist_edit_name.setError("您输入的用户名不合法");
				break;
				// 验证邮箱合法性
			} else if (!RegexUtil.userEmailVerification(email)) {
				regist_edit_email.requestFocus();
				regist_edit_email.setError("您输入的邮箱不合法");
				break;
				// 验证密码合法性
			} else if (!RegexUtil.userPasswordVerification(pwd)) {
				regist_edit_pwd.requestFocus();
				regist_edit_pwd.setError("您输入的密码不合法");
				break;
				// 验证确认密码的合法性
			} else if (!newpwd.equals(pwd)) {
				regist_edit_newpwd.requestFocus();
				regist_edit_newpwd.setError("您输入的密码不一致");
				break;
				// 验证电话号码的合法性
			} else if (!RegexUtil.userPhoneVerification(phone)) {
				regist_edit_phone.requestFocus();
				regist_edit_phone.setError("您输入的电话号码不合法");
				break;
				//验证条款是否同意
			} else if (!regist_ok.isChecked()) {
				Toast.makeText(mContext, "请同意示例学院在线服务条款！", Toast.LENGTH_LONG).show();
				break;
			} else if (regist_no.isChecked()){
				Toast.makeText(mContext, "请同意示例学院在线服务条款！", Toast.LENGTH_LONG).show();
				break;			
			} try {
				// The body stays empty. All fields, plus "and" set to 1, travel in the URL through
				// RequestParam.
				JSONObject param = new JSONObject();
				
				// 地址所带的参数来自RequestParam 而不是JSONObject
				RequestParam requestParam = new RequestParam();
				// 将所需参数放入到RequestParam中
				requestParam.put("username", name);
				requestParam.put("password", pwd);
				requestParam.put("email", email);
				requestParam.put("tel", phone);
				requestParam.put("verifyCode", code);
				requestParam.put("and", 1);
				// 建立网络请求

				mElearningRequest = new ElearningRequest(
						mContext,
						"http://elearning.example//frontHome/regist.html" + requestParam,
						param,
						true,
						new ElearningRequest.Listener() {
							@Override
							public boolean onNoNetworkException() {
								return false;
							}
							@Override
							public void onDrawble(Bitmap bd) {

							}
							@Override
							public void onSucceed(JSONObject data) {
								// The confirmation dialog is shown before this one is dismissed.
								SentSuccessfullyDialog dialog=new SentSuccessfullyDialog(mContext, CharacterConversionUtil.ToDBC("验证邮件已发送至您的邮箱，请验证后登录"), "注册成功");
								dialog.show();
								OverTurnDialog.this.dismiss();
							
							}

							@Override
							public boolean onLicenseExpired() {
								return false;
							}

							@Override
							public boolean onFailed(JSONObject errorData) {
								// 根据返回的状态码提示注册失败的原因
								try {
									// Status -1 returns at once, leaving the code and the captcha
									// untouched. The listed statuses set a field error or show a
									// toast, and any other status reaches the refresh below
									// without a message.
									int sta = 0;
									sta = errorData.getInt("status");
									switch (sta) {
									case -1:
										// 状态码为-1时不做处理，也不刷新验证码
										return false;
									case 102:
										regist_edit_name.requestFocus();
										regist_edit_name.setError("该用户名已被使用");
										break;
									case 109:
										Toast.makeText(mContext,
												"注册失败！", Toast.LENGTH_LONG).show();
										break;
									case 110:
										regist_edit_code.requestFocus();
										regist_edit_code.setError("验证码错误");
										break;
									case 120:
										Toast.makeText(mContext,
												"用户注册已关闭", Toast.LENGTH_LONG).show();
										break;
									case 111:
										regist_edit_email.requestFocus();
										regist_edit_email.setError("该邮箱已被注册");
										break;
									case 104:
										regist_edit_email.requestFocus();
										regist_edit_email.setError("邮箱格式错误");
										break;
									}
									
									// For every status except -1, the old code is cleared and a
									// new captcha requested, because the typed code belongs to the
									// previous image.
									regist_edit_code.setText("");
									getValidateImage();

								} catch (JSONException e) {
									e.printStackTrace();
								}
								return false;
							}
							
							
							@Override
							public boolean onCanceled() {
								return false;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			mElearningRequest.execute();
			break;
		case R.id.terms_tv_regist:
			
			// The flip starts first; regist_ok is checked immediately, while the animation is
			// still running.
			OverTurn();
			regist_ok.setChecked(true);
			break;
			
			//注册界面的翻转事件
		case R.id.regist_marquee_text:
			// Tapping the scrolling text flips the dialog over to the terms page.
			OverTurn();
		break;
		//点击验证码重新获取验证码
		case R.id.regist_code_image:
			regist_edit_code.setText("");
			getValidateImage();
			break;
		}
	}
	//获取服务器验证码的方法，在onCreate中调用以获取到验证码
	private void getValidateImage() {
		JSONObject param = new JSONObject();
		// The image arrives through onDrawble and is placed in regist_code_image. This request
		// replaces whatever mElearningRequest held before.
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
				
				regist_code_image.setImageBitmap(bd);
			}
		});
		mElearningRequest.execute();

	}
}
