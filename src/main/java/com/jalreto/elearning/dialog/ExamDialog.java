/*
 * Confirms the start of a proficiency test: it sizes its panel to part of the screen and, on
 * confirm, shows a ProficiencyTestFragment for the given id in MainActivity's fragment container,
 * then closes. Both onCreate and onClick cast the context to MainActivity, so it must be one.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.fragment.ProficiencyTestFragment;

public class ExamDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private ImageView exam_cancel;
	private LinearLayout exam_main;
	private ImageButton exam_ok;
	private String id;

	public ExamDialog(Context context,String id) {
		super(context,R.style.LoginDialog);
		mContext = context;
		this.id = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_dialog);
		setCanceledOnTouchOutside(false);
		exam_cancel = (ImageView) findViewById(R.id.exam_cancel);
		exam_ok = (ImageButton) findViewById(R.id.exam_ok);
	
		WindowManager manager = ((MainActivity)mContext).getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		int screenWidth  = dm.widthPixels;
		int screenHeigh  = dm.heightPixels;
		exam_main = (LinearLayout) findViewById(R.id.exam_main);
		// Alpha 150 out of 255 gives a semi-transparent light grey.
		exam_main.setBackgroundColor(Color.argb(150, 242, 242, 242));
		// Division happens before multiplication and drops remainders: on a 1080 by 1920 screen
		// the panel is 1080/6*4 = 720 wide and 1920/5*4 = 1536 tall.
		exam_main.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 6 * 4, screenHeigh / 5 * 4));

		exam_cancel.setOnClickListener(this);
		exam_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exam_cancel:
			dismiss();
			break;
		case R.id.exam_ok:
			Bundle bundle = new Bundle();
			// The test fragment reads the id from its arguments under the key "id".
			bundle.putString("id",id);
			ProficiencyTestFragment fragment = new ProficiencyTestFragment();
			// replace swaps whatever fills fragmentlayout, and addToBackStack lets Back return to
			// it after the test.
			fragment.setArguments(bundle);
			
			((MainActivity) mContext).getFragmentManager()
					.beginTransaction()
					.replace(R.id.fragmentlayout, fragment)
					.addToBackStack(null).commit();
			dismiss();
			break;
		}
	}

}
