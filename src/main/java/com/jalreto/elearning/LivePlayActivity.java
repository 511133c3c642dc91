/*
 * Plays a live video stream full-screen in landscape and lays panels for comments, questions,
 * notes and sharing over it. onCreate reads the stream URL and ids from the launching Intent,
 * starts the PlayUpatePeople service and hides every overlay. Playback waits for the
 * SurfaceHolder: surfaceCreated calls changeChannel, which prepares a MediaPlayer asynchronously,
 * and onPrepared starts it. Between onStart and onStop a background thread makes mHandler send an
 * online-status request every 20 seconds, while the panel views call back into the open and back
 * methods to swap sub-screens inside viewLayout.
 */
package com.jalreto.elearning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.dialog.ShareDialog;
import com.jalreto.elearning.model.Answer;
import com.jalreto.elearning.model.Comment;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;
import com.jalreto.elearning.view.AddNotesView;
import com.jalreto.elearning.view.AnswerView;
import com.jalreto.elearning.view.CommentView;
import com.jalreto.elearning.view.MyNotesView;
import com.jalreto.elearning.view.MyQuestionView;
import com.jalreto.elearning.view.QuestionView;
import com.jalreto.elearning.view.ReAnswerView;
import com.jalreto.elearning.view.ReplyCommentView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The activity is itself the surface callback, the player's prepared, error and info listener and
 * the click listener for every button and text tab, so all of these events arrive here on the main
 * thread.
 */
