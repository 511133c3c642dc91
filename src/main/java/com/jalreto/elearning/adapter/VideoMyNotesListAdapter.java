/*
 * Fills a list of notes tied to a video. A note can hold text, a voice recording, or both. Each
 * row view gets its own Player, bound to that row's seek bar and play button. All these players
 * sit in playerList, so playing one recording, or jumping the shared video MediaPlayer to a note's
 * time, can pause the others first. Edit and delete go to the server through ElearningRequest. A
 * successful delete removes the note and redraws the list, and a successful edit locks the text
 * again. The host calls pausePlayer to pause every recording and stopPlayer to stop them and empty
 * the list.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.Note;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ElearningRequest.Listener;
import com.jalreto.elearning.util.Player;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.view.MyNotesView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 笔记列表适配器，实现了笔记的孩子的mediaplay停止，播放和暂停逻辑
 */
public class VideoMyNotesListAdapter extends BaseAdapter {

	private Context mContext;
	/**笔记列表*/
	private List<Note> lists;
	/**
	 * The video player shared with the host; it is paused when a recording starts and is seeked
	 * and started by a row's play button.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * With a value of 1 the button that jumps the video to the note's time is hidden.
	 */
	private int type;
	/**
	 * The host's video play button, whose icon is switched to match the video player's state.
	 */
	private ImageView btn_play;
	private MyNotesView myNotesview;
	/**
	 * Holds only the latest request; each edit or delete replaces it.
	 */
	private ElearningRequest mElearningRequest;
	/**
	 * One Player per row view is added here, and the list holds them until stopPlayer() releases
	 * and clears it. pausePlayer() pauses every entry.
	 */
	private ArrayList<Player> playerList = new ArrayList<Player>();

