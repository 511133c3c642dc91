/*
 * Offers the next lesson when one ends. The next button asks the host video activity to load
 * lesson currentId + 1, and the bottom button only closes the dialog.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.edu.rimiflat.R;
import com.jalreto.elearning.VideoPlayActivity;

/**
 * 本节播放完毕，询问是否进入下一节
 */
public class VideoCompleteDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private int currentId;

	public VideoCompleteDialog(Context context, int currentId) {
		super(context, R.style.LoginDialog);
		// Kept for the cast in onClick, so the dialog must be built with a VideoPlayActivity
		// context or the cast fails.
		mContext = context;
		this.currentId = currentId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_complete_dialog);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.bottom).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:// 下一节
			((VideoPlayActivity) mContext).getVideoUrl(currentId + 1, true);
			dismiss();
			break;
		case R.id.bottom:
			dismiss();
			break;
		}
	}
}