public class LivePlayActivity extends Activity implements Callback,
MediaPlayer.OnPreparedListener, OnErrorListener,OnInfoListener, OnClickListener {
	/**
	 * Shows pause_pre while playing and start_pre while paused; MyNotesView also receives it, so
	 * that panel can change the icon too.
	 */
	public ImageView controlBn;//控制播放暂停按钮
	/**
	 * Kept so onDestroy stops the same service that onCreate started.
	 */
	private Intent intents;
	private TextView mInfoTextView;//播放进度文本
	/**
	 * Null until the first surfaceCreated; changeChannel replaces it on each later surface
	 * creation.
	 */
	public MediaPlayer mMediaPlayer;
	private SurfaceView 		mSurfaceView;//显示视频的SurfaceView
	private SurfaceHolder		mSurfaceHolder;
	private String 				url_dianbo;//视频播放路劲
	private String 				courseID;//课程ID
	public String 				resourcesID;//资源Id
	private SeekBar 			mSeekBar;//seekbar
	private int nowTime;//当前播放时间
	private LinearLayout viewLayout;//显示不同信息界面的外层布局
	private LinearLayout bottomLayout;
	private LinearLayout rightLayout;
	/**
	 * The main panel currently in viewLayout; reply and answer sub-screens are held in their own
	 * fields so the back methods can put this one back. closeInfoLayout sets it to null when its
	 * slide-out ends.
	 */
	private LinearLayout view;
	private String name;
	private TextView tv_comment,tv_addnote,tv_question,tv_finish;
	private Button bn_share,bn_mynote,bn_myquestion;
	private boolean canTouch;
	private ProgressDialog mProgressDialog;
	/**
	 * The "id" extra, sent as "identifier" both to the service and in every heartbeat request.
	 */
	private String iedntifierID;
	private View mView;
	private AnswerView mAnswerView;
	private ReAnswerView mReAnswerView;
	private ReplyCommentView mReplyCommentView;
	/**
	 * Static, so every instance of this activity shares it; the heartbeat loop runs while it is
	 * true.
	 */
	public static boolean flag;
	private Thread heartbeat;//在线心跳线程
	private ElearningRequest mElearningRequest;
	static{
		flag = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉程序标题及通知栏
		setContentView(R.layout.activity_liveplayer);
		canTouch=true;
		Intent intent=getIntent();
		url_dianbo =intent.getStringExtra("url");
		resourcesID=intent.getStringExtra("resourceId");
		this.courseID=intent.getStringExtra("courseId");
		name=intent.getStringExtra("name");
		iedntifierID=intent.getStringExtra("id");
		// Started here and stopped only in onDestroy, so the service runs for the activity's whole
		// lifetime, not only while it is visible.
		intents=new Intent(this, PlayUpatePeople.class);
		intents.putExtra("identifier", iedntifierID);
		startService(intents);
		Log.e("my", "id:::"+resourcesID);
		
		Tank.Debug("courseID="+this.courseID);
		Tank.Debug("resourceID="+this.resourcesID);
		Log.e("my123", url_dianbo);
		Tank.Debug(url_dianbo);
		
		initProgressDialog();
		
		bn_share=(Button) findViewById(R.id.bn_share);
		bn_share.setOnClickListener(this);
		bn_mynote=(Button) findViewById(R.id.bn_mynote);
		bn_mynote.setOnClickListener(this);
		bn_myquestion=(Button) findViewById(R.id.bn_myquestion);
		bn_myquestion.setOnClickListener(this);
		
		controlBn = (ImageView) findViewById(R.id.control);
		controlBn.setOnClickListener(this);
		
		tv_comment=(TextView) findViewById(R.id.tv_comment);
		tv_comment.setOnClickListener(this);
		tv_addnote=(TextView) findViewById(R.id.tv_addnote);
		tv_addnote.setOnClickListener(this);
		tv_question=(TextView) findViewById(R.id.tv_question);
		tv_question.setOnClickListener(this);
		tv_finish=(TextView) findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(this);
		
		viewLayout=(LinearLayout) findViewById(R.id.livepalay_view);
		// Alpha 150 of 255 is about 59% opaque, so the video stays visible behind the dark grey
		// overlays.
		viewLayout.setBackgroundColor(Color.argb(150, 48,48,48));
		bottomLayout=(LinearLayout) findViewById(R.id.bottomayout);
		bottomLayout.setBackgroundColor(Color.argb(150, 48,48,48));
		rightLayout=(LinearLayout) findViewById(R.id.rightlayout);
		rightLayout.setBackgroundColor(Color.argb(150, 48,48,48));
		
		// All three overlays start hidden; the first tap on the video opens the two bars.
		viewLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.GONE);
		
		mInfoTextView = (TextView) findViewById(R.id.tv_info);
		// Zero milliseconds formats as 00:00:00, so the label starts as "00:00:00/00:00:00".
		mInfoTextView.setText(getStandardTime(0) +"/"+getStandardTime(0));
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		// Max 100, progress 100 and disabled: the bar is drawn full and the user cannot drag it.
		mSeekBar.setMax(100);
		mSeekBar.setProgress(100);
		mSeekBar.setEnabled(false);
		
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Playback is started only from surfaceCreated, because the player needs an existing
		// surface for setDisplay.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	/**
	 * Builds a fresh player on the current surface and starts preparing the stream URL. An
	 * existing player is stopped and released first, and its replacement also gets error, info,
	 * buffering and completion listeners that only log; the first player gets only the prepared
	 * listener. prepareAsync returns at once, the progress dialog covers the wait, and onPrepared
	 * closes it. An exception from setDataSource or prepareAsync is only printed, so the dialog is
	 * never shown.
	 */
	private void changeChannel() {
		
		if (mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					Log.e("myError", "onBufferingUpdate:");
				}
			});
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.e("myError", "onCompletion:");
				}
			});
			// The stream type has to be set before prepareAsync for MediaPlayer to apply it.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try{
				mMediaPlayer.setDataSource(url_dianbo);
				mMediaPlayer.prepareAsync();
				mProgressDialog.show();
				Tank.Debug("MediaPlayer  prepareAsync");
			}catch (Exception e){
				e.printStackTrace();
			}
			// 打开着的我的笔记面板还拿着已释放的旧播放器，用新播放器重新打开
			if (view instanceof MyNotesView) {
				onClick(bn_mynote);
			}
		} else {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try{
				mMediaPlayer.setDataSource(url_dianbo);
				mMediaPlayer.prepareAsync();
				mProgressDialog.show();
				
				Tank.Debug("MediaPlayer  prepareAsync");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		Tank.Debug("MediaPlayer  onprepared");
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			mMediaPlayer.start();
			controlBn.setImageResource(R.drawable.pause_pre);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Tank.Debug("surface created");
		// Runs whenever the surface is created again, for example on returning to the activity, so
		// the stream is reopened on a new player each time.
		changeChannel();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Tank.Debug("surface destroyed");
	}
	
	@Override
	protected void onPause() {
		// Nothing in onStart resumes playback; it restarts through the control button or when a
		// new surface triggers changeChannel.
		super.onPause();
			if(mMediaPlayer != null){
				controlBn.setImageResource(R.drawable.start_pre);
				mMediaPlayer.pause();
			}
	}
	
	@Override
	protected void onStop() {
		Log.e("my", "stop  flag:"+flag);
		flag=false;
		// heartbeat is set here because onStart always runs before onStop.
		heartbeat.interrupt();
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		Log.e("my", "start  flag:"+flag);
		// Set before the thread starts, or the loop would exit at once after an earlier onStop.
		flag=true;
		//每20秒向服务器刷新一次在线状态
		heartbeat=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// onStop interrupts the sleep, so the thread exits at once and a quick restart
				// leaves only the new thread running.
				while(flag){
					Log.e("my", "wile+flag:"+flag);
					// The first message goes out at once and then one every 20000 ms: staying
					// visible for 50 s sends requests at 0, 20 and 40 s. The handler runs them on
					// the main thread.
					mHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						return;
					}
				}
				
			}
		});
		heartbeat.start();
		super.onStart();
	}
	
    @Override
    protected void onDestroy() {

            super.onDestroy();
            if (mMediaPlayer != null) {
                    try {
                            // stop throws IllegalStateException if the player never reached a
                            // stoppable state, for example when its data source failed; catching
                            // it lets release still run.
                            mMediaPlayer.stop();
                    } catch (IllegalStateException e) {
                            e.printStackTrace();
                    }
                    mMediaPlayer.release();
                    
                    Tank.Debug("MediaPlayer  release");
            }else {
				Tank.Debug("MediaPlayer  is null");
			}
            // onCreate always sets intents, so the service started there is stopped here.
            if (intents != null) {
                    stopService(intents);
            }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control://播放  暂停  
			// Toggles by the player's current state, keeping the icon in step.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				controlBn.setImageResource(R.drawable.start_pre);
			} else {
				mMediaPlayer.start();
				controlBn.setImageResource(R.drawable.pause_pre);
			}
			break;
		case R.id.tv_comment://评论
			// canTouch stays false while a panel is open, so a tap on the
			// video does not toggle the bars underneath. closeInfoLayout sets it back to true.
			canTouch=false;
			if (view!=null) {
				view=null;
			}
			view=new CommentView(this, resourcesID, 1);
			viewLayout.addView(view);
			closeLayout();
			openInfoLayout();
			break;
		case R.id.tv_question://提问
			canTouch=false;
			if (view!=null) {
				view=null;
			}
			view=new QuestionView(this, resourcesID, 1);
			viewLayout.addView(view);
			closeLayout();
			openInfoLayout();
			break;
		case R.id.tv_addnote://添加笔记
			canTouch=false;
			if (view!=null) {
				view=null;
			}
			view=new AddNotesView(this, resourcesID, 1);
			viewLayout.addView(view);
			closeLayout();
			openInfoLayout();
			break;
		case R.id.tv_finish://离开课程
			// finish runs onPause, onStop and onDestroy, which pause and release the player, end
			// the heartbeat and stop the service.
			finish();
			break;
		case R.id.bn_share://分享
			// The share text carries the course name passed in the launching Intent.
			ShareDialog dialog=new ShareDialog(2, LivePlayActivity.this, "我正在观看翰林培训"+name+"直播 http://live.example/video!broadcastList.action");
			dialog.show();
			break;
		case R.id.bn_mynote://我的笔记
			canTouch=false;
			if (view!=null) {
				view=null;
			}
			// This branch clears viewLayout before adding, and gives the panel the current player
			// and control button.
			viewLayout.removeAllViews();
			view=new MyNotesView(this, resourcesID, 1,mMediaPlayer,controlBn,1);
			viewLayout.addView(view);
			closeLayout();
			openInfoLayout();
			break;
		case R.id.bn_myquestion://我的提问
			canTouch=false;
			if (view!=null) {
				view=null;
			}
			// Built with courseID, while the other panels take resourcesID.
			view=new MyQuestionView(this, courseID, 1);
			viewLayout.addView(view);
			closeLayout();
			openInfoLayout();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 将毫秒数转化时间（HH:mm:ss)
	 * @param time
	 * @return
	 */
    public String getStandardTime(int time) { 
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		// Formatting in GMT+0 keeps 0 ms at 00:00:00; in the device zone GMT+8 it would read
		// 08:00:00.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		Date date=new Date(time);
		sdf.format(date);
		return sdf.format(date);
    }
    
    @Override
   	public boolean onTouchEvent(MotionEvent event) {
    	// Only ACTION_DOWN counts, so one tap toggles once, and the bottom bar's visibility stands
    	// for both bars. While a panel is open, canTouch is false and taps are ignored.
    	if (event.getAction() == MotionEvent.ACTION_DOWN&&canTouch) {
    		if (bottomLayout.getVisibility()==View.VISIBLE) {
    			closeLayout();
    		}else {
    			openLayout();
			}
		}
   		return super.onTouchEvent(event);
       }
    
    
	private void closeLayout() {
		closeBottomLayout();
		closeRightLayout();
	}

	private void openLayout() {
		openBottomLayout();
		openRightLayout();
	}
	
	public void openInfoLayout() {
		viewLayout.setVisibility(View.VISIBLE);
		// Starts one width to the right and slides to its place over 500 ms.
		Animation slideIn=new TranslateAnimation(viewLayout.getWidth(), 0, 0,0);
		slideIn.setDuration(500);
		viewLayout.startAnimation(slideIn);				
	}
	public void closeInfoLayout() {
		// Sends a broadcast with action cn.mynotesview, then lets taps toggle the bars again.
		Intent mIntent=new Intent("cn.mynotesview");
		sendBroadcast(mIntent);
		canTouch=true;
		Animation slideOut=new TranslateAnimation(0, viewLayout.getWidth(), 0,0);
		slideOut.setDuration(500);
		slideOut.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Cleanup waits until the animation ends so the panel stays visible while it
				// slides out; clearing view makes the back methods do nothing afterwards.
				viewLayout.setVisibility(View.GONE);
				viewLayout.removeAllViews();
				view=null;
			}
		});
		viewLayout.startAnimation(slideOut);				
	}
	
	private void openRightLayout() {
		rightLayout.setVisibility(View.VISIBLE);
		Animation slideIn=new TranslateAnimation(rightLayout.getWidth(), 0, 0,0);
		slideIn.setDuration(500);
		rightLayout.startAnimation(slideIn);				
	}
	
	private void closeRightLayout() {
		// The bar stays VISIBLE during the 500 ms slide and turns GONE only when it ends.
		Animation slideOut=new TranslateAnimation(0, rightLayout.getWidth(), 0,0);
		slideOut.setDuration(500);
		slideOut.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rightLayout.setVisibility(View.GONE);
			}
		});
		rightLayout.startAnimation(slideOut);				
	}
	
	private void openBottomLayout() {
		bottomLayout.setVisibility(View.VISIBLE);
		// Enters from one bar height below its place.
		Animation slideIn=new TranslateAnimation(0, 0, bottomLayout.getHeight(),0);
		slideIn.setDuration(500);
		bottomLayout.startAnimation(slideIn);				
	}
	
	private void closeBottomLayout() {
		Animation slideOut=new TranslateAnimation(0, 0, 0,bottomLayout.getHeight());
		slideOut.setDuration(500);
		slideOut.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				bottomLayout.setVisibility(View.GONE);
			}
		});
		bottomLayout.startAnimation(slideOut);				
	}
	
	/**
	 * Replaces the panel's content with a reply screen but leaves view pointing at the comment
	 * panel, so backCommentView can restore it.
	 */
	public void openReplyCommentView(Comment c) {
		mReplyCommentView=new ReplyCommentView(this, c, resourcesID, 1);
		viewLayout.removeAllViews();
		viewLayout.addView(mReplyCommentView);
	}
	
	/**
	 * The int parameter hides the static flag field in this method and is passed on to AnswerView.
	 */
	public void openAnswerView(String id,int flag) {
		mAnswerView=new AnswerView(this, id, 1,flag);
		viewLayout.removeAllViews();
		viewLayout.addView(mAnswerView);
	}
	
	/**
	 * flag 1 requires view to be a MyQuestionView and any other value a QuestionView; a mismatch
	 * makes the cast throw ClassCastException. The list is reloaded with getQue before it is shown
	 * again.
	 */
	public void backQuestionView(int flag) {
		if (view!=null) {
			viewLayout.removeAllViews();
			mAnswerView=null;
			if (flag==1) {
				((MyQuestionView)view).getQue();
			}else {
				((QuestionView)view).getQue();
			}
			viewLayout.addView(view);
		}
	}
	
	public void openReAnswerView(Answer answer) {
		mReAnswerView=new ReAnswerView(this, answer, 1);
		viewLayout.removeAllViews();
		viewLayout.addView(mReAnswerView);
	}
	
	/**
	 * Acts only after openReplyCommentView; view must then be a CommentView, whose data is
	 * refreshed before it returns.
	 */
	public void backCommentView() {
		if (mReplyCommentView!=null) {
			viewLayout.removeAllViews();
			mReplyCommentView=null;
			((CommentView)view).updateData();
			viewLayout.addView(view);
		}
	}
	
	/**
	 * Returns from the reply-to-answer screen to the answer screen, refreshing it first; it acts
	 * whenever an answer screen exists.
	 */
	public void backAnswerView() {
		if (mAnswerView!=null) {
			viewLayout.removeAllViews();
			mReAnswerView=null;
			mAnswerView.updateData();
			viewLayout.addView(mAnswerView);
		}
	}
	
	/**
	 * Outside taps do not close the dialog, but cancelling it with the back key finishes the
	 * activity.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("缓冲中,请稍后...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
	}
	
	/**
	 * Created on the main thread with that thread's looper, so messages from the heartbeat thread
	 * run here. Overriding dispatchMessage sends every message through this body, and only what 0
	 * does anything.
	 */
	private Handler mHandler =new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			Log.e("my", "----handler-----");
			if (msg.what==0) {
				
					RequestParam reParam = new RequestParam();
					reParam.put("identifier", iedntifierID);
					
					// The query is appended from reParam's string form. Each failure hook returns
					// false and success only prints, so a failed refresh is simply followed by the
					// next heartbeat.
					mElearningRequest = new ElearningRequest(LivePlayActivity.this,
							"http://live.example//frontLiveBroadcast/broadcastOnline.html"+reParam,null,false, new ElearningRequest.Listener() {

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
								public void onDrawble(Bitmap bd) {
								}

								@Override
								public void onSucceed(JSONObject data) {
									System.out.println("刷新数据成功");
									
								}
							});
					mElearningRequest.execute();
				}
			
		};
	};
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("myError", "error:"+what);
		// Returning false reports the error as unhandled, so MediaPlayer goes on to call the
		// completion listener, which only logs.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.e("myError", "info:"+what);
		return false;
	}

}