	public VideoMyNotesListAdapter(Context mContext, List<Note> lists,
			MediaPlayer mediaPlayer, int type, ImageView btn_play,MyNotesView myNotes) {
		this.mContext = mContext;
		this.lists = lists;
		this.mediaPlayer = mediaPlayer;
		this.type = type;
		this.btn_play = btn_play;
		this.myNotesview = myNotes;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer position, not the Note, and returns null for position 0 or when
		// there is no list.
		return lists != null && position > 0 ? position : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_myontes_list_item, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (EditText) convertView.findViewById(R.id.content);
			holder.bn_play = (Button) convertView.findViewById(R.id.play);
			holder.bn_edit = (Button) convertView.findViewById(R.id.edit);
			holder.bn_delete = (Button) convertView.findViewById(R.id.delete);
			holder.recordTime = (TextView) convertView
					.findViewById(R.id.recordtime);
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.content_edittext);
			holder.ll_record = (LinearLayout) convertView.findViewById(R.id.ll_record);//录音
			holder.btn_record_delete = (Button) convertView.findViewById(R.id.record_delete);//录音删除
			holder.record_play = (ImageButton) convertView.findViewById(R.id.record_play);//录音开始按钮
			holder.record_bar = (SeekBar) convertView.findViewById(R.id.record_bar);//录音进度条
			holder.record_time = (TextView) convertView.findViewById(R.id.record_time);//录音时长
			holder.yuying = (TextView) convertView.findViewById(R.id.yuying);	//语音：
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Limits the note text to 500 characters while it is being edited.
		holder.content
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						500) });
		final Note note = lists.get(position);		
		// Each row view keeps one Player, tied to its seek bar and play button; a new one is made
		// only for a new row view or after stopPlayer released them all.
		if (!playerList.contains(holder.player)) {
			// A fresh holder has a null player, and null is not in the list, so a Player is
			// created here. One is also created when stopPlayer has cleared the list.
			holder.player = new Player(holder.record_bar, holder.record_play,1);
			playerList.add(holder.player);
		}
		final Player player = holder.player;
		holder.record_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int progress;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek happens only when the user releases the bar, to the position worked out
				// during the drag.
				player.mediaPlayer.seekTo(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				player.play();
				// Maps bar position to milliseconds; with a 60000 ms recording, a bar maximum of
				// 100 and progress 25, the target is 15000 ms.
				this.progress = (player.mediaPlayer.getDuration() * progress) / seekBar.getMax();
			}
		});
		/**
		 * 播放事件
		 */
		holder.record_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Starting a recording first pauses the video and shows its start icon.
				mediaPlayer.pause();
				btn_play.setImageResource(R.drawable.start_pre);
				// A click toggles: when this row's player is not playing, all players are paused
				// and the recording URL is played; otherwise it is paused.
				if (!player.isPlaying()) {
					pausePlayer();
					player.playUrl("http://elearning.example//"+note.getRecordAddr());
				}else {
					player.pause();
				}
			}
		});

		if (type == 1) {
			holder.bn_play.setVisibility(View.INVISIBLE);
		} else {
			holder.bn_play.setVisibility(View.VISIBLE);
		}
		
		// The three checks cover text with recording, text only and recording only. The
		// recording-delete button only shows when there is no text, since the row's delete button
		// covers the other cases.
		if(!TextUtils.isEmpty(note.getRecordAddr()) && !TextUtils.isEmpty(note.getNote())){
			//录音和文本
			holder.ll_content.setVisibility(View.VISIBLE);
			holder.ll_record.setVisibility(View.VISIBLE);
			holder.btn_record_delete.setVisibility(View.GONE);
			holder.yuying.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(note.getRecordAddr()) && !TextUtils.isEmpty(note.getNote())){
			//只有文本
			holder.ll_content.setVisibility(View.VISIBLE);
			holder.ll_record.setVisibility(View.GONE);
			holder.btn_record_delete.setVisibility(View.GONE);
			holder.yuying.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(note.getNote()) && !TextUtils.isEmpty(note.getRecordAddr())){
			//只有录音
			holder.ll_content.setVisibility(View.GONE);
			holder.ll_record.setVisibility(View.VISIBLE);
			holder.btn_record_delete.setVisibility(View.VISIBLE);
			holder.yuying.setVisibility(View.VISIBLE);
		}
		
		holder.record_time.setText(note.getRecordTime());
		holder.time.setText(note.getCreateTime());
		holder.content.setText(note.getNote());
		// realTime is read as milliseconds; the same value is used as the video seek target.
		holder.recordTime.setText(getStandardTime(Integer.valueOf(note
				.getRealTime())));
		// The text stays read-only until the edit button is pressed.
		holder.content.setEnabled(false);
		holder.content.setLongClickable(false);
		holder.content.setTextIsSelectable(false);
		// Every callback returns false, so no text-selection action mode can start on this field.
		holder.content.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
		
		holder.bn_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses all recordings, then seeks the shared video to this note's time and
				// starts it.
				pausePlayer();

				mediaPlayer.seekTo(Integer.valueOf(note.getRealTime()));
				mediaPlayer.start();
				if (mediaPlayer.isPlaying()) {
					
				} else {
					System.out.println("是否播放视频");
				}
				btn_play.setImageResource(R.drawable.pause_pre);
				
			}
		});
		holder.bn_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's label holds the mode: "编辑" turns on editing and changes it to "保存";
				// any other label sends the trimmed text to the server.
				if (holder.bn_edit.getText().equals("编辑")) {

					holder.content.setFocusable(true);
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					holder.content.setEnabled(true);
					holder.content.setSelection(holder.content.getText()
							.toString().length());
					holder.content.requestFocus();
					holder.bn_edit.setText("保存");					
					
				} else {
					editNote(note.getId(), holder.content.getText()
							.toString().trim(), holder.bn_edit, holder.content);
				}

			}
		});
		holder.bn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the whole note, including any text and recording.
				deleteNote(note.getId(), note);
			}
		});
		
		/**
		 * 录音删除事件
		 */
		holder.btn_record_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteNote(note.getId(), note);			
			}
		});
		
		return convertView;
	}

	//每一个笔记都有自己的Player，以及自己的MediaPlayer
	public void stopPlayer() {
		
		// Stops each player and then empties the list, so the next bind of each row makes a new
		// Player.
		for (Player player : playerList) {
			if (player != null) {
				player.stop();
			}
		}
		playerList.clear();
	}
	
	/**暂停当前的多媒体播放器*/
	public void pausePlayer(){
		// Pauses every player but keeps them in the list for reuse.
		for (Player player : playerList) {
			if (player != null) {
				player.pause();
			}
		}
	}

	static class ViewHolder {
		TextView time;
		EditText content;
		Button bn_play;
		Button bn_edit;
		Button bn_delete;
		TextView recordTime;
		LinearLayout ll_content;
		LinearLayout ll_record;
		Button btn_record_delete;
		ImageButton record_play;
		SeekBar record_bar;
		TextView record_time;
		TextView yuying;
		/**
		 * The Player for this row view; playerList holds the same object.
		 */
		Player player;
	}

	/**
	 * 删除笔记的网络操作（成功后移除这条笔记本身，不是绑定时的下标）
	 */
	protected void deleteNote(String id, final Note note) {
		// An empty JSON body is sent; the id travels in the URL through the RequestParam's string
		// form.
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("id", id);
		mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//frontUserCenter/deleteNote.html" + reParam,
				param, 
				true, new Listener() {

					@Override
					public boolean onLicenseExpired() {
						return false;
					}

					@Override
					public void onSucceed(JSONObject objdata) {
						// Removes the Note object, not an index, so a shift of positions since
						// binding does not remove the wrong note.
						lists.remove(note);
						if (lists.size() == 0) {
							// When the last note on the page is gone, the notes view goes back to
							// page 1 and asks for data again.
							MyNotesView.currentPage = 1;
							MyNotesView.requestData(true);
						}
						notifyDataSetChanged();
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {
					
					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public boolean onNoNetworkException() {
						return false;
					}

				});
		mElearningRequest.execute();
	}
	
	/**
	 * 编辑的网络操作
	 */
	protected void editNote(String id, String msg, final Button bn, 
			final EditText et) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("id", id);
		reParam.put("msg", msg);
		// The note id and the new text are both added to the URL through the RequestParam's string
		// form.
		mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//iosCourses/editNote.html" + reParam,
				param, 
				true, new Listener() {

					@Override
					public boolean onLicenseExpired() {
						return false;
					}

					@Override
					public void onSucceed(JSONObject data) {
						Toast.makeText(mContext, "笔记修改成功", Toast.LENGTH_LONG)
								.show();
						// Returns the button to its edit label and locks the text again, only
						// after the server reports success.
						bn.setText("编辑");
						et.setEnabled(false);
					}

					@Override
					public boolean onFailed(JSONObject errorData) {
						return false;
					}

					@Override
					public void onDrawble(Bitmap bd) {
					}

					@Override
					public boolean onCanceled() {
						return false;
					}

					@Override
					public boolean onNoNetworkException() {
						return false;
					}

				});
		mElearningRequest.execute();
	}
	
	/**
	 * 时间格式化
	 */
	public String getStandardTime(int timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		// Formatting in GMT+0 treats the value as a duration from zero, so 3725000 ms shows as
		// 01:02:05. Values of 24 hours or more wrap; 90000000 ms shows as 01:00:00.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		Date date = new Date(timestamp);
		sdf.format(date);
		return sdf.format(date);
	}
}
