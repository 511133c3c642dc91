/*
 * Plays one item of a course list full screen, from a local file when one is given and otherwise
 * from a streaming URL, with slide-in panels for notes, discussion, students, downloads, questions
 * and comments around the video. Intent extras supply the playlist, the time notes, a start offset
 * and the source URLs. surfaceCreated calls changeChannel, which builds a MediaPlayer and prepares
 * it asynchronously; onPrepared starts playback, applies a seek and starts a one-second polling
 * thread that feeds mHander, which updates the seek bar, the time label and the caption of the
 * latest time note reached. getVideoUrl switches to another list item over the network, and the
 * static canTouch flag decides whether screen taps toggle the overlay bars.
 */
package com.jalreto.elearning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.adapter.ResourcesGridViewAdapter;
import com.jalreto.elearning.adapter.TimeNoteGridViewAdapter;
import com.jalreto.elearning.dialog.ShareDialog;
import com.jalreto.elearning.dialog.VideoAgeainCollectSuccessDialog;
import com.jalreto.elearning.dialog.VideoCollectSuccessDialog;
import com.jalreto.elearning.dialog.VideoCompleteDialog;
import com.jalreto.elearning.download.DownManager;
import com.jalreto.elearning.download.FileEnDecryptManager;
import com.jalreto.elearning.download.TaskInfo;
import com.jalreto.elearning.download.TaskStat;
import com.jalreto.elearning.model.Answer;
import com.jalreto.elearning.model.Comment;
import com.jalreto.elearning.model.CourseChild;
import com.jalreto.elearning.model.TimeNote;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ElearningUploadRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Security;
import com.jalreto.elearning.util.Tank;
import com.jalreto.elearning.view.AddNotesView;
import com.jalreto.elearning.view.AnswerView;
import com.jalreto.elearning.view.CommentView;
import com.jalreto.elearning.view.DiscussView;
import com.jalreto.elearning.view.DownloadView;
import com.jalreto.elearning.view.MyNotesView;
import com.jalreto.elearning.view.MyQuestionView;
import com.jalreto.elearning.view.QuestionView;
import com.jalreto.elearning.view.ReAnswerView;
import com.jalreto.elearning.view.ReplyCommentView;
import com.jalreto.elearning.view.StudentsInfoView;
import com.jalreto.elearning.view.StudentsView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the surface, prepare, completion and seek-complete callbacks itself, so this one
 * instance is registered on every MediaPlayer it creates. Clicks from all buttons and text views
 * go through the single onClick switch, keyed by view id rather than by field.
 */
