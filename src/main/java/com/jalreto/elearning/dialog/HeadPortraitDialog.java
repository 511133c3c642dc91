package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.edu.rimiflat.R;

/**
 * 选择头像来源（拍照或相册）的对话框，由使用者实现两种方式
 */
public abstract class HeadPortraitDialog extends Dialog implements View.OnClickListener {

	public HeadPortraitDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_portrait_dialog);
		findViewById(R.id.head_portrait_cancel).setOnClickListener(this);
		findViewById(R.id.head_portrait_camera).setOnClickListener(this);
		findViewById(R.id.head_portrait_album).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_portrait_cancel:
			dismiss();
			break;
		case R.id.head_portrait_camera:// 拍照
			doGoToPhone();
			break;
		case R.id.head_portrait_album:// 相册
			doGoToImg();
			break;
		}
	}

	/** 从相册选择 */
	public abstract void doGoToImg();

	/** 拍照 */
	public abstract void doGoToPhone();
}
