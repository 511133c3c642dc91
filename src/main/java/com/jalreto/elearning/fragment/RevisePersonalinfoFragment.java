/*
 * Shows the signed-in user's profile in an editable form and submits changes to the server. When
 * the view is built, userInfo fetches the current profile and setData fills the form. The submit
 * button runs verification, which passes the trimmed fields to modifyPersonalInfo; on success the
 * fragment stores the new head URL and nickname in shared preferences and pops itself off the back
 * stack. Tapping the avatar opens a gallery-or-camera dialog, and onActivityResult sends the
 * result to a crop activity. The cropped bitmap is rounded, shown and saved to a cache file, and
 * headFile holds that file's path until the next submission sends it.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.dialog.ChangePwdDialog;
import com.jalreto.elearning.dialog.HeadPortraitDialog;
import com.jalreto.elearning.model.UserInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ElearningUploadPictureRequest;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//修改个人信息Fragment
public class RevisePersonalinfoFragment extends Fragment {

	private Context mContext;
	private Button tv_ok,tv_editexs;
	private EditText et_age, et_name, et_qq, et_education, et_discipline,
			et_phone, et_address, et_skill, et_signature;
	private RadioButton rb_man, rb_woman;
	private ImageView iv_head;
	private TextView tv_username, tv_emails;
	private UserInfo userInfo = new UserInfo();
	/**
	 * Shared preference store. onCreate initialises it with the activity before any request
	 * callback can read or write it.
	 */
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	private ElearningRequest mElearningRequest;
	private ElearningUploadPictureRequest mElearningUploadPictureRequest;
	/**
	 * Set by saveMyBitmap after a crop, or reset to null if the file cannot be opened;
	 * modifyPersonalInfo sends its absolute path as "pic", or null when no new image exists.
	 */
	private File headFile;
	/**
	 * Request codes for startActivityForResult. Each of the three values selects its own branch in
	 * onActivityResult.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_CAMERA = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	private Button tv_set_pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mSp.init(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.revise_personal_info_fragment,
				container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).isEndAppFalse();
	}

	private void initView(View view) {
		tv_set_pwd = (Button) view.findViewById(R.id.revise_set_pwd);
		tv_username = (TextView) view.findViewById(R.id.revise_username);
		tv_emails = (TextView) view.findViewById(R.id.revise_emalis);
		rb_man = (RadioButton) view.findViewById(R.id.revise_sex_man);
		rb_woman = (RadioButton) view.findViewById(R.id.revise_sex_woman);
		et_age = (EditText) view.findViewById(R.id.revise_age);
		et_name = (EditText) view.findViewById(R.id.revise_edit_nickname);
		et_qq = (EditText) view.findViewById(R.id.revise_edit_qq);
		et_education = (EditText) view.findViewById(R.id.revise_edit_education);
		et_discipline = (EditText) view
				.findViewById(R.id.revise_edit_discipline);
		et_phone = (EditText) view.findViewById(R.id.revise_edit_phone);
		et_address = (EditText) view.findViewById(R.id.revise_edit_address);
		et_skill = (EditText) view.findViewById(R.id.revise_edit_skill);
		et_signature = (EditText) view.findViewById(R.id.revise_edit_signature);
		iv_head = (ImageView) view.findViewById(R.id.revise_image_head);
		tv_ok = (Button) view.findViewById(R.id.feedback_send);
		tv_ok.setVisibility(View.VISIBLE);
		tv_ok.setText("修改");
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verification();
			}
		});
		tv_editexs = (Button) view.findViewById(R.id.feedback_editext);
		tv_editexs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		// Starts the profile fetch as soon as the views exist, so setData can write into them when
		// the response arrives.
		userInfo();

		tv_set_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePwdDialog dialog = new ChangePwdDialog(mContext);
				dialog.show();

			}
		});
		iv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setHeadImage();
			}
		});
	}

	private void verification() {
		String name = et_name.getText().toString().trim();
		String age = et_age.getText().toString().trim();
		String qq = et_qq.getText().toString().trim();
		String education = et_education.getText().toString().trim();
		String discipline = et_discipline.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String skill = et_skill.getText().toString().trim();
		String signature = et_signature.getText().toString().trim();
		// Nickname length must be 4 to 15 inclusive, so "abc" fails and focus goes to the nickname
		// field. The checks run in order, and the first failure marks its field and stops the
		// submission.
		if (name.length()>=4 && name.length()<=15) {
			// As grouped here, an empty QQ passes, a non-empty one shorter than 5 characters
			// fails, and any value longer than 15 fails.
			if (!TextUtils.isEmpty(qq) && qq.length() < 5
					|| qq.length() > 15) {
				et_qq.requestFocus();
				et_qq.setError("请输入正确的QQ号码");
			} else if (!RegexUtil.userPhoneVerification(phone)) {
				et_phone.requestFocus();
				et_phone.setError("您输入的手机号不合法");
			} else {
				modifyPersonalInfo(name, age, phone, qq, education,
						discipline, address, skill, signature);
			}
		} else {
			et_name.requestFocus();
			et_name.setError("请输入4-15位昵称");
		}
	}

	private void userInfo() {
		// The request carries an empty JSON body.
		JSONObject param = new JSONObject();
		mElearningRequest = new ElearningRequest(mContext,
				"http://e.school.example//frontUserCenter/userMsg.html", param,
				true, new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							// A missing "UserMessage" object throws JSONException, which is only
							// printed, so the form keeps its layout defaults.
							JSONObject obj = data
									.getJSONObject("UserMessage");
							userInfo = JSON.parseObject(obj.toString(),
									UserInfo.class);
							setData(userInfo);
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
						try {
							int status = errorData.getInt("status");
							// For status 104 or 101, all preferences are wiped except "cookie",
							// which is read first and written back after the clear. The user then
							// sees a toast and leaves this screen.
							if (status == 104 || status == 101) {
								String cookie = mSp.getS("cookie");
								mSp.clear();
								mSp.save("cookie", cookie);
								Toast.makeText(mContext, "您的帐号已在别处登录，请重新登录", Toast.LENGTH_LONG).show();
								getFragmentManager().popBackStack();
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

	private void setData(UserInfo userinfo) {
		// The avatar URL is the server prefix joined with the relative image path from the
		// profile.
		ImageLoader.getInstance().displayImage("http://e.school.example//" + userinfo.getImage(), iv_head);
		tv_username.setText(userinfo.getUserName());
		// Only the exact value "男" selects the male button; a null, empty or any other value
		// selects female.
		if (!TextUtils.isEmpty(userinfo.getSex())
				&& userinfo.getSex().equals("男")) {
			rb_man.setChecked(true);
		} else {
			rb_woman.setChecked(true);
		}
		// An age of 0 is treated as unset, so the field stays empty instead of showing "0".
		if (userinfo.getAge() != 0) {
			et_age.setText(userinfo.getAge() + "");
		}
		// Each remaining field is filled only when the server value is non-empty, so empty values
		// leave the layout's defaults in place.
		if (!TextUtils.isEmpty(userinfo.getNickName())) {
			et_name.setText(userinfo.getNickName());
		}
		if (!TextUtils.isEmpty(userinfo.getQq())) {
			et_qq.setText(userinfo.getQq());
		}

		if (!TextUtils.isEmpty(userinfo.getEducation())) {
			et_education.setText(userinfo.getEducation());
		}
		if (!TextUtils.isEmpty(userinfo.getMajor())) {
			et_discipline.setText(userinfo.getMajor());
		}
		if (!TextUtils.isEmpty(userinfo.getPhone())) {
			et_phone.setText(userinfo.getPhone());
		}
		if (!TextUtils.isEmpty(userinfo.getAddress())) {
			et_address.setText(userinfo.getAddress());
		}
		if (!TextUtils.isEmpty(userinfo.getSkill())) {
			et_skill.setText(userinfo.getSkill());
		}
		if (!TextUtils.isEmpty(userinfo.getSign())) {
			et_signature.setText(userinfo.getSign());
		}
		if (!TextUtils.isEmpty(userinfo.getEmail())) {
			tv_emails.setText(userinfo.getEmail());
		}
	}

	private void modifyPersonalInfo(String name, String age, String phone,
			String qq, String education, String major, String addr,
			String skill, String sign) {
		HashMap<String, String> reParam = new HashMap<String, String>();
		if (headFile != null) {
			reParam.put("pic", headFile.getAbsolutePath());
		} else {
			reParam.put("pic",null );
		}
		// The upload always names the picture "rimiheadimage", whether or not a new file is
		// attached.
		reParam.put("picFileName", "rimiheadimage");
		// Sex comes from the radio button state rather than from the loaded profile.
		if (rb_man.isChecked()) {
			reParam.put("sex", "男");
		} else {
			reParam.put("sex", "女");
		}
		reParam.put("nickname", name);
		reParam.put("age", age);
		reParam.put("phone", phone);
		reParam.put("qq", qq);
		reParam.put("education", education);
		reParam.put("major", major);
		reParam.put("addr", addr);
		reParam.put("skill", skill);
		reParam.put("sign", sign);
		mElearningUploadPictureRequest = new ElearningUploadPictureRequest(
				mContext,
				"http://e.school.example//frontUserCenter/editData.html", reParam,
				true, new ElearningUploadPictureRequest.Listener() {

					@Override
					public void onSucceed(JSONObject json) {
						try {
							// A "headUrl" key that is missing or JSON null leaves the stored
							// "head" value unchanged.
							if (!json.isNull("headUrl")) {
								String headUrl = json.getString("headUrl");
								mSp.save("head", headUrl);
							}
							// The nickname is read again from the field rather than taken from the
							// submitted parameter, and it is stored under the key "nikename" as
							// spelled.
							String name = et_name.getText().toString().trim();
							System.out.println("获取的修改后的名字："+name);
							mSp.save("nikename", name);
							Toast.makeText(mContext, "个人信息修改成功", Toast.LENGTH_LONG).show();
							getFragmentManager().popBackStack();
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
					public boolean onFailed(int status) {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public boolean onCanceled() {
						return false;
					}
				});
		mElearningUploadPictureRequest.execute();
	}

	private void setHeadImage() {
		// An anonymous subclass of the dialog supplies its two actions: gallery pick or camera
		// capture, each started with its own request code.
		final HeadPortraitDialog choose = new HeadPortraitDialog(mContext,
				R.style.LoginDialog) {

			@Override
			public void doGoToImg() {
				dismiss();
				Intent intentFromGallery = new Intent(
						Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intentFromGallery,
						FLAG_CHOOSE_IMG);
			}

			@Override
			public void doGoToPhone() {
				dismiss();
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes a full-size photo to Elearning/Cache/rimi.jpg on external
				// storage. onActivityResult rebuilds the same path to find it, so both paths must
				// stay identical.
				intentFromCapture
						.putExtra(
								android.provider.MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(
										Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "Elearning"
												+ File.separator
												+ "Cache",
										"rimi.jpg")));
				startActivityForResult(intentFromCapture,
						FLAG_CHOOSE_CAMERA);
			}

		};
		choose.setTitle("选择方式");
		choose.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not examined. The gallery and crop branches rely on a non-null Intent, and
		// the camera branch relies on the file existing at the capture path.
		switch (requestCode) {
		// 如果是直接从相册获取
		case FLAG_CHOOSE_IMG:
			if (data != null)
				CroupImage(data.getData());
			break;
		// 如果是调用相机拍照时
		case FLAG_CHOOSE_CAMERA:
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + "Elearning" + File.separator + "Cache"
					+ File.separator + "rimi.jpg";
			File file = new File(path);
			if (file.exists()) {
				CroupImage(Uri.fromFile(file));
			}
			break;
		case FLAG_MODIFY_FINISH:
			if (data != null)
				setPicToView(data);
			break;
		}
	}

	private void CroupImage(Uri uri) {
		Log.e("my", "路径" + uri);
		// The crop request asks for a square region (aspect 1:1) scaled to 100 by 100 pixels.
		// Because of "return-data", the bitmap comes back in the result extras under "data", which
		// setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, FLAG_MODIFY_FINISH);
	}

	// 将进行剪裁后的图片显示到UI界面上
	private void setPicToView(Intent picdata) {
		// A null extras bundle or a missing "data" bitmap leaves the current avatar unchanged.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo != null) {
				iv_head.setImageBitmap(this.getRCB(photo, 50f));
			}
		}
	}

	/**
	 * Produces a circular copy of the bitmap. It first paints an opaque disc centred in a
	 * transparent canvas of the same size, then draws the source with SRC_IN so pixels are kept
	 * only where the disc is. For a 100x100 crop, the disc has centre (50,50) and radius 50, and
	 * the corners become transparent. Calling it also writes the result to disk through
	 * saveMyBitmap.
	 */
	private Bitmap getRCB(Bitmap bitmap, float roundPX) {

		Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// 抗锯齿
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff424242);
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
		// The radius is half the height, so for a wider-than-tall bitmap the left and right edges
		// are also cut off.
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				bitmap.getHeight() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		saveMyBitmap(dstbmp);
		return dstbmp;
	}

	/**
	 * 把Bitmap位图保存到SD卡
	 * 
	 * @param mBitmap
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + File.separator + "Elearning"
				+ File.separator + "Cache";
		// The same file name is reused each time, so every new crop overwrites the previous saved
		// avatar.
		headFile = new File(path, "rimi_head.png");
		// Failures while creating the directory or file are ignored here; opening the stream below
		// decides whether saving proceeds.
		try {
			headFile.getParentFile().mkdirs();
			headFile.createNewFile();
		} catch (IOException e1) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(headFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// 写不了就不保存头像，提交时也不带图片
			headFile = null;
			return;
		}
		// PNG keeps the transparent corners produced by getRCB.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			// Errors during flush or close are only printed and do not clear headFile, so the path
			// is still submitted.
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
