/*
 * Shows a title and message given to the constructor and closes when the OK view is tapped.
 * onCreate fills the two TextViews from the stored strings, and touches outside the dialog do not
 * dismiss it.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.edu.rimiflat.R;

public class SentSuccessfullyDialog extends Dialog {

	
	String content, title;

	public SentSuccessfullyDialog(Context context, String content, String title) {
		super(context, R.style.LoginDialog);
		this.content = content;
		this.title = title;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sent_successfully_dialog);
		
		setCanceledOnTouchOutside(false);
		
		sent_content = (TextView) findViewById(R.id.sent_content);
		tv_title = (TextView) findViewById(R.id.sent_title);
		findViewById(R.id.sent_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SentSuccessfullyDialog.this.dismiss();

			}
		});
		tv_title.setText(title);
		sent_content.setText(content);
	}

	/**
	 * Declared after onCreate but assigned there, so both stay null until the dialog is created.
	 */
	TextView sent_content;
	TextView tv_title;

}
