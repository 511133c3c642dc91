/*
 * Binds a list of Answer objects to rows showing the poster's picture, name, creation time and
 * message, with one layout and no click handling in the row. Each row is inflated once and its
 * views are cached in a holder kept in the row's tag.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.model.Answer;
import com.jalreto.elearning.model.ReAnswer;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表适配器
 * 
 */
public class CommentListViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null; getCount then reports zero rows.
	 */
	private List<Answer> lists;
	private int type = 0;
	private LayoutInflater mInflater;
	private int flag;

	public CommentListViewAdapter(Context context, List<Answer> list, int type, int flag) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		lists = list;
		this.type = type;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null && position > 0 ? position : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHoler;
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the parent's layout
			// params.
			convertView = mInflater.inflate(
					R.layout.view_mycomment_list_item, parent, false);
			viewHoler = new ViewHolder();
			viewHoler.userpic = (ImageView) convertView
					.findViewById(R.id.comment_userpic);
			viewHoler.username = (TextView) convertView
					.findViewById(R.id.comment_username);
			viewHoler.time = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHoler.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHolder) convertView.getTag();
		}
		final Answer answer = lists.get(position);
		// The picture URL is the server base with the answer's user picture path appended.
		ImageLoader.getInstance().displayImage(
				"http://learn.example//" + answer.getUserPic(),
				viewHoler.userpic);
		viewHoler.username.setText(answer.getUserName());
		// This row shows the creation time, not the answer time that AnswerListAdapter shows.
		viewHoler.time.setText(answer.getCreateTime());
		viewHoler.content.setText(answer.getMsg());
		return convertView;
	}

	static class ViewHolder {
		ImageView userpic;
		TextView username;
		TextView time;
		TextView content;
	}

	private void requestReAnswer(final LinearLayout lay, Answer ans) {
		JSONObject data = new JSONObject();
		RequestParam param = new RequestParam();
		param.put("answerId", ans.getId());
		param.put("pageNum", 1);
		ElearningRequest mElearningRequest = new ElearningRequest(
				mContext, "http://learn.example//iosCourses/reanswerlist.html"+param,
				data, false, new ElearningRequest.Listener() {

					@Override
					public void onSucceed(JSONObject data) {
						try {
							JSONArray array = data.getJSONArray("data");
							List<ReAnswer> reAnswers = JSON.parseArray(array.toString(), ReAnswer.class);
							if (reAnswers != null && !reAnswers.isEmpty()) {
								lay.setOrientation(LinearLayout.VERTICAL);
								for (int i = 0; i < reAnswers.size(); i++) {
									TextView tv = new TextView(mContext);
									tv.setTextSize(10);
									tv.setTextColor(Color.WHITE);
									tv.setText(reAnswers.get(i).getUserName() + ":"
											+ reAnswers.get(i).getMsg());
									lay.addView(tv);
								}
							}
						} catch (JSONException e) {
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
						return false;
					}

					@Override
					public boolean onCanceled() {
						return false;
					}
				});
		mElearningRequest.execute();

	}
}
