/*
 * Builds each row of the upcoming-events list and wires four actions to it: sharing through a
 * dialog, mailing through a chooser, signing up, and opening a details fragment. getView fills the
 * row from the UpcomingEvents at that position and picks the sign-up button label from the event's
 * isoutdate flag, its free seats and the current time. A sign-up click checks the deadline and
 * free seats again at click time and passes the position to the SignListener only if both allow
 * it. A row click reads the shared preferences to decide between a login dialog and the details
 * fragment.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.dialog.UpcomingEventsShareDialog;
import com.jalreto.elearning.fragment.UpcomingEventsInfoFragment;
import com.jalreto.elearning.model.UpcomingEvents;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpcomingEventsAdapter extends BaseAdapter{
	
	/**
	 * Matched against the trimmed isoutdate value of each event to decide whether its sign-up
	 * button shows the expired label.
	 */
	public static final String OVERDATE = "overdate";
	public static final String NOOVERDATA = "nooverdate";
	private Context mContext;
	/**
	 * Singleton preference store; the row click checks it for a "userid" key to decide whether the
	 * user is logged in.
	 */
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();

	/**
	 * Receives the row position only after a sign-up click passes the deadline and free-seat
	 * checks.
	 */
	private SignListener listener;
	public interface SignListener{
		public void click(int position);
	}

	/** 存储数据 */
	private List<UpcomingEvents> data;

	public UpcomingEventsAdapter(Context mContext,
			List<UpcomingEvents> data, SignListener listener) {
		this.mContext = mContext;
		this.data = data;
		this.listener = listener;
		// The shared preference singleton is initialised here, so it is ready before any row click
		// tests the login key.
		mSp.init(mContext);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null && position >= 0 ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and looks up its views only when no recycled view is given; a recycled
		// view brings its cached ViewHolder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upcoming_events_item, parent, false);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.upcoming_events_list_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.Activities_title);
			holder.tv_num = (TextView) convertView.findViewById(R.id.Activities_number);
			holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.teacher);
			holder.start_time = (TextView) convertView.findViewById(R.id.Activities_start_time);
			holder.end_time = (TextView) convertView.findViewById(R.id.Activities_stop_time);
			holder.addres = (TextView) convertView.findViewById(R.id.Activities_addrs);
			holder.tv_btn_share = (TextView) convertView.findViewById(R.id.upcoming_events_list_share);
			holder.tv_btn_email = (TextView) convertView.findViewById(R.id.upcoming_events_list_email);
			holder.tv_btn_sign = (TextView) convertView.findViewById(R.id.upcoming_events_list_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UpcomingEvents upcomingEvents = data.get(position);
		holder.start_time.setText(upcomingEvents.getStartTime());
		holder.end_time.setText(upcomingEvents.getLastTime());
		holder.addres.setText(upcomingEvents.getPlace());
		holder.tv_teacher_name.setText(upcomingEvents.getTeacherName());
		ImageLoader.getInstance().displayImage("http://elearning.example//"+upcomingEvents.getPic(), holder.iv_image);
		holder.tv_name.setText("活动名称："+upcomingEvents.getName());
		// Free seats are total minus signed-up; for example, 30 total and 12 signed up give 18
		// free seats and 12 sign-ups.
		holder.tv_num.setText("剩余名额"+(upcomingEvents.getTotalNum()-upcomingEvents.getCareentNum())+"人，已有"+upcomingEvents.getCareentNum()+"人报名");
		
		holder.tv_btn_share.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
			
				// The dialog gets one block of text with the name, teacher, start, deadline, place
				// and contact, separated by blank lines.
				UpcomingEventsShareDialog dialog = new UpcomingEventsShareDialog(mContext, 
						upcomingEvents.getName()+"\n\n"+"培训讲师："+upcomingEvents.getTeacherName()+"\n\n"+"活动时间："+upcomingEvents.getStartTime()+"\n\n"+"报名截止："+upcomingEvents.getLastTime()+"\n\n"+"培训地点："+upcomingEvents.getPlace()+"\n\n"+"咨询方式：000-00000000;http://elearning.example");
				dialog.show();
			}
		});
		
		holder.tv_btn_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送邮件操作
	            Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
	            // ACTION_SENDTO with a mailto URI limits the choice to mail apps; the subject and
	            // body are passed as extras.
	            email.setData(Uri.parse("mailto:请输入收件人"));
	            email.putExtra(android.content.Intent.EXTRA_SUBJECT, "示例培训开班信息");
	            email.putExtra(android.content.Intent.EXTRA_TEXT, 
	            		"活动名称："+upcomingEvents.getName()+"\n\n"+
	            		"讲师："+upcomingEvents.getTeacherName()+"\n\n"+
	            		"活动开始时间："+upcomingEvents.getStartTime()+"\n\n"+
	            		"报名截止日期："+upcomingEvents.getLastTime()+"\n\n"+
	            		"活动具体地点："+upcomingEvents.getPlace()+"\n\n"+
	            		"咨询方式："+"000-00000000;http://elearning.example");
	             
	            // Wrapping the intent in a chooser lets the user pick a mail app on every click.
	            mContext.startActivity(Intent.createChooser(email, "Sending    mail..."));
	            
	           
			}
		});
		/************报名按钮功能操作************/
		final String endTime = data.get(position).getLastTime();
		final String startTime = data.get(position).getStartTime();
		// The flag is trimmed so stray whitespace does not stop it from matching OVERDATE or
		// NOOVERDATA.
		final String isdate = data.get(position).getIsoutdate().toString().trim();
		System.out.println("获取的状态11111："+isdate);
		final int peopleNumber = upcomingEvents.getTotalNum()-upcomingEvents.getCareentNum();
		
		// Formatting the current time and parsing it back drops seconds, so a time of 14:37:52
		// compares as 14:37 against the event's minute-precision times.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		Date curDate = new Date(System.currentTimeMillis());
		final String sysTime = formatter.format(curDate);
		final Calendar end,now,start;
		try {
			final Date endDate = formatter.parse(endTime);
			final Date sysDate = formatter.parse(sysTime);
			final Date startDate = formatter.parse(startTime);
			end = Calendar.getInstance();
			end.setTime(endDate);
			now = Calendar.getInstance();
			now.setTime(sysDate);
			start = Calendar.getInstance();
			start.setTime(startDate);
			
			System.err.println("c1.before(c2)>"+end.before(now));
			//报名截止
			
			if(isdate.equals(OVERDATE)){
				// Order matters: the expired flag wins over everything, then a full event with the
				// not-expired flag shows the full label, then a current time before the start
				// shows "not yet open", and any other case shows the sign-up label.
				holder.tv_btn_sign.setText("过期");
			}else if(peopleNumber<=0 && isdate.equals(NOOVERDATA)){
				System.out.println("已满 ："+(peopleNumber<=0 && isdate.equals(NOOVERDATA)));
				holder.tv_btn_sign.setText("已满");
			}else if(peopleNumber<=0 && isdate.equals(OVERDATE)){
				System.out.println("过期 ："+(peopleNumber<=0 && isdate.equals(OVERDATE)));
				holder.tv_btn_sign.setText("过期");
			}else if(now.before(start)){//报名尚未开始
				holder.tv_btn_sign.setText("未开始报名");
			}else{
				holder.tv_btn_sign.setText("报名");
			}
		} catch (Exception e1) {
			// If any of the three times fails to parse, the stack trace is printed and this method
			// sets no label on the button.
			e1.printStackTrace();
		}
		
		// The checks are repeated when the button is clicked, so the result depends on the time of
		// the click and not on the time the row was drawn.
		holder.tv_btn_sign.setOnClickListener(new View.OnClickListener() {
			String sing_value = holder.tv_btn_sign.getText().toString().trim();

			@Override
			public void onClick(View v) {
				
				String endTime = data.get(position).getLastTime();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
				Date curDate = new Date(System.currentTimeMillis());
				String sysTime = formatter.format(curDate);
				Date endDate,sysDate;
				Calendar end,now;
				try {
					endDate = formatter.parse(endTime);
					sysDate = formatter.parse(sysTime);
					end = Calendar.getInstance();
					end.setTime(endDate);
					now = Calendar.getInstance();
					now.setTime(sysDate);
					System.err.println("c1.before(c2)>"+end.before(now));
					//报名截止
					if(end.before(now)){
						Toast.makeText(mContext, "报名已经截止", Toast.LENGTH_LONG).show();
					}else if(upcomingEvents.getTotalNum()-upcomingEvents.getCareentNum()==0){
						Toast.makeText(mContext, "报名人数已满", Toast.LENGTH_LONG).show();
					}else{
						// The listener is only called after both the deadline check and the
						// free-seat check pass.
						listener.click(position);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		});
		/************详细内容点击事件************/
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断用户是否登录
				if(!(mSp.contains("userid"))){
					// With no "userid" stored, a login dialog is shown instead of the details.
					LoginDialog loginDialog = new LoginDialog(mContext,true);
					loginDialog.show();
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("event", upcomingEvents);
					UpcomingEventsInfoFragment fragment = new UpcomingEventsInfoFragment();
					// The event travels to the fragment as a Serializable under the "event" key.
					// The fragment is added on top of fragmentlayout and put on the back stack, so
					// Back removes it. The context must be a MainActivity for the cast to work.
					fragment.setArguments(bundle);
					((MainActivity)mContext).getFragmentManager().beginTransaction()
					.add(R.id.fragmentlayout, fragment)
					.addToBackStack(null).commit();
				}
					
			}
		});
		
		
		return convertView;
	}

	/**
	 * Caches the row's views in the row's tag, so a recycled row needs no new findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_num;
		TextView tv_teacher_name;
		TextView start_time;
		TextView end_time;
		TextView addres;
		TextView tv_btn_share;
		TextView tv_btn_email;
		TextView tv_btn_sign;
	}
}
