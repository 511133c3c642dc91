/*
 * Shows one student's profile, fetched by id, in a dialog sized from MainActivity's screen.
 * onCreate binds the views, and onStart calls getData. The ElearningRequest callback in getData
 * parses the reply with fastjson into talentPool and list, then calls setData to fill the views.
 * Clicks reveal the graduation certificate image, open a RecruitmentDialog for the same id, or
 * close the dialog. talentPool and list start empty and are replaced only when a reply parses.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.model.Scores;
import com.jalreto.elearning.model.TalentPool;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalentPoolDetailDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    /**
     * Student id; it is sent with the detail request and passed on to RecruitmentDialog.
     */
    private String id;
    private LinearLayout talent_detail_dialog;
    private ImageView iv_head_portrait;//头像
    private ImageView iv_job;//是否就业图标
    private ImageView iv_certificate;//毕业证
    private ImageView iv_cancel;//关闭按钮
    private TextView tv_name;//姓名
    private TextView tv_class;//班级
    private TextView tv_age;//年龄
    private TextView tv_echnical_expertise;//专项技能
    private TextView tv_discipline;//专业
    private TextView tv_educational;//学历
    private TextView tv_school;//学校
    private TextView tv_comprehensive_evaluation;//综合评价
    private TextView tv_skill;//技能描述
    private TextView tv_certificate;//毕业证编号
    private TextView tv_isjob;//是否就业
    private TextView tv_isjobname;//企业名称
    private TextView tv_company;//企业
    private TextView tv_look;//点击查看图标
    private TextView tv_recruitment;//招聘图标
    private GridLayout gridContainer;
    private ElearningRequest mElearningRequest;
    /**
     * Replaced in onSucceed by the parsed student before setData reads it.
     */
    private TalentPool talentPool = new TalentPool();
    /**
     * Score entries parsed from the reply's scores array; setData adds one TextView per entry.
     */
    private List<Scores> list = new ArrayList<Scores>();
    public TalentPoolDetailDialog(Context context,String id) {
        super(context, R.style.LoginDialog);
        this.mContext = context;
        this.id = id;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_pool_detail_fragment);
        setCanceledOnTouchOutside(false);
        // mContext must be a MainActivity for this cast to succeed.
        DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
        ((MainActivity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidth = dm.widthPixels; // 宽
        int screenHeigh = dm.heightPixels; // 高
        talent_detail_dialog = (LinearLayout) findViewById(R.id.talent_detail_dialog);
        // Integer division happens before the multiplication, so a 1920x1080 screen gives 1920/5*4
        // = 1536 by 1080/3*2 = 720.
        talent_detail_dialog.setLayoutParams(new FrameLayout.LayoutParams(
                screenWidth / 5 * 4, screenHeigh / 3 * 2));

        iv_head_portrait = (ImageView) findViewById(R.id.talent_detail_head_portrait);
        iv_job = (ImageView) findViewById(R.id.talent_detail_image_job);
        iv_certificate = (ImageView) findViewById(R.id.talent_detail_image_certificate);
        tv_name = (TextView) findViewById(R.id.talent_detail_name);
        tv_class = (TextView) findViewById(R.id.talent_detail_class);
        tv_age = (TextView) findViewById(R.id.talent_detail_age);
        tv_echnical_expertise = (TextView) findViewById(R.id.talent_detail_class_echnical_expertise);
        tv_discipline = (TextView) findViewById(R.id.talent_detail_discipline);
        tv_educational = (TextView) findViewById(R.id.talent_detail_educational);
        tv_school = (TextView) findViewById(R.id.talent_detail_school);
        gridContainer = (GridLayout) findViewById(R.id.gridContainer);
        tv_comprehensive_evaluation = (TextView) findViewById(R.id.talent_detail_comprehensive_evaluation);
        tv_skill = (TextView) findViewById(R.id.talent_detail_skill);
        tv_isjob = (TextView) findViewById(R.id.talent_detail_is_job);
        tv_isjobname = (TextView) findViewById(R.id.talent_detail_isjobname);
        tv_company = (TextView) findViewById(R.id.talent_detail_company);
        tv_certificate = (TextView) findViewById(R.id.talent_detail_certificate);
        tv_look = (TextView) findViewById(R.id.talent_detail_look);
        tv_recruitment = (TextView) findViewById(R.id.talent_detail_recruitment);
        iv_cancel = (ImageView) findViewById(R.id.talent_detail_image_cancel);
        tv_look.setOnClickListener(this);
        tv_recruitment.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.talent_detail_look:
                // Reveals the certificate and hides the link with INVISIBLE, so the link keeps its
                // space in the layout.
                iv_certificate.setVisibility(View.VISIBLE);
                tv_look.setVisibility(View.INVISIBLE);
                break;
            case R.id.talent_detail_recruitment:
                // Opens on top of this dialog, which stays open.
                RecruitmentDialog recruitmentDialog = new RecruitmentDialog(mContext,id);
                recruitmentDialog.show();
                break;
            case R.id.talent_detail_image_cancel:
                dismiss();
                break;
        }
    }
    @Override
    protected void onStart() {
        // onStart runs each time the dialog is shown, so every show sends a new request.
        super.onStart();
        getData();
    }
    private void getData(){
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        reParam.put("id", id);
        // The id travels in the URL through RequestParam's string form appended to the path. The
        // JSONObject passed along is empty.
        mElearningRequest = new ElearningRequest(mContext, "http://e.academy.example//frontElite/loadStudentInfo.html" + reParam, param, true, new ElearningRequest.Listener() {
            @Override
            public boolean onCanceled() {
                return false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                try {
                    // Expects a data object that holds a scores array. A missing key throws
                    // JSONException, which is only printed, and the views stay unfilled.
                    JSONObject student = data.getJSONObject("data");
                    // fastjson maps the whole student object onto TalentPool, while the scores
                    // array is parsed separately into Scores.
                    talentPool = JSON.parseObject(student.toString(),TalentPool.class);
                    list = JSON.parseArray(student.getJSONArray("scores").toString(), Scores.class);
                    setData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFailed(JSONObject errorData) {
                return false;
            }

            @Override
            public void onDrawble(Bitmap bitmap) {

            }

            @Override
            public boolean onNoNetworkException() {
                return false;
            }

            @Override
            public boolean onLicenseExpired() {
                return false;
            }
        });
        mElearningRequest.execute();
    }
    public void setData(){
        // Image paths are relative. Each is prefixed with the site root and loaded only when
        // non-empty; otherwise the ImageView keeps what the layout gives it.
        if (!TextUtils.isEmpty(talentPool.getPic())) {
            ImageLoader.getInstance().displayImage("http://e.academy.example//"+talentPool.getPic(), iv_head_portrait);
        }
        if (!TextUtils.isEmpty(talentPool.getGradutePic())) {
            ImageLoader.getInstance().displayImage("http://e.academy.example//"+talentPool.getGradutePic(),iv_certificate);
        }
        tv_name.setText(talentPool.getName());
        tv_class.setText(talentPool.getClassName());
        // Concatenation turns the age into text, so it does not reach the setText(int) overload,
        // which takes a string resource id.
        tv_age.setText(""+talentPool.getAge());
        // The technical-expertise label is filled from getPsid.
        tv_echnical_expertise.setText(talentPool.getPsid());
        tv_discipline.setText(talentPool.getProfessional());
        tv_educational.setText(talentPool.getEd());
        tv_school.setText(talentPool.getSchool());
        tv_comprehensive_evaluation.setText(talentPool.getDescription());
        tv_skill.setText(talentPool.getSkill());
        tv_certificate.setText(talentPool.getGraduateNumber());
        // Employed students show the company and the job icon and lose the recruit button, and
        // other students get the reverse. So RecruitmentDialog can be opened only for students
        // without work.
        if (talentPool.isHasWork()){
            tv_isjob.setText("是");
            tv_isjobname.setVisibility(View.VISIBLE);
            tv_company.setVisibility(View.VISIBLE);
            tv_company.setText(talentPool.getCompany());
            tv_recruitment.setVisibility(View.GONE);
            iv_job.setVisibility(View.VISIBLE);
        }else{
            tv_isjob.setText("否");
            tv_isjobname.setVisibility(View.GONE);
            tv_company.setVisibility(View.GONE);
            tv_recruitment.setVisibility(View.VISIBLE);
            iv_job.setVisibility(View.GONE);
        }
        // Each score becomes a 20sp TextView appended to gridContainer in list order. For example,
        // name Math and score 90 show as "Math：\t90分".
        for (Scores scores : list){
            TextView tv = new TextView(mContext);
            tv.setTextSize(20);
            tv.setText(scores.getName()+"：\t"+scores.getScore()+"分");
            gridContainer.addView(tv);
        }
    }
}
