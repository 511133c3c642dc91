/*
 * Counts an exam down and shows the hours, minutes and seconds left in a title. On each tick it
 * publishes the elapsed whole seconds to a static field on ProficiencyTestFragment. When time runs
 * out it sends a broadcast and then runs the page's _postExam function in the web view through a
 * javascript: URL.
 */
package com.jalreto.elearning.util;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.jalreto.elearning.fragment.ProficiencyTestFragment;

import java.util.Locale;

/**
 * 考试倒计时：标题显示剩余时间，记录已考秒数，时间到自动交卷
 */
public class Counter extends CountDownTimer {

	private long millisInFuture;
	private TextView title;
	private Html5VideoWebView web;
	private Context mContext;

	public Counter(long millisInFuture, long countDownInterval, TextView title,
			Html5VideoWebView web, Context context) {
		super(millisInFuture, countDownInterval);
		this.millisInFuture = millisInFuture;
		this.title = title;
		this.web = web;
		this.mContext = context;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long left = millisUntilFinished / 1000;
		// With 3725000 ms left, left is 3725 and the title reads 01:02:05.
		title.setText(String.format(Locale.getDefault(), "剩余时间 %02d:%02d:%02d",
				left / 3600, left % 3600 / 60, left % 60));
		// 从本场考试开始计时起的秒数
		ProficiencyTestFragment.Assignment = (int) ((millisInFuture - millisUntilFinished) / 1000);
	}

	@Override
	public void onFinish() {
		title.setText("剩余时间 00:00:00");
		mContext.sendBroadcast(new Intent("com.elearning.ass"));
		web.loadUrl("javascript:_postExam()");
	}
}
