/*
 * Fills the news side list with title and date rows and highlights the news item now shown.
 * stringClick stores that title and redraws. getView then compares each row's title with it, so
 * every row whose title equals the stored one is coloured, and a null stored title highlights
 * nothing.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.News;
import com.jalreto.elearning.util.ProgressWebView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @Title: NewsListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 新闻页右侧新闻列表适配器
 */
public class NewsListAdapter extends BaseAdapter {

	private Context mContext;
	private List<News> lists;
	/**
	 * This stays null until stringClick is called. Matching is done by title text, not by
	 * position.
	 */
	private String currentTitle;		//当前显示的新闻标题

	// 新闻内容由NewsFragment加载到webView中，这里不使用它
	public NewsListAdapter(Context context, List<News> list, ProgressWebView webView) {
		mContext = context;
		lists = list;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null && position >= 0 ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.title);		//新闻标题
			holder.tv_date = (TextView) convertView.findViewById(R.id.date);		//新闻日期
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News news = lists.get(position);
		holder.tv_title.setText(news.getTitle());
		// A new SimpleDateFormat is built for each row. It formats getNewsTime as a four-digit
		// year, a month and a day separated by hyphens.
		holder.tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(news.getNewsTime()));
		// 正在显示的新闻高亮
		if (news.getTitle() != null && news.getTitle().equals(currentTitle)) {
			holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.select));
		} else {
			holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.normal));
		}
		return convertView;
	}

	//标记当前显示的新闻
	public void stringClick(String title) {
		currentTitle = title;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_date;
	}
}
