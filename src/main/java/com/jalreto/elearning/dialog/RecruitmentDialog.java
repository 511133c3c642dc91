/*
 * Collects a recruitment notice (company, contact person, phone, requirements, main business and
 * salary) and submits it with the id passed to the constructor. onCreate binds six text fields
 * with length caps and three clickable views. Both cancel views dismiss, while the confirm view
 * runs verification, which checks the fields in a fixed order and calls submit only when every
 * check passes. submit sends the values as query parameters through an ElearningRequest and closes
 * the dialog only on success.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONObject;

public class RecruitmentDialog extends Dialog implements
		View.OnClickListener {

	private Context mContext;

	private ImageView iv_cancel;
	private EditText et_company;
	private EditText et_person;
	private EditText et_phone;
	private EditText et_demand;
	private EditText et_business;
	private EditText et_salary;
	private TextView tv_cancel;
	private TextView tv_ok;

	private String id;

	private ElearningRequest mElearningRequest;

	public RecruitmentDialog(Context context, String id) {
		super(context, R.style.LoginDialog);
		mContext = context;
		this.id = id;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recruitment_dialog);
		setCanceledOnTouchOutside(false);

		iv_cancel = (ImageView) findViewById(R.id.recruitment_cancel);
		et_company = (EditText) findViewById(R.id.recruitment_edit_company);
		et_person = (EditText) findViewById(R.id.recruitment_edit_person);
		et_phone = (EditText) findViewById(R.id.recruitment_edit_phone);
		et_demand = (EditText) findViewById(R.id.recruitment_edit_demand);
		et_business = (EditText) findViewById(R.id.recruitment_edit_business);
		et_salary = (EditText) findViewById(R.id.recruitment_edit_salary);

		// Length caps per field are company 30, person 10, phone 12, requirements 300, business
		// 1000 and salary 20 characters. The phone cap of 12, together with the 11-character
		// minimum in verification, leaves accepted phone lengths of 11 or 12.
		et_company.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				30) });
		et_person.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });
		et_phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				12) });
		et_demand.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				300) });
		et_business.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				1000) });
		et_salary.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });

		tv_cancel = (TextView) findViewById(R.id.recruitment_text_cancel);
		tv_ok = (TextView) findViewById(R.id.recruitment_text_ok);

		iv_cancel.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_ok.setOnClickListener(this);

	}

	/**
	 * Checks run top to bottom and stop at the first failure, which gets focus and an inline
	 * error. Emptiness of every field is checked before the phone format, so an empty salary field
	 * is reported even when the phone is malformed.
	 */
	private void verification() {

		String company = et_company.getText().toString().trim();
		String person = et_person.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String demand = et_demand.getText().toString().trim();
		String business = et_business.getText().toString().trim();
		String salary = et_salary.getText().toString().trim();

		if (TextUtils.isEmpty(company)) {
			et_company.requestFocus();
			et_company.setError("公司名称不能为空");
		} else if (TextUtils.isEmpty(person)) {
			et_person.requestFocus();
			et_person.setError("招聘负责人不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			et_phone.requestFocus();
			et_phone.setError("联系电话不能为空");
		} else if (TextUtils.isEmpty(demand)) {
			et_demand.requestFocus();
			et_demand.setError("招聘要求不能为空");
		} else if (TextUtils.isEmpty(business)) {
			et_business.requestFocus();
			et_business.setError("主营业务不能为空");
		} else if (TextUtils.isEmpty(salary)) {
			et_salary.requestFocus();
			et_salary.setError("薪资待遇不能为空");
		} else if (!(RegexUtil.userPhoneVerification(phone))||phone.length()<11) {
			et_phone.requestFocus();
			et_phone.setError("联系电话格式不正确");
		} else {
			submit(company, person, phone, demand, business, salary);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The image and the text cancel view both just dismiss; nothing entered is sent.
		case R.id.recruitment_cancel:
			dismiss();
			break;
		case R.id.recruitment_text_cancel:
			dismiss();
			break;
		case R.id.recruitment_text_ok:
			verification();
			break;
		}

	}

	private void submit(String company, String person, String phone,
			String demand, String business, String salary) {
		JSONObject param = new JSONObject();
		// Server parameter names differ from the field names: person goes as contactPerson, demand
		// as require, salary as money and business as work.
		RequestParam requestParam = new RequestParam();
		requestParam.put("id", id);
		requestParam.put("company", company);
		requestParam.put("contactPerson", person);
		requestParam.put("phone", phone);
		requestParam.put("require", demand);
		requestParam.put("money", salary);
		requestParam.put("work", business);

		mElearningRequest = new ElearningRequest(
				mContext,
				"http://e.school.example//frontElite/send.html"
						+ requestParam, param, true,
				new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						Toast.makeText(mContext, "招聘信息提交成功！", Toast.LENGTH_LONG).show();
						dismiss();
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
					public boolean onNoNetworkException() {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {

					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}
				});
		mElearningRequest.execute();
		
	}

}
