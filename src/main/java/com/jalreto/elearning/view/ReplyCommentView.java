/*
 * Shows one comment (author, time, text and avatar) with a box for replying to it. The header is
 * filled once in the constructor from the Comment. addAnswer posts the reply with the comment's id
 * as parent and reports the server status in a toast. No list is reloaded here.
 */
package com.jalreto.elearning.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.model.Comment;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.net.ProtocolCode;
import com.jalreto.elearning.util.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCommentView extends LinearLayout {

	private Context mContext;
	private ImageView userpic;
	private TextView username;
	private TextView time;
	private TextView content;
	private Button backBn;
	private Button saveBn;
	private EditText mEditText;
	private Comment mComment;
	private ElearningRequest mElearningRequest;
	/**
	 * 0 means the host is a VideoPlayActivity and any other value a LivePlayActivity, used by the
	 * back button.
	 */
	private int type;
	/**
	 * Sent as "resourceId" with every reply, next to the comment id as "parentId".
	 */
	private String resourceId;

	public ReplyCommentView(Context context, Comment comment, String resourceId,int type) {
		super(context);
		mContext = context;
		mComment = comment;
		this.type = type;
		this.resourceId = resourceId;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_replycomment, null);
		backBn = (Button) view.findViewById(R.id.back);
		backBn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (ReplyCommentView.this.type == 0) {
					((VideoPlayActivity) mContext).backCommentView();
				}else{
					((LivePlayActivity) mContext).backCommentView();
				}
			}
		});
		saveBn = (Button) view.findViewById(R.id.save);
		saveBn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addAnswer();
			}
		});
		mEditText = (EditText) view.findViewById(R.id.editview);
		// Replies here are capped at 100 characters.
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		username = (TextView) view.findViewById(R.id.username);
		userpic = (ImageView) view.findViewById(R.id.userpic);
		time = (TextView) view.findViewById(R.id.time);
		content = (TextView) view.findViewById(R.id.content);
		username.setText(mComment.getName());
		time.setText(mComment.getTime());
		content.setText(mComment.getContent());
		// The avatar URL is the site root joined with the comment's head path.
		ImageLoader.getInstance().displayImage("http://learnsite.example/" + mComment.getHead(), userpic);
		
		this.addView(view);
	}

	/**
	 * Posts the typed text as a reply to mComment; the outcome is shown only as a toast.
	 */
	private void addAnswer() {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		try {
			reParam.put("resourceId", resourceId);
			reParam.put("msg", mEditText.getText().toString());
			reParam.put("parentId", mComment.getId());
			mElearningRequest = new ElearningRequest(mContext,
					"http://learnsite.example//iosCourses/addComment.html" + reParam, param, true,
					new ElearningRequest.Listener() {
						@Override
						public void onSucceed(JSONObject data) {
							try {
								// A reply counts as accepted only when status equals
								// ProtocolCode.INVOKE_SUCCEED; any other value shows the failure
								// toast.
								int status = data.getInt("status");
								if(ProtocolCode.INVOKE_SUCCEED==status){
									Toast.makeText(mContext, "回复留言提交成功", Toast.LENGTH_SHORT).show();
									// The text is cleared only on success, so a rejected reply
									// stays in the box for another try.
									mEditText.setText("");
								}else{
									Toast.makeText(mContext, "回复留言提交失败", Toast.LENGTH_SHORT).show();
								}								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public boolean onCanceled() {
							return false;
						}

						@Override
						public void onDrawble(Bitmap bd) {

						}

						@Override
						public boolean onFailed(JSONObject errorData) {
							// A failed request shows nothing from here and leaves the text in
							// place.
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
					});
			mElearningRequest.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
