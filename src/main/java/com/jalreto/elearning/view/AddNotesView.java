/*
 * Shows a note-taking panel over a video or live-stream player, where the user types up to 500
 * characters of text, can record a clip from the microphone, and uploads both with the player's
 * current position. The field type picks the host activity (0 for VideoPlayActivity, anything else
 * for LivePlayActivity), and mContext is cast to that activity throughout. Recording runs through
 * initRecorder, then startRecorder, then stopRecorder, and they share recorder, tempFile and the
 * start and end times. The record button's label is the recording-state flag that the save and
 * record handlers test. Saving calls addNote, which sends a form upload and resets the panel when
 * the server reports success.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ElearningUploadRequest;
import com.jalreto.elearning.net.ProtocolCode;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNotesView extends LinearLayout {
	private Button back2Bn, backBn, saveBn, startRec, btnDelete;
	private TextView stopRec;
	private TextView recordingTime;
	private EditText mEditText;
	private Context mContext;
	/**
	 * Non-null only while a recording is set up or running; startRecorder failures, stopRecorder
	 * and the back2 button all set it back to null.
	 */
	private MediaRecorder recorder;
	/**
	 * Holds the .amr temp file of the latest recording; after stopping it is renamed, but this
	 * File object keeps its old path.
	 */
	private File tempFile;
	/**
	 * Wall-clock milliseconds; the difference divided by 1000 gives the whole seconds that are
	 * shown and uploaded, e.g. 10,000 to 13,700 gives 3.
	 */
	private long startTime, endTime;
	/**
	 * Null means there is no clip to attach; it is set when recording stops and cleared by delete
	 * or after a save with a clip.
	 */
	private String recordPath;
	private File SDPathDir; 
	private int type;
	private String resourceId;
	/**
	 * Read once at construction; SDPathDir is only assigned when storage was mounted at that
	 * moment.
	 */
	private boolean isSDCardExit;
	private ElearningUploadRequest mElearningRequest;
	private ElearningRequest elearningRequest;


	/**
	 * The context must be the activity that matches type, or the casts in the listeners throw
	 * ClassCastException.
	 */
	public AddNotesView(Context context, String resourceId, int type) {
		super(context);
		this.mContext = context;
		this.type = type;
		this.resourceId = resourceId;
		View view = LayoutInflater.from(context).inflate(R.layout.view_addnotes, null);
		isSDCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSDCardExit) {
			String path = Environment.getExternalStorageDirectory()
					+ "/Elearning/Cache";
			SDPathDir = new File(path);
		}

		recordingTime = (TextView) view.findViewById(R.id.recording_time);
		recordingTime.setText("");
		btnDelete = (Button) view.findViewById(R.id.recording_delete);
		btnDelete.setVisibility(View.GONE);
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recordingTime.setText("");
				Toast.makeText(mContext, "删除录音成功", Toast.LENGTH_LONG).show();
				recordPath = null;
				btnDelete.setVisibility(View.GONE);
			}
		});
		backBn = (Button) view.findViewById(R.id.back);
		backBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent("open");
				mContext.sendBroadcast(mIntent);
				// Stops an active recording through stopRecorder so the microphone is released and
				// endTime is set before the panel closes.
				if (recorder != null) {
					stopRecorder();
				}
				if (AddNotesView.this.type == 0) {
					((VideoPlayActivity) mContext).closeInfoLayout();
				} else {
					((LivePlayActivity) mContext).closeInfoLayout();
				}
			}
		});
		back2Bn = (Button) view.findViewById(R.id.back2);
		back2Bn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent("open");
				mContext.sendBroadcast(mIntent);
				if (recorder != null) {
					// Stops the recorder directly rather than through stopRecorder, so endTime is
					// not updated and a stop exception is not caught here.
					recorder.stop();
					recorder.release();
					recorder = null;
				}
				if (AddNotesView.this.type == 0) {
					((VideoPlayActivity) mContext).closeInfoLayout();
				} else {
					((LivePlayActivity) mContext).closeInfoLayout();
				}
			}
		});
		saveBn = (Button) view.findViewById(R.id.save);
		saveBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any label other than "录音" means a recording is in progress, and saving is
				// refused until it is stopped.
				if (!startRec.getText().equals("录音")) {
					Toast.makeText(mContext, "请先停止录音", Toast.LENGTH_SHORT).show();
				} else {
					// A save needs either a clip or non-blank text; trimming makes whitespace-only
					// text count as empty.
					if((recordPath == null || recordPath== "") && 
							(mEditText.getText().toString().trim() == null||
								mEditText.getText().toString().trim().isEmpty())){
						Toast.makeText(mContext, "请输入录音或笔记内容", Toast.LENGTH_SHORT).show();
						return;
					}
					// addNote reads recordPath while building its parameters, so clearing it
					// afterwards only keeps the same clip off the next save.
					if(recordPath != null){
						Tank.Debug("add note with recoder");
						addNote();
						recordPath = null;
						return;
					}
					Tank.Debug("add note only text");
					 addNote();
				}
			}
		});
		mEditText = (EditText) view.findViewById(R.id.editview);
		// The LengthFilter caps typed text at 500 characters.
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
		startRec = (Button) view.findViewById(R.id.startrec);
		stopRec = (TextView) view.findViewById(R.id.stoprec);
		stopRec.setVisibility(View.INVISIBLE);
		startRec.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pauses playback so the position sent as timePoint stays where recording began,
				// and swaps the control button to its start image.
				if (startRec.getText().equals("录音")) {
					if (type == 0) {
						((VideoPlayActivity)mContext).mMediaPlayer.pause();
						((VideoPlayActivity)mContext).controlBn.setImageResource(R.drawable.start_pre);
					}else{
						((LivePlayActivity)mContext).mMediaPlayer.pause();
						((LivePlayActivity)mContext).controlBn.setImageResource(R.drawable.start_pre);
					}
					initRecorder();
					// 开启录音；没能开始（没有SD卡或开始失败）时按钮保持"录音"
					startRecorder();
					// A null recorder here means startRecorder did not start, so the label stays
					// "录音".
					if (recorder != null) {
						startRec.setText("停止");
						stopRec.setVisibility(View.VISIBLE);
					}
				} else {
					stopRecorder();
					String mFileName = tempFile.getAbsolutePath();
					// Swaps the extension, e.g. /x/tempFile123.amr becomes /x/tempFile123.mp3.
					// Only the name changes; the audio stays as it was recorded.
					recordPath = mFileName.substring(0, mFileName.lastIndexOf("."));
					recordPath = recordPath + ".mp3";
                    File file = new File(recordPath);
                    tempFile.renameTo(file);
					startRec.setText("录音");
					stopRec.setVisibility(View.INVISIBLE);
					// File objects keep their path, so this still logs the old .amr name, not recordPath.
					Tank.Debug("tmp=" + tempFile.getAbsolutePath());
					// Shows whole seconds, e.g. 3,700 ms shows as "3 ”".
					recordingTime.setText((endTime - startTime) / 1000 + " ”");
					btnDelete.setVisibility(View.VISIBLE);
				} 
				
			}
		});
		
		addView(view);
	}
	

	/**
	 * Same as the other constructor, but it pre-fills the text box with Content and does not trim
	 * text in its save check.
	 */
	public AddNotesView(Context context, String resourceId, int type,
			String Content) {
		super(context);
		this.mContext = context;
		this.type = type;
		this.resourceId = resourceId;
		View view = LayoutInflater.from(context).inflate(R.layout.view_addnotes,
				null);
		isSDCardExit = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDCardExit) {
			String path = Environment.getExternalStorageDirectory()
					+ "/Elearning/Cache";
			SDPathDir = new File(path);
		}

		recordingTime = (TextView) view.findViewById(R.id.recording_time);
		recordingTime.setText("");
		btnDelete = (Button) view.findViewById(R.id.recording_delete);
		btnDelete.setVisibility(View.GONE);
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recordingTime.setText("");
				Toast.makeText(mContext, "删除录音成功", Toast.LENGTH_LONG).show();
				recordPath = null;
				btnDelete.setVisibility(View.GONE);
			}
		});
		backBn = (Button) view.findViewById(R.id.back);
		backBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent("open");
				mContext.sendBroadcast(mIntent);
				if (recorder != null) {
					stopRecorder();
				}
				if (AddNotesView.this.type == 0) {
					((VideoPlayActivity) mContext).closeInfoLayout();
				} else {
					((LivePlayActivity) mContext).closeInfoLayout();
				}
			}
		});
		back2Bn = (Button) view.findViewById(R.id.back2);
		back2Bn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent("open");
				mContext.sendBroadcast(mIntent);
				if (recorder != null) {
					recorder.stop();
					recorder.release();
					recorder = null;
				}
				if (AddNotesView.this.type == 0) {
					((VideoPlayActivity) mContext).closeInfoLayout();
				} else {
					((LivePlayActivity) mContext).closeInfoLayout();
				}
			}
		});
		saveBn = (Button) view.findViewById(R.id.save);
		saveBn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!startRec.getText().equals("录音")) {
					Toast.makeText(mContext, "请先停止录音", Toast.LENGTH_SHORT).show();
				} else {
					// Without trimming, text made only of spaces passes this check and is saved.
					if(recordPath == null && (mEditText.getText().toString() == null||
							mEditText.getText().toString().isEmpty())){
						Toast.makeText(mContext, "请输入录音或笔记内容", Toast.LENGTH_SHORT).show();
						return;
					}
					if(recordPath != null){
						Tank.Debug("add note with recoder");
						addNote();
						recordPath = null;
						return;
					}
					Tank.Debug("add note only text");
					 addNote();
				}
			}
		});
		mEditText = (EditText) view.findViewById(R.id.editview);
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
		// Set after the filter is installed, so Content is also limited to 500 characters.
		mEditText.setText(Content);

		startRec = (Button) view.findViewById(R.id.startrec);
		stopRec = (TextView) view.findViewById(R.id.stoprec);
		stopRec.setVisibility(View.INVISIBLE);
		startRec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (startRec.getText().equals("录音")) {
					if (type == 0) {
						((VideoPlayActivity)mContext).mMediaPlayer.pause();
						((VideoPlayActivity)mContext).controlBn.setImageResource(R.drawable.start_pre);
					}else{
						((LivePlayActivity)mContext).mMediaPlayer.pause();
						((LivePlayActivity)mContext).controlBn.setImageResource(R.drawable.start_pre);
					}
					initRecorder();
					// 开启录音；没能开始（没有SD卡或开始失败）时按钮保持"录音"
					startRecorder();
					if (recorder != null) {
						startRec.setText("停止");
						stopRec.setVisibility(View.VISIBLE);
					}
				} else {
					stopRecorder();
					String mFileName = tempFile.getAbsolutePath();
					recordPath = mFileName.substring(0, mFileName.lastIndexOf("."));
					recordPath = recordPath + ".mp3";
                    File file = new File(recordPath);
                    tempFile.renameTo(file);
					startRec.setText("录音");
					stopRec.setVisibility(View.INVISIBLE);
					Tank.Debug("tmp=" + tempFile.getAbsolutePath());
					recordingTime.setText((endTime - startTime) / 1000 + " ”");
					btnDelete.setVisibility(View.VISIBLE);
				}
			}
		});
		
		addView(view);

	}
	
	/**
	 * Configures microphone input, 3GP output and AMR-NB encoding, then targets a new temp file in
	 * SDPathDir. Exceptions are only logged, and the recorder object is left for startRecorder to
	 * prepare.
	 */
	private void initRecorder() {
		try {
			recorder = new MediaRecorder();  
	        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
	        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);  
	        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
	        try {
				tempFile = File.createTempFile("tempFile", ".amr", SDPathDir);
	
				Tank.Debug("file=" + tempFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "异常测试", Toast.LENGTH_LONG).show();
			}
	        recorder.setOutputFile(tempFile.getAbsolutePath()); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * startTime is set only after start() succeeds. When storage is not mounted or start fails,
	 * nothing records: the recorder is released and set to null, which tells the caller to keep the
	 * button at "录音" (and the back buttons to leave it alone).
	 */
	private void startRecorder() {
		try {
			if (!isSDCardExit) {
				Toast.makeText(mContext, "请插入SD卡", Toast.LENGTH_LONG).show();
				recorder.release();
				recorder = null;
			} else {
				// MediaRecorder must be prepared before start, and prepare needs the output file
				// set in initRecorder.
				recorder.prepare();
				// 开始录制
				recorder.start();
				startTime = System.currentTimeMillis();  
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "录音失败", Toast.LENGTH_LONG).show();
			recorder.release();
			recorder = null;
		}
	}
	
	private void stopRecorder() {
		try {
			// endTime is recorded only after stop and release succeed; a thrown stop leaves
			// endTime and recorder unchanged.
			if (recorder !=null) {
				recorder.stop(); 
	            recorder.release();  
	            recorder = null; 
	            endTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		/**
		 * Builds the upload form: fileResource (the clip path, null for text only), resourceId,
		 * recordTime in seconds, msg, timePoint in seconds, and style "course" or "broadcast" by
		 * type. For a text-only note, recordTime comes from whatever start and end times remain.
		 */
		private void addNote(){
			JSONObject body = new JSONObject();
			HashMap<String, String> params = new HashMap<String, String>();

			try {

				params.put("fileResource", recordPath);
				Tank.Debug("tmp=" + recordPath);
				params.put("resourceId", resourceId);
				Log.e("my", "时间:" + (endTime-startTime)/1000);
				params.put("recordTime", (endTime-startTime)/1000+"");
				params.put("msg", mEditText.getText().toString());
				if (type == 0) {
					Log.e("my123", ((VideoPlayActivity) mContext).getNowTime()/1000 + "-------"+"");
					// Integer division drops the fraction, e.g. 125,400 becomes "125"; the live
					// branch divides its player position the same way.
					params.put("timePoint", (((VideoPlayActivity) mContext).getNowTime() / 1000) + "");
				}else{
					Log.e("my123", ((LivePlayActivity) mContext).mMediaPlayer.getCurrentPosition() +"-------"+"");
					params.put("timePoint", ((LivePlayActivity) mContext).mMediaPlayer
							.getCurrentPosition() / 1000 + "");
				}
				if (type == 0) {
					params.put("style", "course");
				}else{
					params.put("style", "broadcast");
				}
				mElearningRequest = new ElearningUploadRequest(mContext,
						"http://school.example//iosCourses/addNote.html", params , true,
						new ElearningUploadRequest.Listener() {

							@Override
							public boolean onNoNetworkException() {
								return false;
							}

							@Override
							public void onSucceed(JSONObject data) {
								try {
									// Only the INVOKE_SUCCEED status clears the text and duration
									// and broadcasts "cn.mynotesview"; other statuses change
									// nothing on screen.
									if (data.getInt("status") == ProtocolCode.INVOKE_SUCCEED) {
										mEditText.setText("");
										Toast.makeText(mContext, "笔记保存成功!",
												Toast.LENGTH_SHORT).show();
										recordingTime.setText("");
										btnDelete.setVisibility(View.GONE);
										Intent mIntent = new Intent(
												"cn.mynotesview");
										mContext.sendBroadcast(mIntent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public boolean onLicenseExpired() {
								return false;
							}

							@Override
							public boolean onFailed(int errorCode) {
								// Any failure code only shows a toast, and the text and clip are
								// kept so the user can retry.
								Toast.makeText(mContext, "保存笔记失败",
										Toast.LENGTH_LONG).show();
								return false;
							}

							@Override
							public boolean onCanceled() {
								return false;
							}

							@Override
							public void onDrawble(Bitmap bd) {
								
							}
						});
				mElearningRequest.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Sends a text-only variant without a clip: timePoint is the raw player position in
		 * milliseconds, style is always "course", and the empty callbacks ignore the outcome.
		 */
		private void addNotes(){
			JSONObject body = new JSONObject();
			RequestParam params = new RequestParam();

			try {
				params.put("resourceId", resourceId);
				params.put("msg", mEditText.getText().toString());
				if (type == 0) {
					params.put("timePoint", ((VideoPlayActivity) mContext).mMediaPlayer
							.getCurrentPosition() + "");
				}else{
					params.put("timePoint", ((LivePlayActivity) mContext).mMediaPlayer
							.getCurrentPosition() + "");
				}
				params.put("style", "course");
				elearningRequest = new ElearningRequest(mContext,
						"http://school.example//iosCourses/addNote.html" + params, body , true,
						new ElearningRequest.Listener() {
							@Override
							public boolean onNoNetworkException() {
								return false;
							}

							@Override
							public void onSucceed(JSONObject data) {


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
							public boolean onCanceled() {
								return false;
							}

							@Override
							public void onDrawble(Bitmap bd) {
								
							}
						});
				elearningRequest.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Formats a millisecond count as HH:mm:ss in GMT+0, so no zone offset is added: 3,725,000
	 * gives "01:02:05". Durations of 24 hours or more wrap, so 90,000,000 gives "01:00:00".
	 */
	public String getStandardTime(int millisec) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		Date date = new Date(millisec);
		return df.format(date);
	}
}
