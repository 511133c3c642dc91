/*
 * Shows a notice that the course is already collected. Its one button dismisses it, and dismissing
 * turns video touch back on through a static flag.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.edu.rimiflat.R;
import com.jalreto.elearning.VideoPlayActivity;

/**
 * 该课程已经收藏的提示对话框
 */
public class VideoAgeainCollectSuccessDialog extends Dialog {

	public VideoAgeainCollectSuccessDialog(Context context) {
		super(context, R.style.LoginDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_ageain_collect_success_dialog);
		findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// The flag is set after super.dismiss, so any call to dismiss, from the button or
		// elsewhere, restores it.
		super.dismiss();
		// 关闭后恢复视频的点击
		VideoPlayActivity.canTouch = true;
	}
}
