/*
 * Binds the comments on one resource to rows and, for each bound row, fetches the comment's
 * replies and writes them into that row. Each reply request sends resourceId together with the
 * comment id. type picks which playing activity handles the reply button, so the context must be
 * that activity.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.model.Comment;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.Tank;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表适配器
 */
public class CommentListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment> lists;
	private LayoutInflater mInflater;
	/**
	 * Sent as resourceId with every reply request.
	 */
	private String resourceId;
	/**
	 * 0 sends reply taps to VideoPlayActivity; any other value sends them to LivePlayActivity.
	 */
	private int type=0;
	
	
	public CommentListAdapter(Context context, List<Comment> list,String id,int type) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lists=list;
		resourceId=id;
		this.type=type;
	}
	@Override
	public int getCount() {
		// The list must not be null; this adapter has no null check.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the parent's layout
			// params.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_comment_list_item, parent, false);
			holder = new ViewHolder();
			holder.userpic = (ImageView) convertView.findViewById(R.id.userpic);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.reply = (Button) convertView.findViewById(R.id.reply);
			holder.layout=(TextView) convertView.findViewById(R.id.reanswer);
			convertView.setTag(holder);
			Tank.Debug("POSITION="+position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row's fields are filled before the reply request starts, and the request runs again
		// on every bind.
		final Comment comment=lists.get(position);
		Tank.Debug("加载"+position+"行");
		ImageLoader.getInstance().displayImage(
				"http://learn.example/" + comment.getHead(),
				holder.userpic);
		holder.username.setText(comment.getName());
		holder.time.setText(comment.getTime());
		holder.content.setText(comment.getContent());
		// The listener captures this row's comment, so a recycled button replies to the comment
		// now shown.
		holder.reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type==0){
				((VideoPlayActivity) mContext).openReplyCommentView(comment);
				}else{
					((LivePlayActivity) mContext).openReplyCommentView(comment);
				}
			}
		});
		// 加载回复
		requesrReAnswer(holder.layout,comment);
		return convertView;
	}

	/**
	 * Requests the first page of replies whose parentId is this comment and writes them into tv as
	 * "name:content" lines. A request is sent every time a row is bound, including while
	 * scrolling. tv's tag holds the id of the comment the row shows now: a row that now shows
	 * another comment drops the replies left from the earlier one, and a late answer for it is
	 * ignored.
	 */
	private void requesrReAnswer(final TextView tv,final Comment ans) {
		// On a fresh row the tag is null, so the text is always cleared. If a row showing comment
		// A is rebound to B, the text is cleared and the tag becomes B, and A's late answer then
		// fails the check in onSucceed. Rebinding the same comment keeps its old replies visible
		// until the new answer arrives.
		if (!ans.getId().equals(tv.getTag())) {
			tv.setText("");
			tv.setTag(ans.getId());
		}
		JSONObject data = new JSONObject();
		RequestParam param = new RequestParam();
		param.put("resourceId", resourceId);
		param.put("parentId", ans.getId());
		// Only the first page of replies is fetched.
		param.put("pageNum", 1);
		ElearningRequest mElearningRequest = new ElearningRequest(
				mContext, "http://learn.example//iosCourses/listComment.html"+param,
				data, false, new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						if (!ans.getId().equals(tv.getTag())) {
							return;
						}
						try {
							JSONArray array = data.getJSONArray("data");
							List<Comment> replies = JSON.parseArray(array.toString(), Comment.class);
								StringBuilder sb=new StringBuilder();
								// The loop walks backwards, so the array [r1, r2, r3] shows lines
								// r3, r2, r1; each line ends with a newline, including the last
								// one.
								for (int i = replies.size()-1; i>=0; i--) {
									Comment cm=replies.get(i);
									sb.append(cm.getName()+":"+cm.getContent());
									sb.append("\n");
								}
								// The text is replaced as a whole, so an empty array clears
								// replies that were removed since the last answer.
								tv.setText(sb.toString());
						} catch (JSONException e) {
							// If the "data" array is missing, the text stays as it was: either
							// cleared or the replies from an earlier answer.
							e.printStackTrace();
						}
					}

					@Override
					public void onDrawble(Bitmap bd) {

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
						// A failed request leaves the text as it was.
						return false;
					}

					@Override
					public boolean onCanceled() {
						return false;
					}
				});
		mElearningRequest.execute();
		
	}

	static class ViewHolder {
		ImageView userpic;
		TextView username;
		TextView time;
		TextView content;
		Button reply;
		TextView layout;
	}

}
