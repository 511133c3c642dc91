/*
 * Lets the user edit a text and send it to TencentWeibo or Renren through ShareSDK. The type
 * string picks the platform twice: for the title shown in onCreate and for the platform that share
 * uses. share reads the current edited text and the title label. The ShareSDK listener reports
 * success, failure or cancel as a message code to mHandler, which shows a matching toast.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.edu.rimiflat.R;

import java.util.HashMap;

/**
 * 分享界面
 *
 */
public class ShareToDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private TextView tv_title;
	private EditText tv_content;
	private Button bn_back;
	private Button bn_sent;
	private String content;
	/**
	 * Compared with "1" using equals in both onCreate and share, so it must not be null.
	 */
	private String type; // 1 腾讯，其他为人人

	public ShareToDialog(Context context, String content, String type) {
		super(context, R.style.LoginDialog);
		this.mContext = context;
		this.type = type;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_dialog);
		setCanceledOnTouchOutside(false);
		tv_title = (TextView) findViewById(R.id.title);
		tv_content = (EditText) findViewById(R.id.content);
		bn_back = (Button) findViewById(R.id.back);
		bn_sent = (Button) findViewById(R.id.sent);

		if (type.equals("1")) {
			tv_title.setText("分享到腾讯微博");
		} else {
			tv_title.setText("分享到人人网");
		}
		// Prefills the editable field, and the user may change the text before sending.
		tv_content.setText(content);

		bn_back.setOnClickListener(this);
		bn_sent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
		case R.id.sent:
			// Unlike back, sending does not dismiss the dialog; it stays open while the result
			// toast appears.
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Reads the field at send time, so the text as edited after onCreate is what gets shared.
		sp.setText(tv_content.getText().toString());
		// The title label, set from type in onCreate, doubles as the share title.
		sp.setTitle(tv_title.getText().toString());
		ShareSDK.initSDK(mContext);
		Platform weibo;
		if (type.equals("1")) {
			weibo = ShareSDK.getPlatform(mContext, TencentWeibo.NAME);
		} else {
			weibo = ShareSDK.getPlatform(mContext, Renren.NAME);
		}
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// 操作失败的处理代码
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// 操作成功的处理代码
				mHandler.sendEmptyMessage(1);// 成功
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 取消操作的处理代码
				mHandler.sendEmptyMessage(3);

			}
		});
		// 执行分享
		weibo.share(sp);
	}

	/**
	 * The handler is bound to the thread that built the dialog, so the listener only posts codes
	 * 1, 2 or 3, and the toasts are shown here on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:// 表示成功
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:// 表示失败
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:// 表示取消
				Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
				break;

			}

		}
	};

}
