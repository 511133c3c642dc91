/*
 * Collects a sign-up form for one event and submits it. onCreate sizes the panel from
 * MainActivity's screen, caps field lengths and shows the event title. The OK button runs
 * verification, which stops at the first empty or malformed field and marks it, and otherwise
 * calls submit. submit sends all fields with the event id through ElearningRequest. On success it
 * shows a toast, closes, and makes a passed-in fragment reload from page 1; a failed request also
 * closes the dialog.
 */
package com.jalreto.elearning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.fragment.UpcomingEventsFragment;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONObject;

public class UpcomingEventsDialog extends Dialog implements View.OnClickListener{
    private EditText et_name;
    private EditText et_major;
    private EditText et_phone;
    private EditText et_email;
    private EditText et_work;
    private ImageView iv_cancel;
    private TextView tv_title;
    private TextView tv_ok;
    private Context mContext;
    /**
     * Event record id, sent as bm_recordId.
     */
    private String id;
    private String title;
    private LinearLayout upcoming_main;
    private ElearningRequest meElearningRequest;
    /**
     * Set only by the four-argument constructor and null otherwise, in which case nothing is
     * refreshed after a successful sign-up.
     */
    private UpcomingEventsFragment uefragment;
    public UpcomingEventsDialog(Context context, String id, String title) {
        super(context, R.style.LoginDialog);
        this.mContext = context;
        this.id = id;
        this.title = title;
    }
    public UpcomingEventsDialog(Context context, String id, String title,UpcomingEventsFragment uefragment) {
        super(context, R.style.LoginDialog);
        this.mContext = context;
        this.id = id;
        this.title = title;
        this.uefragment = uefragment;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upcoming_events_dialog);
        setCanceledOnTouchOutside(false);
        upcoming_main = (LinearLayout) findViewById(R.id.upcoming_main);
        DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
        ((MainActivity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidth = dm.widthPixels; // 宽
        int screenHeigh = dm.heightPixels; // 高
        // The panel is two thirds of the width and three quarters of the height, so 1920x1080
        // gives 1280x810.
        upcoming_main.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 3 * 2, screenHeigh / 4 * 3));
        iv_cancel = (ImageView) findViewById(R.id.upcoming_events_cancel);
        tv_title = (TextView) findViewById(R.id.upcoming_events_title);
        tv_ok = (TextView) findViewById(R.id.upcoming_events_ok);
        et_name = (EditText) findViewById(R.id.upcoming_events_name);
        et_major = (EditText) findViewById(R.id.upcoming_events_major);
        et_phone = (EditText) findViewById(R.id.upcoming_events_phone);
        et_email = (EditText) findViewById(R.id.upcoming_events_email);
        et_work = (EditText) findViewById(R.id.upcoming_events_work);
        // setFilters replaces any filters set in the layout. The caps are 30 characters for name,
        // 50 for email and major, 12 for phone and 100 for work.
        et_name.setFilters( new InputFilter[] {new InputFilter.LengthFilter(30)});
        et_email.setFilters( new InputFilter[] {new InputFilter.LengthFilter(50)});
        et_phone.setFilters( new InputFilter[] {new InputFilter.LengthFilter(12)});
        et_major.setFilters( new InputFilter[] {new InputFilter.LengthFilter(50)});
        et_work.setFilters( new InputFilter[] {new InputFilter.LengthFilter(100)});
        tv_title.setText("活动名称："+title);
        iv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upcoming_events_cancel:
                dismiss();
                break;
            case R.id.upcoming_events_ok:
                verification();
                break;
        }
    }
    private void verification(){
        System.out.println("是否执行该方法");

        // Values are trimmed first, so whitespace-only input counts as empty and the trimmed text
        // is what gets submitted.
        String name = et_name.getText().toString().trim();
        String major = et_major.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String work = et_work.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure. Every emptiness check comes
        // before the phone and email format checks, so an empty phone reports the empty-field
        // error even when the email is also malformed.
        if (TextUtils.isEmpty(name)){
            et_name.requestFocus();
            et_name.setError("姓名不能为空");
        }else if (TextUtils.isEmpty(major)){
            et_major.requestFocus();
            et_major.setError("专业不能为空");
        }else if (TextUtils.isEmpty(phone)){
            et_phone.requestFocus();
            et_phone.setError("电话不能为空");
        }else if (TextUtils.isEmpty(email)){
            et_email.requestFocus();
            et_email.setError("邮箱不能为空");
        }else if (TextUtils.isEmpty(work)){
            et_work.requestFocus();
            et_work.setError("从事工作不能为空");
        }else if (!RegexUtil.checkMobileNumber(phone)){
            et_phone.requestFocus();
            et_phone.setError("您输入的手机号码不合法");
        }else if (!RegexUtil.userEmailVerification(email)){
            et_email.requestFocus();
            et_email.setError("您输入的邮箱不合法");
        }else{
            submit( name,  major,  phone,  email,  work);
        }
    }
    private void submit(String name,String major,String phone,String email,String work) {
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        reParam.put("bm_email", email);
        reParam.put("bm_tel", phone);
        reParam.put("bm_recordId", id);
        reParam.put("bm_professional", major);
        reParam.put("bm_username", name);
        reParam.put("bm_work", work);
        // All six values go into the URL through RequestParam's string form, and the JSONObject
        // passed along stays empty.
        meElearningRequest = new ElearningRequest(mContext, "http://e.academy.example//frontTrainAndSubject/subjectreApp.html"+reParam,param,true,new ElearningRequest.Listener() {

            @Override
            public boolean onCanceled() {
                return false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                Toast.makeText(mContext, "报名成功！", Toast.LENGTH_LONG).show();
                // Dismissed through the outer instance because this code runs inside the anonymous
                // listener.
                UpcomingEventsDialog.this.dismiss();
                if (uefragment != null){
                    // Paging is reset before getData(true), so the fragment's list reloads from
                    // the first page.
                    uefragment.currentPage = 1;
                    uefragment.getData(true);
                }
            }


            @Override
            public boolean onFailed(JSONObject errorData) {
                // A failure closes the form too, so the values the user entered are lost.
                UpcomingEventsDialog.this.dismiss();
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
        meElearningRequest.execute();
    }

}
