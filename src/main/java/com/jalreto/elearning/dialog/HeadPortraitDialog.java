/*
 * Abstract dialog base whose subclasses supply the gallery and camera actions; the theme id goes
 * straight to Dialog.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 选择头像来源（拍照或相册）的对话框，由使用者实现两种方式
 */
public abstract class HeadPortraitDialog extends Dialog {

	public HeadPortraitDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 从相册选择 */
	public abstract void doGoToImg();

	/** 拍照 */
	public abstract void doGoToPhone();
}
