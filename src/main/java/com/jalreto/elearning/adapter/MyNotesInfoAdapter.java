/*
 * Binds a list of notes to rows that show a text note, an audio recording, or both, with a time
 * point that opens the video at that moment. getView fills a reused row through a ViewHolder,
 * gives each row view one Player, and wires the edit, delete, play and seek controls to the note
 * bound at that time. Edits and deletes go to the server through ElearningRequest, and the shared
 * data list changes only in a delete's success callback. pausePlayer and stopPlayer act on every
 * Player held in playerList.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.jalreto.elearning.fragment.MyNotesInfoFragment;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.model.MyNotes;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.PlayVideo;
import com.jalreto.elearning.util.Player;
import com.jalreto.elearning.util.RequestParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class MyNotesInfoAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyNotes> data;
    private List<Course> courses;
    /**
     * Holds the latest edit or delete request; each call replaces it, so it only ever refers to
     * the newest one.
     */
    private ElearningRequest mElearningRequest;
    /**
     * Every Player made for a row view, so one call can pause or stop them all.
     */
    private ArrayList<Player> playerList = new ArrayList<>();

    public MyNotesInfoAdapter(Context context, List<MyNotes> list, List<Course> courses) {
        mContext = context;
        data = list;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        // An adapter built with a null list shows no rows instead of throwing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position gives null; a position at or past the end goes straight to the
        // list's get.
        return data != null && position >= 0 ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so later rows get new ids when a note is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_notes_info_item, parent, false);
            holder = new ViewHolder();

            holder.rl_title = (RelativeLayout) convertView.findViewById(R.id.notes_info_rl_title);
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.notes_info_rl_content);
            holder.ll_media = (LinearLayout) convertView.findViewById(R.id.notes_info_ll_media);
            holder.rl_media_button = (RelativeLayout) convertView.findViewById(R.id.notes_info_rl_media_button);
            holder.tv_name = (TextView) convertView.findViewById(R.id.notes_info_tv_name);
            holder.tv_timepoint = (TextView) convertView.findViewById(R.id.notes_info_tv_timepoint);
            holder.et_content = (EditText) convertView.findViewById(R.id.notes_info_et_content);
            // Caps typed note text at 500 characters.
            holder.et_content.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(500)
            });
            holder.tv_createtime = (TextView) convertView.findViewById(R.id.notes_info_tv_createtime);
            holder.tv_save = (TextView) convertView.findViewById(R.id.notes_info_tv_save);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.notes_info_tv_delete);
            holder.ib_play = (ImageButton) convertView.findViewById(R.id.notes_info_ib_play);
            holder.pb_bar = (SeekBar) convertView.findViewById(R.id.notes_info_pb_bar);
            holder.tv_recordtime = (TextView) convertView.findViewById(R.id.notes_info_tv_recordtime);
            holder.tv_createtime2 = (TextView) convertView.findViewById(R.id.notes_info_tv_createtime2);
            holder.tv_delete2 = (TextView) convertView.findViewById(R.id.notes_info_tv_delete2);
            holder.iv_show = (ImageView) convertView.findViewById(R.id.notes_info_iv_back);
            holder.ll_main = (LinearLayout) convertView.findViewById(R.id.notes_info_ll_main);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyNotes myNotes = data.get(position);
        // Each row view keeps one Player, kept in playerList so pausePlayer and stopPlayer can reach
        // it; a new one is made only for a new row view or after stopPlayer released them all.
        if (!playerList.contains(holder.player)) {
            holder.player = new Player(holder.pb_bar, holder.ib_play);
            playerList.add(holder.player);
        }
        final Player player = holder.player;
        holder.tv_name.setText(myNotes.getVideoName());
        // Shows the note's time point as HH:mm:ss through getStandardTime, e.g. 3723000 becomes
        // 01:02:03.
        holder.tv_timepoint.setText(getStandardTime(Integer.valueOf(myNotes.getRealTime())));
        // Every bind starts the text read-only, so a recycled row does not stay editable from the
        // note it showed before.
        holder.et_content.setEnabled(false);
        holder.et_content.setLongClickable(false);
        holder.et_content.setTextIsSelectable(false);
        // Returning false from onCreateActionMode stops the selection action mode, so no copy or
        // paste menu opens on the note text.
        holder.et_content.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode actionMode) {

            }
        });
        holder.iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myNotes.getTimePercent() != 0 || myNotes.getTimePercent() != 100) {
                    System.out.println("记录时间是： " + holder.tv_timepoint.getText());
                    // Opens the video at the note's time point. courses must hold at least one course,
                    // because the first one is always used.
                    PlayVideo.getVideoUrl(mContext, Long.valueOf(myNotes.getRealTime()), courses.get(0), MyNotesInfoFragment.positionNote);
                }
            }
        });
        // The listener captures this row's player; progress keeps the target position, and the
        // seek is done only when the drag ends.
        holder.pb_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                player.play();
                // Scales bar progress into the player's duration, multiplying before dividing to
                // keep precision: duration 60000, max 100 and progress 25 give 15000.
                this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.mediaPlayer.seekTo(progress);
            }
        });

        holder.tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text itself is the row's state, compared against the save label. When
                // editNotes fails, none of its callbacks touch the views, so the label and the
                // unlocked field stay in save mode.
                if (holder.tv_save.getText().equals("保\t存")) {
                    editNotes(myNotes.getId(), holder.et_content.getText().toString().trim(), holder.tv_save, holder.et_content);

                } else {
                    holder.tv_save.setText("保\t存");
                    holder.et_content.setEnabled(true);
                }
                //如果这时候是编辑状态，就变成保存，并且文字可编辑
                //如果这时候是保存状态，就直接进行网络访问，然后变成编辑状态
            }
        });

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteNotes removes this note itself on success, wherever it is in the list by
                // then.
                deleteNotes(myNotes.getId(),myNotes);
            }
        });
        holder.tv_delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNotes(myNotes.getId(),myNotes);
            }
        });
        holder.ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses every row's player first so only one recording plays, then starts this
                // note's recording from its server path; a tap while playing pauses it.
                if (!player.isPlaying()) {
                    pausePlayer();
                    player.playUrl("http://learning.example//"+myNotes.getRecordAddr()); //初始化并播放
                } else {
                    player.pause(); //暂停
                }
            }
        });

        // Every branch sets all four visibilities, since a recycled row keeps whatever the
        // previous note left. Audio only hides the text block; text only hides the media block;
        // both or neither show text and media but hide rl_media_button.
        if (TextUtils.isEmpty(myNotes.getNote()) && !TextUtils.isEmpty(myNotes.getRecordAddr())) {//无文字有音频
            holder.et_content.setVisibility(View.GONE);
            holder.rl_content.setVisibility(View.GONE);
            holder.ll_media.setVisibility(View.VISIBLE);
            holder.rl_media_button.setVisibility(View.VISIBLE);
            holder.tv_recordtime.setText(myNotes.getRecordTime());
            // substring(0, 10) keeps the first ten characters of the creation time; a shorter
            // string throws.
            holder.tv_createtime2.setText(myNotes.getCreateTime().substring(0, 10));
        } else if (!TextUtils.isEmpty(myNotes.getNote()) && TextUtils.isEmpty(myNotes.getRecordAddr())) {//有文字无音频
            holder.rl_media_button.setVisibility(View.GONE);
            holder.ll_media.setVisibility(View.GONE);
            holder.et_content.setVisibility(View.VISIBLE);
            holder.rl_content.setVisibility(View.VISIBLE);
            holder.et_content.setText(myNotes.getNote());
            holder.tv_createtime.setText(myNotes.getCreateTime().substring(0, 10));
        } else {//文字音频都有或都没有
            holder.rl_media_button.setVisibility(View.GONE);
            holder.ll_media.setVisibility(View.VISIBLE);
            holder.et_content.setVisibility(View.VISIBLE);
            holder.rl_content.setVisibility(View.VISIBLE);
            holder.et_content.setText(myNotes.getNote());
            holder.tv_createtime.setText(myNotes.getCreateTime().substring(0, 10));
            holder.tv_recordtime.setText(myNotes.getRecordTime());
        }
        return convertView;
    }

    /**
     * Sends the edited text for note id, with id and msg added to the URL through RequestParam's
     * string form and an empty JSON body. Only success changes the views: a toast, the label back
     * to edit and the field locked again. The failure, no-network, expired-license and cancel
     * callbacks return false and change nothing here.
     */
    private void editNotes(String id, String msg, final TextView tv_save, final EditText et_content) {
        JSONObject param = new JSONObject();
        RequestParam reParam =new RequestParam();
        reParam.put("id",id);
        reParam.put("msg",msg);
        mElearningRequest = new ElearningRequest(mContext, "http://learning.example//frontUserCenter/editNote.html"+reParam, param, true,
                new ElearningRequest.Listener() {
                    @Override
                    public boolean onLicenseExpired() {
                        return false;
                    }

                    @Override
                    public boolean onNoNetworkException() {
                        return false;
                    }

                    @Override
                    public boolean onFailed(JSONObject errorData) {
                        return false;
                    }

                    @Override
                    public void onSucceed(JSONObject data) {
                        Toast.makeText(mContext, "笔记修改成功", Toast.LENGTH_LONG).show();
                        tv_save.setText("编\t辑");
                        et_content.setEnabled(false);
                    }

                    @Override
                    public boolean onCanceled() {//取消加载
                        return false;
                    }

                    @Override
                    public void onDrawble(Bitmap bd) {
                    }
                });
        // Runs the request; the row's views change later, in onSucceed.
        mElearningRequest.execute();
    }

    /**
     * Asks the server to delete note id and, on success, drops note from data and refreshes the
     * list. Nothing changes locally on any failure callback, so the row stays when the delete
     * fails.
     */
    private void deleteNotes(String id, final MyNotes note) {
        JSONObject param = new JSONObject();
        RequestParam reParam =new RequestParam();
        reParam.put("id",id);
        mElearningRequest = new ElearningRequest(mContext, "http://learning.example//frontUserCenter/deleteNote.html"+reParam, param, true,
                new ElearningRequest.Listener() {
                    @Override
                    public boolean onLicenseExpired() {
                        return false;
                    }

                    @Override
                    public boolean onNoNetworkException() {
                        return false;
                    }

                    @Override
                    public boolean onFailed(JSONObject errorData) {
                        return false;
                    }

                    @Override
                    public void onSucceed(JSONObject objdata) {
                            // Removes the note itself, not an index taken earlier.
                            // notifyDataSetChanged then rebinds the rows, so later rows get
                            // their new positions.
                            data.remove(note);
                            notifyDataSetChanged();
                    }

                    @Override
                    public boolean onCanceled() {//取消加载
                        return false;
                    }

                    @Override
                    public void onDrawble(Bitmap bd) {
                    }
                });
        mElearningRequest.execute();
    }

    /**
     * 停止播放
     */
    public void stopPlayer() {
        // After stopping each player the list is emptied, so the next getView for any row makes a
        // fresh Player for that row view.
        for (Player player : playerList) {
            if (player != null) {
                player.stop();
            }
        }
        playerList.clear();
    }

    /**
     * 暂停播放
     */
    public void pausePlayer() {
        // Pauses each player but keeps the list, so rows keep the same Player on their next bind.
        for (Player player : playerList) {
            if (player != null) {
                player.pause();
            }
        }
    }
    /**
     * 将毫秒数转换成 HH:mm:ss 格式的时间
     *
     * @param time 毫秒
     * @return 标准时间
     */
    public String getStandardTime(int time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Formats in GMT+0 so the device's offset is not added to the count.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // The count is read as time since midnight, so values of a day or more wrap: 90000000 (25
        // hours) gives 01:00:00.
        Date date = new Date(time);
        sdf.format(date);
        return sdf.format(date);
    }

    /**
     * Caches a row's child views, found once when it is inflated, together with the Player bound
     * to that row view.
     */
    static class ViewHolder {
        RelativeLayout rl_content, rl_title, rl_media_button;
        TextView tv_save, tv_delete, tv_name, tv_createtime, tv_timepoint, tv_recordtime, tv_createtime2, tv_delete2;
        LinearLayout ll_main, ll_media;
        EditText et_content;
        ImageButton ib_play;
        SeekBar pb_bar;
        ImageView iv_show;
        Player player;
    }
}
