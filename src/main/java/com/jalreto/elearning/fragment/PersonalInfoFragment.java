/*
 * Shows the user's profile panel, with login name and avatar, cache size, and entries for
 * feedback, about us, cache clearing and logout. Login state is taken from the shared
 * SharedPreferenceUtil by whether it holds "userid". setUs is static and works through the static
 * tv_login and head_image fields, so other classes can redraw the panel once onCreateView has set
 * them. onStart redraws the user and the cache size, and it is also run again by a broadcast
 * receiver and after a logout succeeds.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.dialog.UpdateUserDialog;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.GetFileSize;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import java.io.File;

import org.json.JSONObject;

public class PersonalInfoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static so that the static setUs can reach it, which means it holds the view of the most
	 * recently created instance.
	 */
	public static TextView tv_login;
	private TextView tv_out, tv_cache;
	private LinearLayout ly_feedback, ly_aboutus, ly_clean;
	public static ImageView head_image;
	private Context mContext;
	/**
	 * Passed on to LoginDialog, and null when the no-argument constructor is used.
	 */
	private HomePageFragment hf;

	public PersonalInfoFragment() {
	}

	public PersonalInfoFragment(HomePageFragment hf) {
		super();
		this.hf = hf;
	}

	/**
	 * One preferences wrapper is shared by every instance and by static setUs, and onCreate calls
	 * init on it with the activity.
	 */
	private static SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	private final String ACTION_NAME = "发送广播";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mSp.init(mContext);
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com");
		// The receiver is registered on the activity here and unregistered in onDestroy, so it
		// stays active while the view is destroyed and rebuilt.
		mContext.registerReceiver(myReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_info_fragment,
				container, false);
		head_image = (ImageView) view.findViewById(R.id.personal_headimage);
		tv_login = (TextView) view.findViewById(R.id.personal_my_login);
		tv_out = (TextView) view.findViewById(R.id.personal_out);
		tv_cache = (TextView) view.findViewById(R.id.personal_cache);
		ly_feedback = (LinearLayout) view.findViewById(R.id.personal_feedback);
		ly_aboutus = (LinearLayout) view.findViewById(R.id.personal_aboutus);
		ly_clean = (LinearLayout) view.findViewById(R.id.personal_clean);

		tv_login.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);// 下划线
		head_image.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		ly_aboutus.setOnClickListener(this);
		ly_feedback.setOnClickListener(this);
		tv_out.setOnClickListener(this);
		ly_clean.setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The name and avatar are refreshed here only when logged in, and the logged-out look is
		// set by the logout click and by setUs.
		if (mSp.contains("userid")) {
			setUs();
		}
		File sdcardDir = Environment.getExternalStorageDirectory();
		// The cache folder is <external storage>/Elearning/Cache, and clearCache builds the same
		// path, so the two must stay in step.
		String path = (sdcardDir.getPath() + File.separator + "Elearning"
				+ File.separator + "Cache");
		try {
			// A size of exactly 0 shows only the title, and any exception thrown while measuring
			// leaves the previous label in place.
			double size = GetFileSize.getFileSizes(new File(path));
			if (size == 0) {
				tv_cache.setText("清除缓存");
			} else {
				String s = "清除缓存\n已缓存" + size + "MB";
				Spannable WordtoSpan = new SpannableString(s);
				// The first four characters, the "clear cache" title, are drawn at size 20 and
				// everything from the newline on at 14; for "清除缓存\n已缓存2.5MB", characters 0 to 3
				// get 20 and 4 to the end get 14.
				WordtoSpan.setSpan(new AbsoluteSizeSpan(20), 0, 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(14), 4, s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_cache.setText(WordtoSpan);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).endAppliction();
	}

	public static void setUs() {
		if (mSp.contains("userid")) {
			// 登录状态
			System.out.println(tv_login);
			if (tv_login != null) {
				tv_login.setText(mSp.getS("nikename"));
			}
			// The avatar address is the server base joined with the stored "head" path, loaded
			// asynchronously by the shared ImageLoader.
			ImageLoader.getInstance().displayImage(
					"http://learn.example//" + mSp.getS("head"), head_image);
		} else {
			// 未登录状态
			tv_login.setEnabled(true);
			tv_login.setText("点击登录");
			head_image.setImageResource(R.drawable.my_friend_head);
		}
	}

	@Override
	public void onClick(View v) {
		// The avatar and the name behave the same. When logged in they open UpdateUserDialog with
		// request code 1, which onActivityResult handles. Otherwise they show LoginDialog tagged
		// "myself".
		switch (v.getId()) {
		case R.id.personal_headimage:
			if (mSp.contains("userid")) {
				Intent intern = new Intent(getActivity(),
						UpdateUserDialog.class);
				startActivityForResult(intern, 1);
			} else {
				LoginDialog dialog = new LoginDialog(mContext, this, this, hf,
						"myself");
				dialog.show();
			}
			break;
		case R.id.personal_my_login:
			if (mSp.contains("userid")) {
				Intent intern = new Intent(getActivity(),
						UpdateUserDialog.class);
				startActivityForResult(intern, 1);
			} else {
				LoginDialog dialog = new LoginDialog(mContext, this, this, hf,
						"myself");
				dialog.show();
			}
			break;
		case R.id.personal_feedback:
			// Feedback and about us replace the right-hand pane and are put on the back stack, so
			// Back returns to this panel.
			getFragmentManager().beginTransaction()
					.replace(R.id.right_framelayout, new FeedbackFragment())
					.addToBackStack(null).commit();
			break;
		case R.id.personal_aboutus:
			getFragmentManager().beginTransaction()
					.replace(R.id.right_framelayout, new AboutUsFragment())
					.addToBackStack(null).commit();
			break;
		case R.id.personal_clean:// 清除缓存
			clearCache();
			break;
		case R.id.personal_out:// 退出
			// The logged-out look is shown at once, before the server has answered the logout
			// request.
			if (mSp.contains("userid")) {
				tv_login.setEnabled(true);
				tv_login.setText("点击登录");
				head_image.setImageResource(R.drawable.my_friend_head);
				logout();
			} else {
				Toast.makeText(mContext, "请先登录！", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 is the profile editor. Whatever the resultCode, this broadcasts
		// "com.elearning.up", updates the home page user and redraws this panel.
		case 1:
			Intent intent = new Intent("com.elearning.up");
			mContext.sendBroadcast(intent);
			System.out.println("调用该方法！！！！！！！！！！！！！！");
			HomePageFragment.setHomeUser(1);
			System.out.println("调用该方法！！！！！！！！！！！！！！2222222");
			setUs();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		JSONObject param = new JSONObject();
		ElearningRequest mElearningRequest = new ElearningRequest(mContext,
				"http://learn.example//frontUserCenter/loginOut.html", param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						// All preferences are cleared but the cookie is written back, so the
						// session cookie survives while userid and the profile values are removed.
						// The onStart call then finds no userid and leaves the panel logged out.
						String cookie = mSp.getS("cookie");
						mSp.clear();
						mSp.save("cookie", cookie);
						onStart();
						Toast.makeText(mContext, "退出成功！", Toast.LENGTH_LONG).show();
						HomePageFragment.setUsers();
						HomePageFragment.setSysnumber();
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
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public boolean onCanceled() {
						return false;
					}
				});
		mElearningRequest.execute();
	}

	@Override
	public void onDestroy() {
		// This pairs with the registration made in onCreate.
		if (myReceiver != null) {
			// 注销广播
			this.getActivity().unregisterReceiver(myReceiver);
		}

		super.onDestroy();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any part of the app can send "com.elearning.com" to make the panel re-run onStart
			// and refresh login and cache display.
			if (intent.getAction().equals("com.elearning.com")) {
				onStart();
			}
		}

	};

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = (sdcardDir.getPath() + File.separator + "Elearning"
				+ File.separator + "Cache");
		// The toast choice relies on deleteFile returning false when there was nothing to delete.
		boolean result = deleteFile(new File(path));
		if (result) {
			Toast.makeText(mContext, "清除缓存成功！", Toast.LENGTH_LONG).show();
			tv_cache.setText("清除缓存");
		}else{
			Toast.makeText(mContext, "没有可清除的缓存！", Toast.LENGTH_LONG).show();
		}
	}

	/** 删除文件 */
	private boolean deleteFile(File file) {
		// Deletes files and empties directories recursively but keeps the directories themselves,
		// so the Cache folder stays. Returns true when the path is a file or a directory with
		// entries, and false when it is missing or an empty directory. For example, a Cache
		// holding two files gives true, and a second call then finds it empty and gives false.
		boolean result = false;
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				result = true;
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files.length == 0) {// 空文件夹
					result = false;
				} else {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
					result = true;
				}
			} else {
				// A path that exists but is neither a file nor a directory is counted as handled.
				result = true;
			}
		}
		return result;
	}

}
