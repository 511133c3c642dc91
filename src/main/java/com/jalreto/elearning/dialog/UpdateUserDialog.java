/*
 * Runs a dialog-style Activity where the signed-in user edits their profile and head image.
 * onCreate binds the views and narrows the panel to four fifths of the screen width. It wires the
 * buttons and calls userInfo(), whose success callback fills the form through setData. The modify
 * button runs verification(), which checks fields in a fixed order and stops at the first failure
 * with a toast; only a full pass reaches modifyPersonalInfo, which uploads the form. A new head
 * image goes from gallery or camera to a crop activity, then to setPicToView and getRCB, which
 * round it and save it so headFile can be uploaded. The visibility of company rows two and three
 * is shared state between the add button, the delete buttons, setData and verification.
 */
package com.jalreto.elearning.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.model.UserInfo;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ElearningUploadPictureRequest;
import com.jalreto.elearning.util.RegexUtil;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明 修改个人信息
 */
public class UpdateUserDialog extends Activity {
    /**
     * Cancel button: closes with RESULT_OK and an empty intent, the same result code as a
     * successful save.
     */
    private Button tv_editexs;      //取消
    private Button tv_ok;       //修改
    private Button tv_set_pwd;      //设置修改密码
    private RadioButton rb_man, rb_woman;
    private EditText et_name;       //用户名称
    private TextView tv_username;   //用户名
    private EditText et_phone;      //手机号码
    private EditText et_qq;         //Qq号码
    private EditText et_address;    //地址
    private EditText et_skill;      //特长
    private EditText et_signature;  //签名
    private ImageView iv_head;      //头像
    private TextView tv_emails;     //邮箱
    private EditText et_discipline;  //专业
    private EditText et_education;   //毕业院校
    private EditText et_age;         //年龄
    private LinearLayout main_layout;
    private Button revose_imager;   //选择图片或者相册
    private Button revose_phones;   //使用照相机
    /**
     * Rows two and three are optional; verification only requires their fields while the row is
     * visible.
     */
    private LinearLayout revuse_layout_three;
    private LinearLayout revuse_layout_two;
    private Button revise_add;      //增加布局
    private Button revise_delect_two;   //删除数据并且布局隐藏
    private Button revise_delect_three; //删除第三个布局
    /**
     * Stays null until a cropped image has been saved by saveMyBitmap; modifyPersonalInfo then
     * sends its absolute path as "pic", otherwise null.
     */
    private File headFile;
    /**
     * Row one has no visibility toggle and is sent as typed, empty or not.
     */
    private EditText one_Position;
    private EditText one_name;
    private EditText two_name;
    private EditText two_Position;
    private EditText three_name;
    private EditText three_Position;

    /****** 从相册选择图片 ****/
    private static final int FLAG_CHOOSE_IMG = 5;

    /****** 使用照相机 ****/
    private static final int FLAG_CHOOSE_CAMERA = 6;

    /**
     * Request code for the crop activity's result, which carries the cropped bitmap.
     */
    private static final int FLAG_MODIFY_FINISH = 7;

