/*
 * Shows the details of one upcoming event, passed in as the Serializable argument "event", and
 * lets the user share it, email it, sign up or go back. onCreateView wires the click listeners and
 * reads the event. onStart then fills the views through setData. setData also picks the sign
 * button's label from the event's isoutdate flag, its free seats and its start time compared with
 * the current minute. The sign click handler reads that label back to decide between a toast and
 * the sign-up dialog, so the label strings link the two methods. The back button calls the
 * activity's endAppliction and pops the back stack, and onResume calls isEndAppFalse.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.dialog.UpcomingEventsDialog;
import com.jalreto.elearning.dialog.UpcomingEventsShareDialog;
import com.jalreto.elearning.model.UpcomingEvents;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpcomingEventsInfoFragment extends Fragment {

    /**
     * These values are compared with the trimmed isoutdate string in setData.
     */
    public static final String NOOVERDATA = "nooverdate";// 未过期
    public static final String OVERDATE = "overdate";// 已过期

    private TextView tv_name;
    private TextView tv_sign;
    private TextView tv_share;
    private TextView tv_email;
    private TextView tv_people;
    private TextView tv_teachername;
    private TextView tv_address;
    private TextView tv_starttime;
    private TextView tv_endtiem;
    private WebView webView;
    private ImageView iv_image;
    private Context mContext;
    /**
     * Read from the arguments in onCreateView; every listener and setData use it, and it is never
     * null-checked here.
     */
    private UpcomingEvents upcomingEvents;
    private LinearLayout ll_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upcoming_events_info_fragment, container, false);

        tv_name = (TextView) view.findViewById(R.id.Activities_details_title);// 名称
        iv_image = (ImageView) view.findViewById(R.id.upcoming_details_list_image);// 图片
        tv_share = (TextView) view.findViewById(R.id.upcoming_details_list_share);// 分享
        tv_email = (TextView) view.findViewById(R.id.upcoming_details_list_email);// 邮件
        tv_sign = (TextView) view.findViewById(R.id.upcoming_details_list_sign);// 报名
        tv_people = (TextView) view.findViewById(R.id.Activities_detail_number);// 剩余人数
        tv_teachername = (TextView) view.findViewById(R.id.details_teacher);// 老师名字
        tv_starttime = (TextView) view.findViewById(R.id.Activities_details_start_time);// 开始时间
        tv_endtiem = (TextView) view.findViewById(R.id.Activities_details_stop_time);// 报名截止时间
        tv_address = (TextView) view.findViewById(R.id.Activities_deatils_addrs);// 地址
        webView = (WebView) view.findViewById(R.id.details_introduction);// 介绍
        ll_back = (LinearLayout) view.findViewById(R.id.head_back);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Joins name, teacher, start time, sign-up deadline, place and contact line,
                // separated by blank lines; the email body below uses the same text.
                UpcomingEventsShareDialog Share = new UpcomingEventsShareDialog(mContext, upcomingEvents.getName()
                        + "\n\n" + "培训讲师："
                        + upcomingEvents.getTeacherName() + "\n\n" + "活动时间：" + upcomingEvents.getStartTime()

                        + "\n\n" + "报名截止："
                        + upcomingEvents.getLastTime() + "\n\n"
                        + "培训地点："
                        + upcomingEvents.getPlace()
                        + "\n\n"
                        + "咨询方式：028-55500000;http://campus.example");
                Share.show();
            }
        });

        tv_sign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String id = upcomingEvents.getId();
                String name = upcomingEvents.getName();

                // Relies on the exact labels set in setData. "过期" and "已满" only show a toast, and
                // any other label, including "未开始报名", opens the sign-up dialog.
                if (tv_sign.getText().toString().trim().equals("过期")) {
                    Toast.makeText(getActivity(), "报名已经结束", Toast.LENGTH_LONG).show();
                } else if (tv_sign.getText().toString().trim().equals("已满")) {
                    Toast.makeText(getActivity(), "报名人数已满", Toast.LENGTH_LONG).show();
                } else {
                    UpcomingEventsDialog upcomingEventsDialog = new UpcomingEventsDialog(mContext, id, name);
                    upcomingEventsDialog.show();
                }
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).endAppliction();
                // Returns to the list fragment that added this one to the back stack.
                getFragmentManager().popBackStack();
            }
        });

        tv_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the choices to mail apps, and the
                // subject and body are prefilled.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:请输入收件人"));
                data.putExtra(Intent.EXTRA_SUBJECT, "示例培训开班信息");
                data.putExtra(
                        Intent.EXTRA_TEXT,
                        upcomingEvents
                                .getName()
                                + "\n\n"
                                + "培训讲师："
                                + upcomingEvents.getTeacherName()
                                + "\n\n"
                                + "活动时间："
                                + upcomingEvents.getStartTime()
                                + "\n\n"
                                + "报名截止："
                                + upcomingEvents.getLastTime()
                                + "\n\n"
                                + "培训地点："
                                + upcomingEvents.getPlace()
                                + "\n\n"
                                + "咨询方式：028-55500000;http://campus.example");
                mContext.startActivity(Intent.createChooser(data, "Sending    mail..."));
            }
        });
        // Assigned after the listeners are created, which is fine because they read the field only
        // when clicked.
        upcomingEvents = (UpcomingEvents) getArguments().getSerializable("event");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running setData on every start re-evaluates the sign label against the current time each
        // time the screen becomes visible again.
        setData();
    }

    private void setData() {
        // The picture path is appended to the server's base URL.
        ImageLoader.getInstance().displayImage("http://campus.example//" + upcomingEvents.getPic(), iv_image);// 图片
        tv_name.setText("活动名称：" + upcomingEvents.getName());
        // With totalNum 30 and careentNum 28 this shows 2 seats left and 28 signed up; overbooking
        // would show a negative count.
        tv_people.setText("剩余名额" + (upcomingEvents.getTotalNum() - upcomingEvents.getCareentNum()) + "人，已有"
                + upcomingEvents.getCareentNum() + "人报名");
        tv_teachername.setText(upcomingEvents.getTeacherName());
        tv_starttime.setText(upcomingEvents.getStartTime());
        tv_endtiem.setText(upcomingEvents.getLastTime());
        tv_address.setText(upcomingEvents.getPlace());
        // Renders the HTML description with a null base URL, so relative links in it are not
        // resolved against any host.
        webView.loadDataWithBaseURL(
                null, upcomingEvents.getDesce(), "text/html", "UTF-8", null);

        String endTime = upcomingEvents.getLastTime();// 报名结束时间
        SimpleDateFormat formatter
                = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // Formatting and later parsing the current time cuts it to minute precision, matching the
        // "yyyy-MM-dd HH:mm" pattern of the event times.
        String sysTime = formatter.format(curDate);// 系统当前时间

        String startTime = upcomingEvents.getStartTime();// 开始时间
        String isdate = upcomingEvents.getIsoutdate().toString().trim();// 是否已过期
        System.out.println("获取的状态22222：" + isdate);
        // 总人数与已报人数
        int totalNum = upcomingEvents.getTotalNum();
        int careentNum = upcomingEvents.getCareentNum();
        // If any of the three strings fails to parse, the label is left unchanged, while the
        // fields set above are already filled.
        try {
            int peopleNumber = totalNum - careentNum;

            Date endDate = formatter.parse(endTime);
            Date sysDate = formatter.parse(sysTime);
            Date startDate = formatter.parse(startTime);
            Calendar end = Calendar.getInstance();

            end.setTime(endDate);

            Calendar now = Calendar.getInstance();
            now.setTime(sysDate);
            Calendar start = Calendar.getInstance();
            start.setTime(startDate);

            System.err.println("c1.before(c2)>" + end.before(now));// 是否已经结束

            // Checks run in order: the "overdate" flag wins, then no free seats. For example,
            // isoutdate "nooverdate" with 20 of 20 taken gives "已满".
            if (isdate.equals(OVERDATE)) {
                tv_sign.setText("过期");// 已过期
            } else if (peopleNumber <= 0 && isdate.equals(NOOVERDATA)) {
                tv_sign.setText("已满");// 已报满
            } else if (peopleNumber <= 0 && isdate.equals(OVERDATE)) {
                tv_sign.setText("过期");// 已过期
            } else {
                // With seats free and the flag not "overdate", a start time still in the future
                // gives "未开始报名"; otherwise the label is "报名".
                if (now.before(start)) {
                    tv_sign.setText("未开始报名");
                } else {
                    tv_sign.setText("报名");// 未过期
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Pairs with the endAppliction call made when leaving through the back button.
        super.onResume();
        ((MainActivity) mContext).isEndAppFalse();
    }

}
