/*
 * Shows a feedback form with a content field capped at 100 characters, a contact field, and cancel
 * and send buttons that are both handled in onClick. Send trims both fields and checks them in
 * Verification. Only if they pass does it build an ElearningRequest with the two values attached
 * to the URL, and on success it shows a toast and pops the back stack, closing the form. Cancel
 * pops the back stack without sending. mContext is set in onCreate and later used by the request,
 * the toast and onResume.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private ElearningRequest mElearningRequest;
	private Button feedback_editext, feedback_send;
	private EditText feedback_content, feedback_phone;
	private TextView feedbacl_titles;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept as the context for the request and the toast, and for the cast to
		// MainActivity in onResume.
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.feedback_fragment, container,false);
		feedback_content=(EditText) view.findViewById(R.id.feedback_content);
		feedback_phone=(EditText) view.findViewById(R.id.feedback_phone);
		// LengthFilter stops typing past 100 characters, so the content sent is never longer than
		// that.
		feedback_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		feedback_editext=(Button) view.findViewById(R.id.feedback_editext);
		feedback_send=(Button) view.findViewById(R.id.feedback_send);
		feedbacl_titles=(TextView) view.findViewById(R.id.feedback_titiles);
		feedbacl_titles.setText("意见反馈");		
		feedback_editext.setOnClickListener(this);
		feedback_send.setOnClickListener(this);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).isEndAppFalse();
	}
	/**
	 * 向服务端提交反馈信息
	 */
	public void submit() {
		// Trimming makes whitespace-only input count as empty in Verification.
		String content=feedback_content.getText().toString().trim();
		String contact=feedback_phone.getText().toString().trim();
		if(Verification(content,contact)){
			JSONObject param = new JSONObject();
			RequestParam reParam = new RequestParam();
			reParam.put("content", content);
			reParam.put("contact", contact);
			// The string form of reParam is appended to the base URL, so content and contact
			// travel in the URL while param stays an empty JSON object.
			mElearningRequest = new ElearningRequest(mContext, "http://learn.example//frontUserCenter/addFeedBack.html"
					+ reParam, param, true,
					new ElearningRequest.Listener() {
						@Override
						public boolean onNoNetworkException() {
							return false;
						}

						@Override
						public void onSucceed(JSONObject data) {
							Toast.makeText(mContext, "意见提交成功，谢谢您的反馈!", Toast.LENGTH_LONG)
											.show();
							// Popping the back stack closes this form once the server accepts the
							// feedback.
							getFragmentManager().popBackStack();
						}

						@Override
						public boolean onLicenseExpired() {
							return false;
						}

						@Override
						public boolean onFailed(JSONObject errorData) {
							return false;
						}

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public void onDrawble(Bitmap bd) {
						}
					});
			mElearningRequest.execute();
		}
		
	}
	/**
	 * 验证输入的信息是否合法
	 */
	private boolean Verification(String content,String phone){
		// Checks run in order and stop at the first failure: empty content, then empty contact,
		// then a contact that RegexUtil.userPhoneVerification rejects. The failing field gets
		// focus and an error message, and true is returned only when all three pass. E.g. filled
		// content with an empty contact puts the error on the contact field and returns false
		// without testing its format.
		boolean valid=false;
		if (TextUtils.isEmpty(content)) {
			feedback_content.requestFocus();
			feedback_content.setError("反馈内容不能为空");
		}else if(TextUtils.isEmpty(phone)){
			feedback_phone.requestFocus();
			feedback_phone.setError("联系电话不能为空");
		}else if(!RegexUtil.userPhoneVerification(phone)){
			feedback_phone.requestFocus();
			feedback_phone.setError("联系电话不合法");
		}else{
			valid=true;
		}
		return valid;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_editext://取消反馈
			getFragmentManager().popBackStack();
			break;
		case R.id.feedback_send://发送反馈信息
			submit();
			break;
		default:
			break;
		}		
	}

}