    private ElearningUploadPictureRequest mElearningUploadPictureRequest;
    private ElearningRequest mElearningRequest;
    /**
     * Replaced by the parsed server profile when the fetch in userInfo succeeds.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Singleton preference store; init(this) in onCreate must run before any read or save in the
     * callbacks.
     */
    private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSp.init(this);
        // Must come before setContentView, or Android refuses the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.revise_personal_info_fragment);
        tv_set_pwd = (Button) findViewById(R.id.revise_set_pwd);
        tv_username = (TextView) findViewById(R.id.revise_username);
        tv_emails = (TextView) findViewById(R.id.revise_emalis);
        rb_man = (RadioButton) findViewById(R.id.revise_sex_man);
        rb_woman = (RadioButton) findViewById(R.id.revise_sex_woman);
        et_age = (EditText) findViewById(R.id.revise_age);
        et_name = (EditText) findViewById(R.id.revise_edit_nickname);
        et_qq = (EditText) findViewById(R.id.revise_edit_qq);
        et_education = (EditText) findViewById(R.id.revise_edit_education);
        et_discipline = (EditText) findViewById(R.id.revise_edit_discipline);
        et_phone = (EditText) findViewById(R.id.revise_edit_phone);
        et_address = (EditText) findViewById(R.id.revise_edit_address);
        et_skill = (EditText) findViewById(R.id.revise_edit_skill);
        et_signature = (EditText) findViewById(R.id.revise_edit_signature);
        iv_head = (ImageView) findViewById(R.id.revise_image_head);
        main_layout = (LinearLayout) findViewById(R.id.main_layout);
        revose_imager = (Button) findViewById(R.id.revose_imager);
        revose_phones = (Button) findViewById(R.id.revose_phones);
        one_name = (EditText) findViewById(R.id.revise_update_one_name);
        one_Position = (EditText) findViewById(R.id.revise_update_one_Position);
        two_name = (EditText) findViewById(R.id.revise_update_two_name);
        two_Position = (EditText) findViewById(R.id.revise_update_two_Position);
        three_name = (EditText) findViewById(R.id.revise_update_three_name);
        three_Position = (EditText) findViewById(R.id.revise_update_three_Position);
        revise_add = (Button) findViewById(R.id.revise_add);
        revise_delect_two = (Button) findViewById(R.id.revise_delect_two);
        revise_delect_three = (Button) findViewById(R.id.revise_delect_three);
        revuse_layout_three = (LinearLayout) findViewById(R.id.revuse_layout_three);
        revuse_layout_two = (LinearLayout) findViewById(R.id.revuse_layout_two);
        // Row three's starting visibility comes from the layout; if it is already shown, add
        // starts disabled because no fourth row exists.
        if (revuse_layout_three.getVisibility() == View.VISIBLE) {
            revise_add.setEnabled(false);
            revise_add.setBackgroundResource(R.drawable.my_drawing_noclolr_grey);
            revise_add.setTextColor(getResources().getColor(R.color.my_huise));
        }
        // Taps outside the dialog-themed window do not close it, so typed data is not lost by
        // accident.
        setFinishOnTouchOutside(false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        // Integer division runs before the multiply: for w = 1080 the width is 216 * 4 = 864, and
        // for w = 1079 it is 215 * 4 = 860.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(w / 5 * 4, ViewGroup.LayoutParams.MATCH_PARENT);
        main_layout.setLayoutParams(lp);
        // Reuses the shared header button as the submit button, forcing it visible and giving it
        // the modify label.
        tv_ok = (Button) findViewById(R.id.feedback_send);
        tv_ok.setVisibility(View.VISIBLE);
        tv_ok.setText("修改");
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("-------是否点击修改按钮");
                // All validation and the upload start from here; nothing is sent if any check
                // fails.
                verification();
            }
        });
        tv_editexs = (Button) findViewById(R.id.feedback_editext);
        tv_editexs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                UpdateUserDialog.this.setResult(RESULT_OK, i);
                UpdateUserDialog.this.finish();
            }
        });
        /*    使用相册*/
        revose_imager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image comes back under FLAG_CHOOSE_IMG and is passed to CroupImage by
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, FLAG_CHOOSE_IMG);
            }
        });
        /*    使用照相机*/
        revose_phones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera writes to a fixed file; onActivityResult rebuilds the same path under
                // FLAG_CHOOSE_CAMERA, so the two paths must stay identical.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //根据文件地址创建文件
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Elearning" + File.separator
                        + "Cache", "rimi.jpg");
                file.getParentFile().mkdirs(); //缓存目录不存在时先创建，相机才能写入
                //把文件地址转换成Uri格式
                Uri uri = Uri.fromFile(file);
                //设置系统相机拍摄照片完成后图片文件的存放地址
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, FLAG_CHOOSE_CAMERA);
            }
        });
        // Starts the profile fetch; the fields are filled only when its success callback calls
        // setData.
        userInfo();
        tv_set_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password change is handled by a separate dialog shown over this activity.
                ChangePwdDialog dialog = new ChangePwdDialog(UpdateUserDialog.this);
                dialog.show();
            }
        });


        revise_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press reveals row two, and the next press reveals row three and greys
                // out add. Example: both hidden, press once to show row two, press again to show
                // row three and disable add.
                if (revuse_layout_two.getVisibility() == View.VISIBLE) {
                    revuse_layout_three.setVisibility(View.VISIBLE);
                    revise_add.setEnabled(false);

                    revise_add.setBackgroundResource(R.drawable.my_drawing_noclolr_grey);
                    revise_add.setTextColor(getResources().getColor(R.color.my_huise));

                } else {
                    revuse_layout_two.setVisibility(View.VISIBLE);

                }
            }
        });
        //删除第二个布局
        revise_delect_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text matters because hidden rows are still read and sent, as empty
                // strings. Row three is left as it is, and add is enabled again so the row can be
                // reopened.
                two_name.setText("");
                two_Position.setText("");
                revuse_layout_two.setVisibility(View.GONE);
                revise_add.setEnabled(true);

                revise_add.setTextColor(getResources().getColor(R.color.set_btn_select));
                revise_add.setBackgroundResource(R.drawable.my_drawing_noclolr);
            }
        });
        //第三个布局删除
        revise_delect_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the row two delete, for row three; clearing both fields first
                // means no old values are uploaded.
                three_name.setText("");
                three_Position.setText("");
                revuse_layout_three.setVisibility(View.GONE);
                revise_add.setEnabled(true);
                revise_add.setTextColor(getResources().getColor(R.color.set_btn_select));
                revise_add.setBackgroundResource(R.drawable.my_drawing_noclolr);
            }
        });
    }

    /***
     * 数据递增
     */
    private void addRevide() {
    }

    /*** 验证用户信息*/
    private void verification() {
        // The main profile fields are trimmed here, while the company and position text below is
        // read untrimmed.
        String name = et_name.getText().toString().trim();
        String age = et_age.getText().toString().trim();
        String qq = et_qq.getText().toString().trim();
        String education = et_education.getText().toString().trim();
        String discipline = et_discipline.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        String skill = et_skill.getText().toString().trim();
        String signature = et_signature.getText().toString().trim();
        tv_username.getText().toString();
        String onename = one_name.getText().toString();
        String onePosition = one_Position.getText().toString();
        String twoname = two_name.getText().toString();
        String twoPosition = two_Position.getText().toString();
        String threename = three_name.getText().toString();
        String threePosition = three_Position.getText().toString();
        // The nickname length is counted after trimming. Example: "abc" has 3 characters, fails,
        // moves focus to the name field and shows the 4-15 message.
        if (name.length() >= 4 && name.length() <= 15) { //用户名称判断长度
            // The qq field is optional: empty passes, otherwise it needs 5 to 15 characters, so
            // "1234" fails and "12345" passes.
            if (TextUtils.isEmpty(qq) || (qq.length() >= 5 && qq.length() <= 15)) {  //QQ号码判断长度
                // Phone is required; once non-empty, RegexUtil.userPhoneVerification alone decides
                // if the format is accepted.
                if (TextUtils.isEmpty(phone)) {     //电话判空
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (RegexUtil.userPhoneVerification(phone)) {     //电话正则验证
                    if (TextUtils.isEmpty(age)) { //年龄判空
                        Toast.makeText(this, "年龄不能为空", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(age) || (age.length() <= 3 && Integer.valueOf(age) >= 0 && Integer.valueOf(age) <= 120)) { //年龄大小判断（超过3位的数不在范围内）

                        // Rejects a leading zero that the range check allows: "05" parses to 5 and
                        // passes the check above, but fails here, and so does "0".
                        if (TextUtils.isEmpty(et_age.getText().toString()) || !age.subSequence(0, 1).equals("0")) { //年龄不能以0开头
                            // This check and the next three pass a field when it is non-empty or
                            // its row is hidden. A visible row with a blank company or position
                            // blocks submission with its own toast.
                            if (!TextUtils.isEmpty(two_name.getText().toString()) || revuse_layout_two.getVisibility() != View.VISIBLE) {  //判断布局是否展示出来如果没有展示说明这时不需要提交数据
                                if (!TextUtils.isEmpty(two_Position.getText().toString()) || revuse_layout_two.getVisibility() != View.VISIBLE) {
                                    if (!TextUtils.isEmpty(three_name.getText().toString()) || revuse_layout_three.getVisibility() != View.VISIBLE) {
                                        if (!TextUtils.isEmpty(three_Position.getText().toString()) || revuse_layout_three.getVisibility() != View.VISIBLE) {
                                            // Row one values go through unchecked, so an empty
                                            // company or position in row one is still submitted.
                                            modifyPersonalInfo(name, age, phone, qq, education, discipline, address, skill, signature, onename, onePosition, twoname, twoPosition, threename, threePosition);
                                            System.out.println("--------------------onename " + onename + "onePosition " + onePosition + "twoname " + twoname + "twoPosition " + twoPosition);
                                        } else {
                                            Toast.makeText(this, "职位三不能为空", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(this, "公司三名称不能为空", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, "职位二不能为空", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "公司二名称不能为空", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(this, "年龄不能是0开头", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入1-120之间的数", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    et_phone.requestFocus();
                    Toast.makeText(this, "您输入的手机号不合法", Toast.LENGTH_SHORT).show();
                }

            } else {
                et_qq.requestFocus();
                Toast.makeText(this, "请输入正确的QQ号码", Toast.LENGTH_SHORT).show();

            }
        } else {
            et_name.requestFocus();
            Toast.makeText(this, "请输入4-15位昵称", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * 获取个人资料
     */
    private void userInfo() {
        // Fetches the current profile with an empty JSON body.
        String UrlStr = "http://elearning.example//frontUserCenter/userMsg.html";
        JSONObject param = new JSONObject();

        mElearningRequest = new ElearningRequest(this, UrlStr, param, true, new ElearningRequest.Listener() {
            @Override
            public boolean onCanceled() {
                return false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                System.out.println("获取的用户资料是：" + data.toString());
                try {
                    // Uses fastjson to map the "UserMessage" object onto UserInfo. A missing key
                    // throws JSONException, which is printed, and the form keeps its layout
                    // defaults.
                    userInfo = JSON.parseObject(data.getJSONObject("UserMessage").toString(), UserInfo.class);
                    setData(userInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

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

            @Override
            public boolean onFailed(JSONObject errorData) {
                try {
                    int code = errorData.getInt("status");
                    // For status 104 or 101 the cookie is read before clear() and written back
                    // after, so the stored preferences end up holding only the cookie; the
                    // activity then closes.
                    if (code == 104 || code == 101) {
                        String cookie = mSp.getS("cookie");
                        mSp.clear();
                        mSp.save("cookie", cookie);
                        Toast.makeText(UpdateUserDialog.this, "您的帐号已在别处登录，请重新登录", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returns false on every path, including status codes other than 104 and 101,
                // which get no handling here.
                return false;
            }
        });
        mElearningRequest.execute();
    }

    /**
     * 获取到信息给他赋值
     *
     * @param userinfo
     */
    private void setData(UserInfo userinfo) {
        // The server's relative image path is appended to the base URL, and ImageLoader loads it
        // into the head view.
        ImageLoader.getInstance().displayImage("http://elearning.example//" + userinfo.getImage(), iv_head);
        tv_username.setText(userinfo.getUserName());
        // Only "男" selects the male button; any other value, empty included, selects the female
        // one.
        if (!TextUtils.isEmpty(userinfo.getSex()) && userinfo.getSex().equals("男")) {
            rb_man.setChecked(true);
        } else {
            rb_woman.setChecked(true);
        }
        // An age of 0 counts as not set, so the age field is left empty rather than showing "0".
        if (userinfo.getAge() != 0) {
            et_age.setText(userinfo.getAge() + "");
        }
        // Each field is overwritten only when the server value is non-empty, so blank server
        // values leave the layout text in place.
        if (!TextUtils.isEmpty(userinfo.getNickName())) {
            et_name.setText(userinfo.getNickName());
        }
        if (!TextUtils.isEmpty(userinfo.getQq())) {
            et_qq.setText(userinfo.getQq());
        }
        if (!TextUtils.isEmpty(userinfo.getEducation())) {
            et_education.setText(userinfo.getEducation());
        }
        if (!TextUtils.isEmpty(userinfo.getMajor())) {
            et_discipline.setText(userinfo.getMajor());
        }
        if (!TextUtils.isEmpty(userinfo.getPhone())) {
            et_phone.setText(userinfo.getPhone());
        }
        if (!TextUtils.isEmpty(userinfo.getAddress())) {
            et_address.setText(userinfo.getAddress());
        }
        if (!TextUtils.isEmpty(userinfo.getSkill())) {
            et_skill.setText(userinfo.getSkill());
        }
        if (!TextUtils.isEmpty(userinfo.getSign())) {
            et_signature.setText(userinfo.getSign());
        }
        if (!TextUtils.isEmpty(userinfo.getEmail())) {
            tv_emails.setText(userinfo.getEmail());
        }
        if (!TextUtils.isEmpty(userinfo.getCompany1())) {
            one_name.setText(userinfo.getCompany1());
        }
        if (!TextUtils.isEmpty(userinfo.getPosition1())) {
            one_Position.setText(userinfo.getPosition1());
        }
        // A non-empty company2 opens row two. Position2 on its own fills its field but does not
        // make the row visible.
        if (!TextUtils.isEmpty(userinfo.getCompany2())) {
            revuse_layout_two.setVisibility(View.VISIBLE);
            two_name.setText(userinfo.getCompany2());
        }
        if (!TextUtils.isEmpty(userinfo.getPosition2())) {
            two_Position.setText(userinfo.getPosition2());
        }

        // As with row two, only a non-empty company3 makes row three visible.
        if (!TextUtils.isEmpty(userinfo.getCompany3())) {
            revuse_layout_three.setVisibility(View.VISIBLE);
            three_name.setText(userinfo.getCompany3());
        }
        if (!TextUtils.isEmpty(userinfo.getPosition3())) {
            three_Position.setText(userinfo.getPosition3());
        }
    }


    /**
     * 修改个人信息
     */
    private void modifyPersonalInfo(String username, String age, String phone, String qq, String education, String major, String addr, String skill, String sign, String company1, String position1, String company2, String position2, String company3, String position3) {
        String UrlStr = "http://elearning.example//frontUserCenter/editData.html";
        HashMap<String, String> reParam = new HashMap<>();
        // The head image path is sent whenever an image has been cropped during this session,
        // otherwise "pic" maps to null.
        if (headFile != null) {
            reParam.put("pic", headFile.getAbsolutePath());
        } else {
            reParam.put("pic", null);
        }

        // The values come from EditText text via toString(), so they are non-null here and each
        // pair is put in the map, as empty strings for cleared rows.
        if (company1 != null && position1 != null) {
            reParam.put("company1", company1);
            reParam.put("position1", position1);
            System.out.println("******company1" + company1 + "position1" + position1);

        }
        if (company2 != null && position2 != null) {
            reParam.put("company2", company2);
            reParam.put("position2", position2);
        }
        if (company3 != null && position3 != null) {
            reParam.put("company3", company3);
            reParam.put("position3", position3);
        }
        // Fixed file name sent with every request, whether or not a new picture exists.
        reParam.put("picFileName", "rimiheadimage");
        // Sex is sent as a value derived from the radio buttons: "男" when the male button is
        // checked, otherwise "女".
        if (rb_man.isChecked()) {
            reParam.put("sex", "男");
        } else {
            reParam.put("sex", "女");
        }


        // The server key is "nickname", but the value is the et_name text passed in as username.
        reParam.put("nickname", username);

        reParam.put("age", age);
        reParam.put("phone", phone);
        reParam.put("qq", qq);
        reParam.put("education", education);
        reParam.put("major", major);
        reParam.put("addr", addr);
        reParam.put("skill", skill);
        reParam.put("sign", sign);

        mElearningUploadPictureRequest = new ElearningUploadPictureRequest(this, UrlStr, reParam, true,
                new ElearningUploadPictureRequest.Listener() {
                    public boolean onCanceled() {
                        return false;
                    }

                    // On success the new head URL is stored if present, the trimmed nickname is
                    // saved under the "nikename" key, and the activity closes with RESULT_OK.
                    public void onSucceed(JSONObject data) {
                        try {
                            // isNull is true both when "headUrl" is absent and when it is JSON
                            // null, so getString only runs when a value exists.
                            if (!data.isNull("headUrl")) {
                                String headUrl = data.getString("headUrl");
                                mSp.save("head", headUrl);
                            }
                            // Reads et_name again at callback time instead of using the username
                            // argument, so the saved name is whatever the field holds now.
                            String name = et_name.getText().toString().trim();
                            Toast.makeText(UpdateUserDialog.this, "修改信息成功", Toast.LENGTH_SHORT).show();
                            mSp.save("nikename", name);
                            Intent i = new Intent();
                            UpdateUserDialog.this.setResult(RESULT_OK, i);
                            UpdateUserDialog.this.finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDrawble(Bitmap bitmap) {

                    }

                    public boolean onNoNetworkException() {
                        return false;
                    }

                    public boolean onLicenseExpired() {
                        return false;
                    }

                    // This listener's failure callback takes an int code, unlike
                    // ElearningRequest's JSONObject, and returns false without any message.
                    public boolean onFailed(int code) {
                        return false;
                    }
                });
        mElearningUploadPictureRequest.execute();
    }


    /***
     * 解析传过来的头像的路径
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each request code to the next step: gallery and camera feed the crop activity,
        // and the crop result goes to setPicToView. resultCode is not examined.
        switch (requestCode) {
            case FLAG_CHOOSE_IMG:
                if (data != null) {
                    Uri uri = data.getData();
                    CroupImage(uri);
                }
                break;
            case FLAG_CHOOSE_CAMERA:
                // Must match the camera output path built in the camera button's click handler.
                String imgPath = Environment.getExternalStorageDirectory() + File.separator + "Elearning" + File.separator
                        + "Cache" + File.separator
                        + "rimi.jpg";
                // 根据文件地址创建文件
                File file = new File(imgPath);
                // Cropping starts only when the capture file exists at that path.
                if (file.exists()) {
                    CroupImage(Uri.fromFile(file));
                }
                break;
            case FLAG_MODIFY_FINISH:

                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void CroupImage(Uri uri) {
        Log.e("my", "路径" + uri);
        // Asks a crop activity for a 1:1 crop scaled to 100x100, with "return-data" so the bitmap
        // comes back in the extras under "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100); // 输出图片大小
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, FLAG_MODIFY_FINISH);
    }

    private void setPicToView(Intent picdata) {
        // If the extras or the "data" bitmap are missing, the head view and headFile are left
        // unchanged.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data"); // 这个photo就是裁好的photo了
            if (photo != null) {
                // getRCB also saves the rounded bitmap, so this call sets headFile for the next
                // upload as well as updating the view.
                iv_head.setImageBitmap(getRCB(photo, 60));
            }
        }
    }

    /**
     * 设置裁剪成圆形或者是椭圆形
     *
     * @param bitmap
     * @param roundPX
     * @return
     */
    private Bitmap getRCB(Bitmap bitmap, float roundPX) {
        // ARGB_8888 keeps an alpha channel, so pixels outside the circle can stay transparent.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstbmp);
        int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        paint.setAntiAlias(true);
        // Draws the mask centred with a radius of half the height; for the 100x100 crop that is
        // centre (50, 50) and radius 50, giving a full circle.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getHeight() / 2, paint);
        // SRC_IN keeps source pixels only where the circle already has alpha, which cuts the photo
        // to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);//以Mode.SRC_IN模式合并bitmap和已经draw了的Circle
        // Saving here means every displayed crop is also written to disk for upload.
        saveMyBitmap(dstbmp);
        return dstbmp;
    }

    /**
     * Writes the bitmap as rimi_head.png in the Elearning/Cache folder on external storage,
     * replacing any earlier file, and points headFile at it.
     */
    public void saveMyBitmap(Bitmap mBitmap) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = sdcardDir.getPath() + File.separator + "Elearning" + File.separator
                + "Cache";
        headFile = new File(path, "rimi_head.png");
        headFile.getParentFile().mkdirs(); //缓存目录不存在时先创建，否则打开输出流失败
        try {
            // createNewFile returns false when the file already exists; its IOException is ignored
            // because FileOutputStream creates or truncates the file anyway.
            headFile.createNewFile();
        } catch (IOException e) {

        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(headFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality value 100 is ignored by the encoder.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            // Flush and close each catch their own IOException, so a failed flush does not stop
            // the close.
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
