package com.jalreto.elearning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.fragment.NewsFragment;
import com.jalreto.elearning.model.Banner;
import com.jalreto.elearning.util.Tank;

import java.util.List;

/**
 * @Title: FirstPageBannerAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 第一页广告图获取
 */
public class FirstPageBannerAdapter extends BaseAdapter{

	private Context mContext;
	private List<Banner> lists;					//资讯集合
	private Bitmap[] bitmaps;


	//构造方法
	public FirstPageBannerAdapter(Context context, List<Banner> list, Bitmap[] bitmaps) {
		mContext = context;
		lists = list;
		this.bitmaps = bitmaps;
	}



	@Override
	public int getCount() {
		// With several banners the count is Integer.MAX_VALUE, so the banner can scroll almost
		// without end. getView maps each position back to a banner, e.g. position 7 with 3 banners
		// gives 7 % 3 = 1, the second banner. One banner gives a count of 1 and no looping, and an
		// empty list a count of 0, so getView is never asked for a banner that is not there.
		return lists.size() > 1 ? Integer.MAX_VALUE : lists.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		//全局位置对广告数取模，实现循环轮播
		final int pos = position % lists.size();
		Tank.Debug("count=" + parent.getChildCount());
		Tank.Debug("position=" + position);
		Tank.Debug("pos=" + pos);
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adbanner_image_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.imgView);
		// bitmaps is indexed by the same pos, so it needs at least lists.size() entries, in the
		// same order as lists.
		iv.setImageBitmap(bitmaps[pos]);
		// Rebinding on every call makes a click open the banner now shown. mContext must be a
		// MainActivity.
		convertView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String url = lists.get(pos).getUrl();
				String id = lists.get(pos).getId();
				((MainActivity) mContext).getFragmentManager().beginTransaction()
				.add(R.id.fragmentlayout, new NewsFragment(mContext, id, url))
				.addToBackStack(null).commit();
			}
		});
		return convertView;
	}


}
