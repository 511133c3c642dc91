/*
 * Shows one student's profile and offers a recruitment dialog for that student. onStart reads the
 * "id" argument and requests the student's details; on success the "data" object is parsed with
 * fastjson into a TalentPool and its "scores" array into a Scores list, and setData copies both
 * into the views. The views must already be bound in onCreateView when the response arrives,
 * because setData writes to them directly. The work flag picks between showing the company row and
 * job image or showing the recruitment button.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.dialog.RecruitmentDialog;
import com.jalreto.elearning.model.Scores;
import com.jalreto.elearning.model.TalentPool;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalentPoolDetailFragment extends Fragment implements View.OnClickListener {
	private ImageView iv_head_portrait,iv_job, iv_certificate;
	private TextView tv_name, tv_class, tv_age, tv_echnical_expertise,
			tv_discipline, tv_educational, tv_school,
			tv_comprehensive_evaluation, tv_skill, tv_isjob, tv_isjobname, tv_company,
			tv_certificate,tv_recruitment,tv_look;
	private ElearningRequest mElearningRequest;
	/**
	 * Both start empty and are replaced as a whole on each successful response; setData reads only
	 * these two fields.
	 */
	private TalentPool talentPool = new TalentPool();
	private List<Scores> list = new ArrayList<>();
	/**
	 * Set in onStart from the arguments and passed unchanged to the recruitment dialog.
	 */
	private String id;
	private Context mContext;
	private GridLayout gridContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity, used as the context for requests, dialogs and views, and cast to
		// MainActivity in onResume.
		mContext = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.talent_pool_detail_fragment, container,
				false);
		iv_head_portrait = (ImageView) view
				.findViewById(R.id.talent_detail_head_portrait);
		iv_job = (ImageView) view
				.findViewById(R.id.talent_detail_image_job);
		iv_certificate = (ImageView) view
				.findViewById(R.id.talent_detail_image_certificate);
		tv_name = (TextView) view.findViewById(R.id.talent_detail_name);
		tv_class = (TextView) view.findViewById(R.id.talent_detail_class);
		tv_age = (TextView) view.findViewById(R.id.talent_detail_age);
		tv_echnical_expertise = (TextView) view
				.findViewById(R.id.talent_detail_class_echnical_expertise);
		tv_discipline = (TextView) view
				.findViewById(R.id.talent_detail_discipline);
		tv_educational = (TextView) view
				.findViewById(R.id.talent_detail_educational);
		tv_school = (TextView) view.findViewById(R.id.talent_detail_school);
		gridContainer = (GridLayout) view.findViewById(R.id.gridContainer);
		tv_comprehensive_evaluation = (TextView) view
				.findViewById(R.id.talent_detail_comprehensive_evaluation);
		tv_skill = (TextView) view.findViewById(R.id.talent_detail_skill);
		tv_isjob = (TextView) view.findViewById(R.id.talent_detail_is_job);
		tv_isjobname = (TextView) view
				.findViewById(R.id.talent_detail_isjobname);
		tv_company = (TextView) view.findViewById(R.id.talent_detail_company);
		tv_certificate = (TextView) view
				.findViewById(R.id.talent_detail_certificate);
		tv_look = (TextView) view
				.findViewById(R.id.talent_detail_look);
		tv_recruitment = (TextView) view
				.findViewById(R.id.talent_detail_recruitment);
		// Both clickable texts share onClick, which tells them apart by view id.
		tv_look.setOnClickListener(this);
		tv_recruitment.setOnClickListener(this);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// getArguments returns null when no arguments were set, so the fragment must be created
		// with an "id" entry; onStart runs every time the fragment becomes visible, so the data is
		// requested again each time.
		id = this.getArguments().getString("id");
		getData();
	}
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).isEndAppFalse();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talent_detail_look:
			// The certificate image stays hidden until this tap; INVISIBLE keeps the look text's
			// space in the layout.
			iv_certificate.setVisibility(View.VISIBLE);
			tv_look.setVisibility(View.INVISIBLE);
			break;
		case R.id.talent_detail_recruitment:
			RecruitmentDialog dialog = new RecruitmentDialog(mContext, id);
			dialog.show();
			break;

		default:
			break;
		}
	}
	/**
	 * The URL is the base path followed by the string form of RequestParam; an empty JSONObject is
	 * sent as the body, and only onSucceed does any work.
	 */
	private void getData() {
		JSONObject obj = new JSONObject();
		RequestParam requestParam = new RequestParam();
		requestParam.put("id", id);
		mElearningRequest = new ElearningRequest(mContext, "http://school.example//frontElite/loadStudentInfo.html"
				+ requestParam, obj, true, new ElearningRequest.Listener() {

			@Override
			public boolean onCanceled() {
				return false;
			}

			@Override
			public boolean onNoNetworkException() {
				return false;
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
			public void onSucceed(JSONObject data) {
				try {
					// A missing "data" key throws JSONException, which is only printed, so the
					// views keep their previous content.
					JSONObject talent = data.getJSONObject("data");
					talentPool = JSON.parseObject(talent.toString(),
							TalentPool.class);
					// "scores" is read from the same object; if it is missing, talentPool has
					// already been replaced but setData is never reached.
					JSONArray scores = talent.getJSONArray("scores");
					list = JSON.parseArray(scores.toString(),
							Scores.class);
					setData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDrawble(Bitmap bd) {
			}
		});
		mElearningRequest.execute();
	}

	public void setData(){
		// Image paths are relative and get the server base prepended; an empty path leaves the
		// previous image in place.
		if(!TextUtils.isEmpty(talentPool.getPic())){
			ImageLoader.getInstance().displayImage("http://school.example//"+talentPool.getPic(), iv_head_portrait);
		}
		
		if(!TextUtils.isEmpty(talentPool.getGradutePic())){
			ImageLoader.getInstance().displayImage("http://school.example//"+talentPool.getGradutePic(), iv_certificate);
		}
		tv_name.setText(talentPool.getName());
		tv_class.setText(talentPool.getClassName());
		// Concatenating with "" turns the number into text; passing an int to setText would be
		// taken as a string resource id.
		tv_age.setText(""+talentPool.getAge());
		tv_echnical_expertise.setText(talentPool.getPsid());
		tv_discipline.setText(talentPool.getProfessional());
		tv_educational.setText(talentPool.getEd());
		tv_school.setText(talentPool.getSchool());
		tv_comprehensive_evaluation.setText(talentPool.getDescription());
		tv_skill.setText(talentPool.getSkill());
		tv_certificate.setText(talentPool.getGraduateNumber());
		// An employed student shows the company and job image and hides recruitment; otherwise the
		// reverse.
		if(talentPool.isHasWork()){
			tv_isjob.setText("是");
			tv_isjobname.setVisibility(View.VISIBLE);
			tv_company.setVisibility(View.VISIBLE);
			tv_company.setText(talentPool.getCompany());
			tv_recruitment.setVisibility(View.GONE);
			iv_job.setVisibility(View.VISIBLE);
		}else {
			tv_isjob.setText("否");
			tv_isjobname.setVisibility(View.GONE);
			tv_company.setVisibility(View.GONE);
			tv_recruitment.setVisibility(View.VISIBLE);
			iv_job.setVisibility(View.GONE);
		}
		// Clearing first keeps repeated loads from stacking duplicate score rows.
		gridContainer.removeAllViews();
		for (Scores s : list) {
			TextView tv = new TextView(mContext);
			// For a score named "Math" with score 90 the cell reads "Math：\t90分".
			tv.setText(s.getName()+"：\t" + s.getScore() + "分");
			gridContainer.addView(tv);
		}
	}
}
