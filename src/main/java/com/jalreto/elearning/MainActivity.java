/*
 * Hosts the app's main screen: a radio group of tabs, where each change swaps a new fragment into
 * the single fragment container after emptying the back stack. On create it also starts a
 * background pass over the download records, dropping finished records whose file is gone. Three
 * flags, each set and cleared through a pair of public methods, decide what the back key does, and
 * they are checked in a fixed order. The download manager comes from the application object, which
 * is released when this activity is destroyed.
 */
package com.jalreto.elearning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.download.DownManager;
import com.jalreto.elearning.download.TaskInfo;
import com.jalreto.elearning.download.TaskStat;
import com.jalreto.elearning.fragment.EliteTeacherFragment;
import com.jalreto.elearning.fragment.FirstPageFragment;
import com.jalreto.elearning.fragment.HomePageFragment;
import com.jalreto.elearning.fragment.LivePageFragment;
import com.jalreto.elearning.fragment.ProficiencyTestListFragment;
import com.jalreto.elearning.fragment.TalentPoolFragment;
import com.jalreto.elearning.fragment.UpcomingEventsFragment;
import com.jalreto.elearning.fragment.VideoPageFragment;
import com.jalreto.elearning.util.Tank;
import com.jalreto.elearning.view.MyTabsView;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * When true, the next back press returns to the first page instead of leaving; every tab
	 * switch and that back press clear it.
	 */
	private boolean backflag;
	/**
	 * When true and backflag is false, back asks for confirmation before finishing.
	 */
	private boolean endApp;
	/**
	 * When true and both other flags are false, back only shows a message and stays on the screen.
	 */
	private boolean examflag;
	boolean isone = false;
	public LoginDialog loginDialog;
	private RadioGroup group;
	private MyTabsView myTabsView;
	public DownManager mDownManager;
	boolean up = false;
	private Context mContext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Tank.Debug("main activity create");
		mContext = this;
		loginDialog = new LoginDialog(mContext, true);
		// Must be set before updateDataBase, whose thread reads mDownManager.
		mDownManager = ((ElearningApplication) getApplication()).getmDownManager();
		updateDataBase();

		// 分页按钮
		group = (RadioGroup) findViewById(R.id.main_radiogroup);
		// The home tab is checked before the listener is attached, so this does not fire
		// onCheckedChanged; the first page is placed by the transaction below instead.
		RadioButton rb = (RadioButton) findViewById(R.id.main_radio_home);
		if (!rb.isChecked()) {
			rb.setChecked(true);
		}
		group.setOnCheckedChangeListener(this);
		FirstPageFragment f = new FirstPageFragment();
		// 初始化主页面fragment
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		ft.replace(R.id.fragmentlayout, f).commit();
	}

	/**
	 * Runs on its own thread so the database query stays off the UI thread; a null or empty result
	 * ends it at once.
	 */
	private void updateDataBase() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<TaskInfo> tasks = mDownManager.mDb.query();
				if (tasks == null || tasks.size() <= 0) {
					return;
				}
				for (int i = 0; i < tasks.size(); i++) {
					TaskInfo info = tasks.get(i);
					Tank.Debug("path=" + info.getFilePath());
					// Only finished records are checked; a record in any other state is kept even
					// if its file is missing.
					if (info.getStat() == TaskStat.STAT_DOWNLOADED) {// 已完成状态
						File file = new File(info.getFilePath());
						if (!file.exists()) {
							mDownManager.mDb.remove(info.getTaskID());// 文件已不存在则删除记录
						}
					}
				}
			}
		}).start();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab case does the same three steps: empty the back stack, replace the container
		// with a fresh fragment, clear backflag. Other ids fall to default and change nothing,
		// such as the -1 that RadioGroup.clearCheck reports from backAppHome.
		switch (checkedId) {
		case R.id.main_radio_home:
			cleanBackStack();
			FirstPageFragment homepageFragment = new FirstPageFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.fragmentlayout, homepageFragment).commit();
			backflag = false;
			break;
		case R.id.main_radio_live:
			cleanBackStack();
			LivePageFragment livepageFragment = new LivePageFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.fragmentlayout, livepageFragment).commit();
			backflag = false;
			break;
		case R.id.main_radio_boutique:
			cleanBackStack();
			VideoPageFragment videopageFragment = new VideoPageFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.fragmentlayout, videopageFragment).commit();
			backflag = false;
			break;
		case R.id.main_radio_ability:
			cleanBackStack();
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.fragmentlayout, new ProficiencyTestListFragment())
					.commit();
			backflag = false;
			break;
		case R.id.main_radio_elite:
			cleanBackStack();
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.fragmentlayout, new EliteTeacherFragment())
					.commit();
			backflag = false;
			break;
		case R.id.main_radio_activities:
			cleanBackStack();
			UpcomingEventsFragment upcomingEventsFragment = new UpcomingEventsFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.fragmentlayout, upcomingEventsFragment)
					.commit();
			backflag = false;
			break;
		case R.id.main_radio_talent:
			cleanBackStack();
			getFragmentManager().beginTransaction()
					.replace(R.id.fragmentlayout, new TalentPoolFragment())
					.commit();
			backflag = false;	
			break;
		case R.id.main_radio_myself_home:
			cleanBackStack();
			HomePageFragment homeFragment = new HomePageFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.fragmentlayout, homeFragment).commit();
			backflag = false;
			break;

		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		Tank.Debug("main activity resume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Tank.Debug("main activity pause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tank.Debug("main activity stop");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tank.Debug("main activity start");
	}

	/**
	 * The count is read once and that many pops are queued; popBackStack is asynchronous, so the
	 * stack empties when the queue runs, not during this loop.
	 */
	private void cleanBackStack() {
		int count = getFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tank.Debug("main activity destroy");
		((ElearningApplication) getApplication()).release();
	}

	/**
	 * Makes the next back press return to the first page.
	 */
	public void back() {
		backflag = true;
	}

	public void isBackfalse() {
		backflag = false;
	}
	public void endAppliction(){
		Log.e("my1", "=====true========");
		endApp=true;
	}
	
	public void isEndAppFalse(){
		Log.e("my1", "=====false========");
		endApp=false;
	}
	public void endExam(){
		examflag=true;
	}
	public void endExamFalse(){
		examflag=false;
	}
	/**
	 * Clearing first makes checking home report a change even when home was already checked, so
	 * the home fragment is always reloaded; the -1 from clearCheck falls to default.
	 */
	public void backAppHome() {
		group.clearCheck();
		group.check(R.id.main_radio_home);
	}

	/**
	 * backflag wins over endApp, which wins over examflag. For example, with backflag and examflag
	 * both true, the first press goes to the first page and clears backflag, and only the second
	 * press shows the exam message.
	 */
	@Override
	public void onBackPressed() {
		if(backflag){
			cleanBackStack();
			getFragmentManager().beginTransaction().replace(R.id.fragmentlayout, new FirstPageFragment()).commit();
			backflag=false;
		}else if(endApp){
			backDialog();
		}else if(examflag){
			Toast.makeText(mContext, "考试开始后30分钟内禁止交卷", Toast.LENGTH_LONG).show();
		}else{
			// Normal back handling runs first, then a broadcast with this action goes out to any
			// registered receiver.
			super.onBackPressed();
			Intent intent=new Intent("com.elearning.com.back");
			sendBroadcast(intent);
		}
	}
	
	
	/**
	 * Confirm finishes the activity; cancel only closes the dialog and leaves endApp set.
	 */
	private void backDialog(){
		AlertDialog.Builder  builder=new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

}
