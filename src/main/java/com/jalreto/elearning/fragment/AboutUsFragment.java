/*
 * Shows a fixed about page inside the main activity, with a back button that pops the fragment
 * back stack.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;

public class AboutUsFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private Button about_editext;
	private TextView about_titles;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is kept so onResume can call into it. It must be a MainActivity, or
		// the cast in onResume fails.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.about_us_fragment, container,false);
		about_editext=(Button) view.findViewById(R.id.about_editext);
		about_titles=(TextView) view.findViewById(R.id.about_titiles);
		about_titles.setText("关于我们");
		about_editext.setOnClickListener(this);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).isEndAppFalse();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_editext://返回
			// Popping returns to the page that was on the back stack before this one; if nothing
			// was pushed, the call has no effect.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

}