@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
public class VideoPlayActivity extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, View.OnClickListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Each button is bound to this activity in onCreate; onClick tells them apart only by their
	 * layout id.
	 */
	private Button bn1, bn2, bn3, bn4, bn5, bn6, bn7, bn_backtotop1,
			bn_backtobottom1, bn_savenote, bn_timenote;
	private GridView mGridView, mGridView1;
	/**
	 * top1/bottom1 and top2/bottom2 are alternate bar contents: the second pair starts hidden, the
	 * resources click swaps bottom1 for bottom2, and the back buttons swap them back.
	 */
	private LinearLayout top1, bottom1, rightLayout;
	private RelativeLayout top2, bottom2;
	/**
	 * Null until the surface is first created; changeChannel releases and replaces it, so any
	 * panel built with the old reference has to be rebuilt.
	 */
	public MediaPlayer mMediaPlayer;
	public ImageView controlBn;
	private SeekBar mSeekBar;
	private SurfaceView mSurfaceView;
	private TextView mInfoTextView;
	private SurfaceHolder mSurfaceHolder;
	private WindowManager mWm = null;
	private WindowManager.LayoutParams mParams = null;
	/**
	 * Duration in milliseconds from getDuration; it is also the seek bar maximum, so seek bar
	 * progress is in milliseconds.
	 */
	private int totalLength;
	private int currentLength;
	private TextView tv_desc, tv_addcomment, tv_finish, tv_addnote,
			tv_addquestion, tv_resources;
	private FrameLayout bottomLayout, topLayout;
	private LinearLayout viewLayout;
	/**
	 * Notes whose getTime is in seconds; read on every handler tick and replaced by a time-sorted
	 * list in getVideoUrl.
	 */
	private ArrayList<TimeNote> timeNotes = null;
	private List<TimeNote> timenote1 = null;
	/**
	 * Set by onPause so that the next onPrepared resumes at resetPosition instead of applying the
	 * launch progress or time.
	 */
	private boolean isCreate = false;
	/**
	 * The panel currently hosted in viewLayout; the back* methods cast it to the panel type they
	 * expect and re-add it.
	 */
	private LinearLayout view;
	private StudentsInfoView mStudentsInfoView;
	private ReplyCommentView mReplyCommentView;
	private AnswerView mAnswerView;
	private ReAnswerView mReAnswerView;
	/**
	 * Id of the item now playing; key for the download database and the id passed to the note,
	 * comment and question panels.
	 */
	public String resourcesID;
	private String courseID;
	private String courseName;
	private List<CourseChild> courseList;
	private String url_dianbo;
	private String url_downloaded;
	private String desc;
	/**
	 * Keeps the polling thread looping; set true in onPrepared and cleared in onDestroy.
	 */
	private boolean flags;
	private DownManager mDownManager;
	private ElearningRequest mElearningRequest;
	private ElearningUploadRequest mElearningUploadRequest;
	/**
	 * Launch start point as a percentage of the duration; applied once in onPrepared and then
	 * zeroed.
	 */
	private int progress;
	/**
	 * Launch start point in milliseconds; applied once in onPrepared after any percentage seek,
	 * then zeroed.
	 */
	private long sTime;
	/**
	 * Index into courseList of the item playing; used for sharing, resource highlighting and the
	 * end-of-video dialog.
	 */
	private int currentId;
	private int resetPosition;
	/**
	 * Last polled position in milliseconds, exposed through getNowTime.
	 */
	private int nowTime;
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so its value outlives an instance; onCreate resets it to true.
	 */
	public static boolean canTouch;

	/**
	 * Reads the launch extras, binds every clickable view, hides all overlay panels and registers
	 * as the surface callback. Playback does not start here; it starts when surfaceCreated fires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tank.Debug("onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_videoplayer);
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// The receiver stays registered for the activity's lifetime and is unregistered in
		// onDestroy.
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mOpenReightlayout, myIntentFilter);

		initProgressDialog();

		// Reset because the static value may still be false from a previous instance that closed
		// with a panel or dialog open.
		VideoPlayActivity.canTouch = true;
		Intent intent = getIntent();
		this.courseList = (List<CourseChild>) intent
				.getSerializableExtra("list");
		this.timeNotes = (ArrayList<TimeNote>) intent
				.getSerializableExtra("timenote");
		// The "timenote" extra must be present; without it this call throws.
		System.out.println("出入的timeNotes：" + timeNotes.size());
		this.timenote1 = new ArrayList<TimeNote>();
		this.desc = intent.getStringExtra("desc");
		this.url_dianbo = intent.getStringExtra("url");
		this.url_downloaded = intent.getStringExtra("url_downloaded");
		Tank.Debug("url_dwonloaded=" + url_downloaded);
		this.resourcesID = intent.getStringExtra("id");
		this.courseID = intent.getStringExtra("courseId");
		this.courseName = intent.getStringExtra("coursename");
		this.progress = intent.getIntExtra("progress", 0);
		// Index into the "list" extra of the item being opened.
		this.currentId = intent.getIntExtra("position", 0);
		this.sTime = intent.getLongExtra("time", 0);
		Tank.Debug("courseID=" + courseID);
		Tank.Debug("resourceID=" + resourcesID);

		bn6 = (Button) this.findViewById(R.id.bn6);
		bn6.setOnClickListener(this);

		bn3 = (Button) this.findViewById(R.id.bn3);
		bn3.setOnClickListener(this);

		bn5 = (Button) this.findViewById(R.id.bn5);
		bn5.setOnClickListener(this);

		bn4 = (Button) this.findViewById(R.id.bn4);
		bn4.setOnClickListener(this);

		bn2 = (Button) this.findViewById(R.id.bn2);
		bn2.setOnClickListener(this);

		bn7 = (Button) this.findViewById(R.id.bn7);
		bn7.setOnClickListener(this);

		bn1 = (Button) this.findViewById(R.id.bn1);
		bn1.setOnClickListener(this);
		bn_savenote = (Button) this.findViewById(R.id.savenote);
		bn_savenote.setOnClickListener(this);

		bn_backtotop1 = (Button) this.findViewById(R.id.backtotop1);
		bn_backtotop1.setOnClickListener(this);

		bn_backtobottom1 = (Button) this.findViewById(R.id.backtobottom1);
		bn_backtobottom1.setOnClickListener(this);

		bn_timenote = (Button) this.findViewById(R.id.timenote);
		bn_timenote.setOnClickListener(this);

		controlBn = (ImageView) this.findViewById(R.id.control);
		controlBn.setOnClickListener(this);

		tv_desc = (TextView) this.findViewById(R.id.tv_desc);
		tv_desc.setText(desc);

		tv_addcomment = (TextView) this.findViewById(R.id.addcomment);
		tv_addcomment.setOnClickListener(this);

		tv_finish = (TextView) this.findViewById(R.id.finish);
		tv_finish.setOnClickListener(this);

		tv_addnote = (TextView) this.findViewById(R.id.addnote);
		tv_addnote.setOnClickListener(this);

		tv_addquestion = (TextView) this.findViewById(R.id.addquestion);
		tv_resources = (TextView) findViewById(R.id.resources);
		tv_resources.setOnClickListener(this);
		tv_addquestion.setOnClickListener(this);

		viewLayout = (LinearLayout) findViewById(R.id.view);

		top1 = (LinearLayout) this.findViewById(R.id.top1);
		top2 = (RelativeLayout) this.findViewById(R.id.top2);
		top2.setVisibility(View.GONE);

		bottom1 = (LinearLayout) this.findViewById(R.id.bottom1);
		bottom2 = (RelativeLayout) this.findViewById(R.id.bottom2);
		bottom2.setVisibility(View.GONE);

		mGridView = (GridView) this.findViewById(R.id.timenotegrid);
		mGridView1 = (GridView) findViewById(R.id.resourcegrid);
		topLayout = (FrameLayout) findViewById(R.id.toplayout);
		bottomLayout = (FrameLayout) findViewById(R.id.bottomayout);
		rightLayout = (LinearLayout) findViewById(R.id.rightlayout);
		// Alpha 150 of 255 gives the overlay panels a semi-transparent dark grey background.
		rightLayout.setBackgroundColor(Color.argb(150, 48, 48, 48));
		bottomLayout.setBackgroundColor(Color.argb(150, 48, 48, 48));
		topLayout.setBackgroundColor(Color.argb(150, 48, 48, 48));
		viewLayout.setBackgroundColor(Color.argb(150, 48, 48, 48));
		viewLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.GONE);

		mInfoTextView = (TextView) this.findViewById(R.id.tv_info);
		// getStandardTime(0) yields 00:00:00, so the label reads 00:00:00/00:00:00 until the first
		// tick.
		mInfoTextView.setText(getStandardTime(0) + "/" + getStandardTime(0));

		mSeekBar = (SeekBar) this.findViewById(R.id.seekbar);

		mSurfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// A deprecated setting, which is why the class suppresses deprecation warnings.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Seeks only when the finger is lifted; dragging alone moves the thumb without
					// seeking. For streamed playback the buffering dialog is shown here and
					// dismissed in onSeekComplete.
					public void onStopTrackingTouch(SeekBar seekBar) {
						int m = mSeekBar.getProgress();
						mMediaPlayer.seekTo(m);
						if (url_downloaded == null
								|| TextUtils.isEmpty(url_downloaded)) {
							if (!mProgressDialog.isShowing()) {
								mProgressDialog.show();
							}
						}

					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
		// The application-wide download manager; its mDb maps a resource id to a TaskInfo holding
		// the local file path and lock flag.
		mDownManager = ((ElearningApplication) this.getApplication())
				.getmDownManager();
	}

	/**
	 * @category 初始化
	 */
	private void initProgressDialog() {
		// Shown during every asynchronous prepare and streamed seek.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("缓冲中,请稍后...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog with the back key finishes the activity, so leaving a stalled
		// buffer exits the player; touches outside the dialog do not cancel it.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				VideoPlayActivity.this.finish();
			}
		});
	}

	/**
	 * @category 播放视频
	 */
	@SuppressWarnings("deprecation")
	private void changeChannel() {
		// Both branches configure the new player identically, with this activity as every
		// listener; the first branch also stops and releases the previous player.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				// A non-empty url_downloaded takes priority over url_dianbo, so a downloaded file
				// plays locally.
				if (url_downloaded != null
						&& !TextUtils.isEmpty(url_downloaded)) {
					mMediaPlayer.setDataSource(url_downloaded);
					Tank.Debug("播放本地视频");
				} else {
					Tank.Debug("使用网络地址播放");
					mMediaPlayer.setDataSource(url_dianbo);
				}
				// The result arrives in onPrepared. If setDataSource throws, the exception is
				// logged, prepareAsync and the dialog are skipped, and the player stays idle.
				mMediaPlayer.prepareAsync();
				mProgressDialog.show();
				Tank.Debug("MediaPlayer  prepareAsync");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 打开着的我的笔记面板还拿着已释放的旧播放器，用新播放器重新打开
			if (view instanceof MyNotesView) {
				onClick(bn6);
			}

		} else {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				if (url_downloaded != null
						&& !TextUtils.isEmpty(url_downloaded)) {
					mMediaPlayer.setDataSource(url_downloaded);
					Tank.Debug("播放本地视频");
				} else {
					Tank.Debug("使用网络地址播放");
					mMediaPlayer.setDataSource(url_dianbo);
				}
				mMediaPlayer.prepareAsync();
				mProgressDialog.show();
				Tank.Debug("MediaPlayer  prepareAsync");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Chooses the start seek: after onPause it goes to resetPosition; otherwise the percentage
	 * offset, then the millisecond offset. Example: totalLength 600000 and progress 40 give 600000
	 * / 100 * 40 = 240000 ms; the integer division runs first, so 123456 gives 1234 * 40 = 49360.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Tank.Debug("MediaPlayer  onprepared");
		mProgressDialog.dismiss();
		mMediaPlayer.start();
		controlBn.setImageResource(R.drawable.pause_pre);
		totalLength = mMediaPlayer.getDuration();
		currentLength = mMediaPlayer.getCurrentPosition();
		if (isCreate) {
			mMediaPlayer.seekTo(resetPosition);
		} else {
			if (progress != 0) {
				mMediaPlayer.seekTo(totalLength / 100 * progress);
				progress = 0;
			}
			if (sTime != 0) {
				mMediaPlayer.seekTo((int) sTime);
				sTime = 0;
			}
		}
		// Cleared so that a later prepare, for example after getVideoUrl, uses the launch-offset
		// path, whose offsets are already zero by then.
		isCreate = false;
		mSeekBar.setMax(totalLength);
		flags = true;
		// Polls once a second and posts the position as the message what to the main-thread
		// handler; flags is checked again after the sleep so a clear during the sleep skips the
		// send. Exceptions from a released player are caught and logged.
		new Thread(new Runnable() {
			public void run() {
				while (flags) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (flags) {
						try {
							mHander.sendEmptyMessage(mMediaPlayer
									.getCurrentPosition());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Milliseconds of the latest poll; zero before the first tick.
	 */
	public int getNowTime() {
		return nowTime;
	}

	/**
	 * Created as an instance field, so it is bound to the main thread's looper and its UI updates
	 * run there.
	 */
	private Handler mHander = new Handler() {

		public void dispatchMessage(Message msg) {

			int time = msg.what;
			nowTime = time;

			mSeekBar.setProgress(time);
			mInfoTextView.setText(getStandardTime(time) + "/"
					+ getStandardTime(totalLength));

			int currentPosition = msg.what;
			mSeekBar.setProgress(currentPosition);
			mInfoTextView.setText(getStandardTime(currentPosition) + "/"
					+ getStandardTime(totalLength));

			// With timeNotes in ascending time order, this keeps the last note whose time is at or
			// before the current second. Example: notes at 10, 30 and 50 s and position 35200 ms
			// give second 35 and differences 25, 5 and -15, so min moves from 25 to 5 and index
			// becomes 1. If no note has been reached yet, index stays 0.
			int index = 0;
			int flag = 0;
			int min = 0;
			for (int i = 0; i < timeNotes.size(); i++) {
				int currentTime = currentPosition / 1000;

				int descTime = timeNotes.get(i).getTime();
				int Difference = currentTime - descTime;
				if (Difference >= 0) {
					if (flag == 0) {
						min = Difference;
						flag = 1;
					}
					if (min > Difference) {
						min = Difference;
						index = i;
					}
				}
			}
			// An empty list leaves the caption as it is.
			if (!timeNotes.isEmpty()) {
				tv_desc.setText(timeNotes.get(index).getNote());
			}

		}
	};

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Fires on first display and again whenever the surface is recreated, such as on return to the
	 * foreground; each time a fresh player is built and then resumes at resetPosition.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Tank.Debug("surface created");
		changeChannel();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Tank.Debug("surface destroyed");

	}

	/**
	 * Saves the position and sets isCreate, so the player rebuilt on the next surfaceCreated
	 * resumes where playback paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Tank.Debug("onPause");
		isCreate = true;
		if (mMediaPlayer != null) {
			controlBn.setImageResource(R.drawable.start_pre);
			resetPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tank.Debug("onStart");
	}

	/**
	 * Stops the polling loop, then stops and releases the player; stop can throw
	 * IllegalStateException when the player never reached a playable state, so that exception is
	 * caught to let release still run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mProgressDialog.dismiss();
		flags = false;
		if (mMediaPlayer != null) {

			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
			Tank.Debug("MediaPlayer  release");
		} else {
			Tank.Debug("MediaPlayer  is null");
		}
		if (mOpenReightlayout != null) {
			this.unregisterReceiver(mOpenReightlayout);
		}

		// For a local file whose record is marked "unlock", calls InitEncrypt on the path and
		// marks the record "lock"; getVideoUrl does the same for the item it leaves.
		if (url_downloaded != null && !TextUtils.isEmpty(url_downloaded)) {
			TaskInfo info = mDownManager.mDb.get(resourcesID);
			if ("unlock".equalsIgnoreCase(info.getDownUser())) {
				Tank.Debug("加密开始");
				FileEnDecryptManager manager = FileEnDecryptManager
						.getInstance();
				if (manager.InitEncrypt(url_downloaded)) {
					Tank.Debug("加密成功");
					info.setDownUser("lock");
					mDownManager.mDb.updateStat(info);
				} else {
					Tank.Debug("加密失败");
				}
			}
		}
	}

	/**
	 * Each panel case follows the same steps: block tap toggling, empty viewLayout, build the new
	 * panel, add it, slide the right column away with closeLayout(4) and slide the info panel in.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control:
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				controlBn.setImageResource(R.drawable.start_pre);
			} else {
				mMediaPlayer.start();
				controlBn.setImageResource(R.drawable.pause_pre);
			}
			break;
		case R.id.bn6:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			// This panel receives the current player and control icon, so changeChannel re-runs
			// this case after replacing the player.
			view = new MyNotesView(this, resourcesID, 0, mMediaPlayer,
					controlBn, 1);
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		case R.id.bn3:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			view = new DiscussView(this, courseID);
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		case R.id.bn5:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			view = new StudentsView(this, courseID);
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		case R.id.bn4:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			view = new DownloadView(this, courseID, courseName, courseList,
					mDownManager);
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		case R.id.bn2:
			shoucang(courseID);
			break;
		case R.id.bn1:
			canTouch = false;
			// The share text uses the current item's name, so currentId must be a valid courseList
			// index.
			ShareDialog dialog = new ShareDialog(1, this,
					"我正在观看示例学院" + courseList.get(currentId).getName()
							+ "http://elearning.example/");
			dialog.show();
			break;
		case R.id.bn7:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			view = new MyQuestionView(this, courseID, 0);
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		// Swaps to the resource bar and fills its grid with courseList, highlighting currentId.
		case R.id.resources:

			closeInfoLayout();
			openRightLayout();
			
			initResources();
			
			bottom1.setVisibility(View.GONE);
			bottom2.setVisibility(View.VISIBLE);
			break;
		case R.id.addcomment:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			view = new CommentView(this, resourcesID, 0);
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		case R.id.addnote:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			view = new AddNotesView(this, resourcesID, 0);
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		case R.id.addquestion:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			view = new QuestionView(this, resourcesID, 0);
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		case R.id.backtobottom1:
			Tank.Debug("run here");
			bottom2.setVisibility(View.GONE);
			bottom1.setVisibility(View.VISIBLE);
			break;

		// Seeks to the note whose text matches the current caption; notes with time 1 are skipped.
		// Times are in seconds, so a note at 45 seeks to 45000 ms.
		case R.id.timenote:
			if (timeNotes.size() != 0 && timeNotes != null) {
				for (TimeNote tn : timeNotes) {
					System.out.println("重点回放操作" + tn.getTime() + "-----"
							+ tn.getNote().toString());
					if (tn.getTime() != 1) {
						System.out.println("77777777777" + tn.getNote() + "---"
								+ tv_desc.getText());
						if (tn.getNote().equals(tv_desc.getText())) {
							mMediaPlayer.seekTo(tn.getTime() * 1000);
							tv_desc.setText(tn.getNote());
						}
					}
				}
			} else {
				Toast.makeText(this, "未设置节点1", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.savenote:
			canTouch = false;
			if (view != null) {
				view = null;
			}
			viewLayout.removeAllViews();
			// Pre-fills the new note with the caption currently shown.
			view = new AddNotesView(this, resourcesID, 0, tv_desc.getText()
					.toString());
			viewLayout.addView(view);
			closeLayout(4);
			openInfoLayout();
			break;
		case R.id.backtotop1:
			top2.setVisibility(View.GONE);
			top1.setVisibility(View.VISIBLE);
			break;

		case R.id.finish:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Formats milliseconds as HH:mm:ss; the GMT+0 zone stops the device offset from being added.
	 * Example: 3725000 ms gives 01:02:05. Hours wrap after a day: 90000000 ms (25 h) gives
	 * 01:00:00.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getStandardTime(int timestamp) {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale
				.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		Date date = new Date(timestamp);

		sdf.format(date);

		return sdf.format(date);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger-down with canTouch set toggles the bars, and the bottom bar's visibility
		// stands for all three.
		if (event.getAction() == MotionEvent.ACTION_DOWN && canTouch) {
			if (bottomLayout.getVisibility() == View.VISIBLE) {
				closeLayout(1);
			} else {
				openLayout();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 1 closes the top, bottom and right bars, 2 the top bar, 3 the bottom bar and 4 the right
	 * column; any other value does nothing.
	 */
	private void closeLayout(int index) {
		switch (index) {
		case 1:
			closeTopLayout();
			closeBottomLayout();
			closeRightLayout();
			break;
		case 2:
			closeTopLayout();
			break;
		case 3:
			closeBottomLayout();
			break;
		case 4:
			closeRightLayout();
			break;
		}
	}

	private void openLayout() {
		openTopLayout();
		openBottomLayout();
		openRightLayout();
	}

	/**
	 * @category 打开课程资料、留言、提问等布局
	 */
	public void openInfoLayout() {
		// Slides in from its own width to 0 over 500 ms; before the first layout pass the GONE
		// panel has width 0 and appears without sliding.
		viewLayout.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				viewLayout.getWidth(), 0, 0, 0);
		animation.setDuration(500);
		viewLayout.startAnimation(animation);
	}

	/**
	 * @category 关闭课程资料、留言、提问等布局
	 */
	public void closeInfoLayout() {
		// Broadcasts "cn.mynotesview" and re-enables tap toggling before the slide begins.
		Intent mIntent = new Intent("cn.mynotesview");
		VideoPlayActivity.this.sendBroadcast(mIntent);
		canTouch = true;
		TranslateAnimation animation = new TranslateAnimation(0,
				viewLayout.getWidth(), 0, 0);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Visibility, children and view are cleared only when the slide ends, so the panel
			// stays drawn while it moves out.
			public void onAnimationEnd(Animation animation) {
				viewLayout.setVisibility(View.GONE);
				viewLayout.removeAllViews();
				view = null;
			}
		});
		viewLayout.startAnimation(animation);
	}

	/**
	 * The right column is also opened by the "open" broadcast and by the resources click.
	 */
	private void openRightLayout() {
		rightLayout.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				rightLayout.getWidth(), 0, 0, 0);
		animation.setDuration(500);
		rightLayout.startAnimation(animation);
	}

	private void openBottomLayout() {
		bottomLayout.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				bottomLayout.getHeight(), 0);
		animation.setDuration(500);
		bottomLayout.startAnimation(animation);
	}

	private void openTopLayout() {
		topLayout.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				-topLayout.getHeight(), 0);
		animation.setDuration(500);
		topLayout.startAnimation(animation);
	}

	/**
	 * The animation has no fill-after, so the GONE set at its end is what keeps the column hidden.
	 */
	private void closeRightLayout() {
		TranslateAnimation animation = new TranslateAnimation(0,
				rightLayout.getWidth(), 0, 0);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				rightLayout.setVisibility(View.GONE);
			}
		});
		rightLayout.startAnimation(animation);
	}

	private void closeBottomLayout() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				bottomLayout.getHeight());
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				bottomLayout.setVisibility(View.GONE);
			}
		});
		bottomLayout.startAnimation(animation);
	}

	private void closeTopLayout() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				-topLayout.getHeight());
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				topLayout.setVisibility(View.GONE);
			}
		});
		topLayout.startAnimation(animation);
	}

	/**
	 * Set from getVideoUrl's flag and recomputed in onCompletion.
	 */
	private boolean isEnd = true;

	/**
	 * Fetches playback data for courseList item pos and switches the existing player to it;
	 * resourcesID and currentId change only when the request succeeds.
	 */
	public void getVideoUrl(int pos, boolean mydrop) {
		isEnd = mydrop;
		System.out.println("getVideoUrl" + isEnd);
		final JSONObject params = new JSONObject();
		RequestParam requestParam = new RequestParam();
		requestParam.put("id", courseList.get(pos).getId());
		this.mElearningRequest = new ElearningRequest(this,
				("http://elearning.example//iosCourses/loadVideoInfo.html" + requestParam),
				params, false, new ElearningRequest.Listener() {
					public boolean onFailed(JSONObject data) {
						try {
							// Status -3 shows a toast; other failures are silent.
							if (data.getInt("status") == -3) {
								Toast.makeText(VideoPlayActivity.this, "您没有观看该视频的权限",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return false;
					}

					public boolean onNoNetworkException() {
						return false;
					}

					public void onDrawble(Bitmap bd) {
					}

					public void onSucceed(JSONObject data) {
						try {
							try {
								// Before leaving a local file whose record is marked "unlock",
								// calls InitEncrypt on it and marks it "lock".
								if (url_downloaded != null
										&& !TextUtils
												.isEmpty(url_downloaded)) {
									File file = new File(url_downloaded);
									if (file.exists()) {
										TaskInfo info = mDownManager.mDb
												.get(resourcesID);
										if ("unlock".equals(info.getDownUser())) {
											Tank.Debug("加密开始");
											FileEnDecryptManager manager = FileEnDecryptManager
													.getInstance();
											if (manager.InitEncrypt(file
													.getAbsolutePath())) {
												Tank.Debug("加密成功");
												info.setDownUser("lock");
												mDownManager.mDb
														.updateStat(info);
											} else {
												Tank.Debug("加密失败");
											}
										}
									}
								}
								// Cleared so the new item streams unless its downloaded copy is
								// prepared below.
								url_downloaded = "";
								JSONObject obj = data.getJSONObject("data");
								// The stream path is the server host plus the decoded "url" field
								// of the response.
								url_dianbo = "http://elearning.example//"
										+ Security.getInstance().decode(
												obj.getString("url"));
								JSONArray array = obj.getJSONArray("info");
								tv_desc.setText("");
								timeNotes.clear();
								timeNotes = (ArrayList<TimeNote>) JSON
										.parseArray(array.toString(),
												TimeNote.class);
								// Sorted by time because mHander's caption lookup relies on
								// ascending order.
								timeNotes = (ArrayList<TimeNote>) paiXu(timeNotes);

								System.out.println("获取的节点个数是："
										+ timeNotes.size());
								resourcesID = courseList.get(pos).getId();
								currentId = pos;
								// stop and reset return the same player to the idle state so it
								// accepts a new data source; keeping the instance leaves
								// references held by panels valid.
								mMediaPlayer.stop();
								mMediaPlayer.reset();
								TaskInfo info = mDownManager.mDb
										.get(resourcesID);
								// A completed download marked "lock" goes through InitEncrypt, is
								// marked "unlock" and then plays from its local path; if that call
								// fails, the item streams.
								if (info != null && info.getStat() == TaskStat.STAT_DOWNLOADED) {
									File file = new File(info.getFilePath());
									if (file.exists()
											&& "lock".equals(info
													.getDownUser())) {
										Tank.Debug("解密开始");
										FileEnDecryptManager manager = FileEnDecryptManager
												.getInstance();
										if (manager.InitEncrypt(info
												.getFilePath())) {
											Tank.Debug("解密成功");
											info.setDownUser("unlock");
											mDownManager.mDb.updateStat(info);
											url_downloaded = info.getFilePath();
										} else {
											Tank.Debug("解密失败");
										}
									}
								}
								if (url_downloaded != null
										&& !TextUtils
												.isEmpty(url_downloaded)) {
									mMediaPlayer
											.setDataSource(url_downloaded);
								} else {
									mMediaPlayer.setDataSource(url_dianbo);
								}
								mMediaPlayer.prepareAsync();
								mProgressDialog.show();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public boolean onCanceled() {
						return false;
					}

					@Override
					public boolean onLicenseExpired() {
						return false;
					}
				});
		this.mElearningRequest.execute();
	}

	/**
	 * @category 用户信息
	 */

	public void openStudentsInfoView(String info, String username) {

		// Replaces the panel content but keeps view, so backStudentsView can restore the list.
		mStudentsInfoView = new StudentsInfoView(VideoPlayActivity.this, info,
				username);
		viewLayout.removeAllViews();
		viewLayout.addView(mStudentsInfoView);

	}

	/**
	 * @category 返回用户列表
	 */

	public void backStudentsView() {
		// view must be a StudentsView here, since it is cast before being refreshed and re-added.
		if (view != null) {

			viewLayout.removeAllViews();
			mStudentsInfoView = null;
			((StudentsView) view).updateData();
			viewLayout.addView(view);
		}

	}

	/**
	 * @category 进入回复评论的布局
	 * @param c
	 */
	public void openReplyCommentView(Comment c) {

		// Replaces the panel content while view keeps the comment list for backCommentView.
		mReplyCommentView = new ReplyCommentView(VideoPlayActivity.this, c,
				resourcesID, 0);
		viewLayout.removeAllViews();
		viewLayout.addView(mReplyCommentView);

	}

	/**
	 * @category 进入答疑的布局
	 * @param id
	 */

	public void openAnswerView(String id, int flag) {

		// flag is passed to the answer panel; backQuestionView later uses a flag of 1 to choose
		// MyQuestionView and any other value to choose QuestionView.
		mAnswerView = new AnswerView(VideoPlayActivity.this, id, 0, flag);
		viewLayout.removeAllViews();
		viewLayout.addView(mAnswerView);

	}

	/**
	 * @category 返回我的提问布局
	 */
	public void backQuestionView(int flag) {
		// Refreshes and restores the question panel in view; a flag of 1 requires view to be a
		// MyQuestionView, any other value a QuestionView.
		if (view != null) {
			viewLayout.removeAllViews();
			mAnswerView = null;
			if (flag == 1){
				((MyQuestionView) view).getQue();
			}
			else{
				((QuestionView) view).getQue();
			}
			viewLayout.addView(view);
		}
	}

	/**
	 * @category 答疑回复布局
	 * @param answer
	 */
	public void openReAnswerView(Answer answer) {

		mReAnswerView = new ReAnswerView(VideoPlayActivity.this, answer, 0);
		viewLayout.removeAllViews();
		viewLayout.addView(mReAnswerView);

	}

	/**
	 * @category 返回评论列表
	 */
	public void backCommentView() {

		// Acts only when a reply panel is open; view must then be a CommentView.
		if (mReplyCommentView != null) {
			viewLayout.removeAllViews();
			mReplyCommentView = null;
			((CommentView) view).updateData();
			viewLayout.addView(view);
		}
	}

	/**
	 * @category 返回我的答疑的布局
	 */
	public void backAnswerView() {

		// Restores the answer panel over the reply-to-answer panel and refreshes it.
		if (mAnswerView != null) {
			viewLayout.removeAllViews();
			mReAnswerView = null;
			mAnswerView.updateData();
			viewLayout.addView(mAnswerView);
		}
	}

	/**
	 * @category 收藏课程
	 * @param courseID
	 */
	private void shoucang(String courseID) {
		// Sends a favourite request for the course; the response picks which dialog is shown.
		final JSONObject params = new JSONObject();
		RequestParam requestParam = new RequestParam();
		requestParam.put("courseId", courseID);
		this.mElearningRequest = new ElearningRequest(this,
				("http://elearning.example//iosCourses/shoucang.html" + requestParam), params, true,
				new ElearningRequest.Listener() {
					public boolean onFailed(JSONObject errorData) {
						try {
							String error = errorData.getString("error");
							System.out.println("errorData " + error);
							// An error text equal to a fixed server message shows the
							// already-collected dialog; any other error is only logged.
							if (error.equals("该课程已经收藏")) {
								VideoAgeainCollectSuccessDialog vacd = new VideoAgeainCollectSuccessDialog(VideoPlayActivity.this);
								VideoPlayActivity.canTouch = false;
								vacd.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return false;
					}

					public void onSucceed(JSONObject data) {
						try {
							String status = data.getString("status");
							Tank.Debug("status=" + status);
							// Only status "1" counts as success; the right column is closed before
							// the dialog appears.
							if ("1".equals(status)) {
								closeLayout(4);
								VideoCollectSuccessDialog dialog = new VideoCollectSuccessDialog(
										VideoPlayActivity.this);
								VideoPlayActivity.canTouch = false;
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onDrawble(Bitmap bd) {
					}

					public boolean onNoNetworkException() {
						return false;
					}

					public boolean onCanceled() {
						return false;
					}
					@Override
					public boolean onLicenseExpired() {
						return false;
					}
				});
		this.mElearningRequest.execute();
	}

	/**
	 * @category 初始化timenote
	 */
	private void initTimeNote() {
		// 时间节点的适配器设置
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				timeNotes.size() * 256, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.mGridView.setLayoutParams(params);
		this.mGridView.setColumnWidth(250);
		this.mGridView.setHorizontalSpacing(6);
		this.mGridView.setStretchMode(GridView.NO_STRETCH);// 设置拉伸模式
		this.mGridView.setNumColumns(timeNotes.size());
		TimeNoteGridViewAdapter adapter = new TimeNoteGridViewAdapter(this,
				timeNotes);
		this.mGridView.setAdapter(adapter);
	}

	/**
	 * @category 初始化课程资料
	 */
	@SuppressWarnings("deprecation")
	private void initResources() {
		// 课程资料的适配器设置
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				courseList.size() * 256, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One row of fixed columns: each item takes 256 px, a 250 px column plus 6 px spacing, so
		// 4 items give a 1024 px wide grid.
		this.mGridView1.setLayoutParams(params);
		this.mGridView1.setColumnWidth(250);
		this.mGridView1.setHorizontalSpacing(6);
		this.mGridView1.setStretchMode(GridView.NO_STRETCH);// 设置拉伸模式
		this.mGridView1.setNumColumns(courseList.size());
		ResourcesGridViewAdapter adapter = new ResourcesGridViewAdapter(this,
				courseList);
		this.mGridView1.setAdapter(adapter);
		// Highlights the item now playing.
		adapter.selectSetColor(currentId);
	}

	// 时间节点
	private void addNote(final TimeNote note) {
		JSONObject params = new JSONObject();
		HashMap<String, String> prams = new HashMap<String, String>();
		try {
			prams.put("fileResource", null);
			prams.put("resourceId", resourcesID);
			prams.put("msg", note.getNote());
			prams.put("timePoint", note.getTime() + "");
			prams.put("style", "course");

			mElearningUploadRequest = new ElearningUploadRequest(
					VideoPlayActivity.this, "http://elearning.example//iosCourses/addNote.html", prams,
					true, new ElearningUploadRequest.Listener() {

						@Override
						public boolean onNoNetworkException() {
							return false;
						}

						@Override
						public boolean onLicenseExpired() {
							return false;
						}

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public boolean onFailed(int errorData) {

							return false;
						}

						@Override
						public void onDrawble(Bitmap bd) {
						}

						@Override
						public void onSucceed(JSONObject data) {
							Toast.makeText(VideoPlayActivity.this, "笔记保存成功!",
									Toast.LENGTH_SHORT).show();
							Tank.Debug("=============");
						}

					});
			mElearningUploadRequest.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @category 时间节点排序
	 */
	private static List<TimeNote> paiXu(List<TimeNote> timeNotes) {

		// 排序
		Comparator<TimeNote> comparator = new Comparator<TimeNote>() {
			// Orders notes by ascending time; Collections.sort is stable, so notes with equal
			// times keep their order.
			public int compare(TimeNote lhs, TimeNote rhs) {
				if (lhs.getTime() < rhs.getTime()) {
					Log.e("11", "<");
					return -1;
				} else if (lhs.getTime() > rhs.getTime()) {
					Log.e("11", ">");
					return 1;
				} else {
					return 0;
				}
			}
		};

		// Sorts the list in place and returns that same list.
		Collections.sort(timeNotes, comparator);

		return timeNotes;

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		controlBn.setImageResource(R.drawable.start_pre);
		// A negative position is treated as the full duration. Playback counts as finished only
		// within the last second: with totalLength 600000, stop is 599000, so completion at 599800
		// ends the item and completion at 300000 does not.
		int v =  mMediaPlayer.getCurrentPosition();//获取播放时间
		int start = v;
		int stop = totalLength - 1000;//视频结束时间
		System.out.println("第一次获取的start是："+start);
		if (v < 0) {
			start = totalLength;
		} else {
			start = v;
		}
		System.out.println("start= :" + start + "stop =:" + stop);
		// 判断播放时间是否大于视频结束时间
		if (start > stop) {
			this.isEnd = true;
		} else {
			this.isEnd = false;
		}
		System.out
				.println("------------------------->:" + this.isEnd);
		if (isEnd) {
			System.out.println("currentId < courseList.size() - 1 =:"
					+ (currentId < courseList.size() - 1));
			//判断课程资料内是否还有，有选择是否进入下一个资料内容
			if (currentId < courseList.size() - 1) {
				closeLayout(1);
				closeInfoLayout();
				bottom2.setVisibility(View.GONE);
				bottom1.setVisibility(View.VISIBLE);
				VideoCompleteDialog dialog = new VideoCompleteDialog(this, currentId);
				dialog.show();
				// The size is set after show so that it applies to the window actually displayed.
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width=350;
				params.height=250;
				dialog.getWindow().setAttributes(params);
			}
		}

	}

	// 收到广播时打开右侧布局
	private final String ACTION_NAME = "open";
	/**
	 * Any broadcast with the "open" action slides the right column in; onCreate registers it for
	 * that action alone.
	 */
	private BroadcastReceiver mOpenReightlayout = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_NAME)) {
				System.out.println("你发送的广播室");
				openRightLayout();
			}
		}
	};

	/**
	 * Clears the buffering dialog shown by a seek bar release; seeks issued in onPrepared also
	 * arrive here.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
