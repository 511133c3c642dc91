/*
 * A dialog where the user enters the old password and the new one twice. The confirm button runs
 * the checks in a fixed order: first all three fields must be non-empty, then each must pass
 * RegexUtil's password check, then the two new entries must match. The first failing check puts
 * focus and an error on its field. When all checks pass, changePwd sends old and new passwords
 * through ElearningRequest. On success it closes this dialog and the hosting UpdateUserDialog,
 * wipes stored preferences except the cookie, and opens a LoginDialog.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import org.json.JSONObject;

public class ChangePwdDialog extends Dialog implements View.OnClickListener {

	private Context mContext;

	private TextView change_pwd_no;
	private TextView change_pwd_ok;
	private EditText change_old_pwd;
	private EditText change_new_pwd;
	private EditText change_new_pwd_two;

	private ElearningRequest mElearningRequest;
	/**
	 * A single static preference helper shared by every instance, used after success to clear
	 * stored data.
	 */
	private static SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();

	public ChangePwdDialog(Context context) {
		super(context, R.style.LoginDialog);
		mContext = context;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_dialog);
		// Touching outside does not close the dialog; only the cancel view or a successful change
		// closes it.
		setCanceledOnTouchOutside(false);
		change_pwd_no = (TextView)findViewById(R.id.change_pwd_no);
		change_pwd_ok = (TextView) findViewById(R.id.change_pwd_ok);
		change_old_pwd = (EditText) findViewById(R.id.change_old_pwd);
		change_new_pwd = (EditText) findViewById(R.id.change_new_pwd);
		change_new_pwd_two = (EditText)findViewById(R.id.change_new_pwd_two);

		change_pwd_no.setOnClickListener(this);
		change_pwd_ok.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pwd_no:
			dismiss();
			break;
		case R.id.change_pwd_ok:
			String oldPwd = change_old_pwd.getText().toString().trim();
			String newPwd = change_new_pwd.getText().toString().trim();
			String newTwoPwd = change_new_pwd_two.getText().toString().trim();
			// Because the empty checks run first, an empty field is reported as missing rather
			// than as failing the format check.
			if (TextUtils.isEmpty(oldPwd)) {
				change_old_pwd.requestFocus();
				change_old_pwd.setError("原密码不能为空");
			} else if (TextUtils.isEmpty(newPwd)) {
				change_new_pwd.requestFocus();
				change_new_pwd.setError("新密码不能为空");
			} else if (TextUtils.isEmpty(newTwoPwd)) {
				change_new_pwd_two.requestFocus();
				change_new_pwd_two.setError("请再次输入新密码");
			} else if (!RegexUtil.userPasswordVerification(oldPwd)) {
				change_old_pwd.requestFocus();
				change_old_pwd.setError("请输入8-20位旧密码 ");
			} else if (!RegexUtil.userPasswordVerification(newPwd)) {
				change_new_pwd.requestFocus();
				change_new_pwd.setError("请输入8-20位新密码");
			} else if (!RegexUtil.userPasswordVerification(newTwoPwd)) {
				change_new_pwd_two.requestFocus();
				change_new_pwd_two.setError("请输入8-20位新密码");
			} else if (!newPwd.equals(newTwoPwd)){
				change_new_pwd.requestFocus();
				change_new_pwd.setError("两次输入的密码不一致");
				change_new_pwd.setText("");
				change_new_pwd_two.setText("");
			}else {
				changePwd(oldPwd, newPwd);
			}
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePwd(String oldPwd, String newPwd) {
		JSONObject param = new JSONObject();
		RequestParam requestParam = new RequestParam();
		requestParam.put("oldpass", oldPwd);
		requestParam.put("newpass", newPwd);
		// Both passwords go into RequestParam, whose string form is appended to the URL; the JSON
		// body stays empty.
		mElearningRequest = new ElearningRequest(mContext,
				"http://courses.example//frontUserCenter/updatePass.html" + requestParam, param, true,
				new ElearningRequest.Listener() {

					// On success the context is cast to UpdateUserDialog and finished, so the
					// dialog must have been created with that type as its context.
					@Override public void onSucceed(JSONObject data) {
						Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_LONG).show();
						dismiss();
						((UpdateUserDialog) mContext).finish();
						// 清空本地数据，仅保留cookie
						String cookie = mSp.getS("cookie");
						mSp.clear();
						mSp.save("cookie", cookie);

						// A login dialog is opened so the user signs in again with the new
						// password.
						LoginDialog dialog = new LoginDialog(mContext,true);
						dialog.show();
					}

					@Override public boolean onCanceled() {
						return false;
					}

					// The failure callbacks return false and leave the dialog open with the
					// entered passwords unchanged.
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
