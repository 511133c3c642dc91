/*
 * Drives the endless banner strip on the live page. Each position is wrapped onto the banner list,
 * which picks the bitmap to show. A tap opens the live broadcast whose id matches the file name at
 * the end of that banner's link. The bitmaps array is indexed by the same wrapped position, so it
 * must hold one image per banner in the same order. The context must be an Activity, because the
 * tap casts it to one to add the fragment.
 */
package com.jalreto.elearning.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.fragment.LiveBroadCastFragment;
import com.jalreto.elearning.model.Banner;
import com.jalreto.elearning.model.BroadCast;
import com.jalreto.elearning.util.Tank;

import java.util.List;

/**
 * Banner pager for the live page. With more than one banner the count is Integer.MAX_VALUE so the
 * strip can scroll endlessly; with exactly one it is a single, non-looping item; with none it is
 * empty.
 */
public class LivePageBannerAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Banner> lists;
	private List<BroadCast> liveList;
	/**
	 * Decoded banner images, indexed in step with lists.
	 */
	private Bitmap[] bitmaps;
	
	public LivePageBannerAdapter(Context context, List<Banner> list,List<BroadCast> liveList,Bitmap[] bitmaps){
		this.mContext = context;
		this.lists = list;
		this.liveList=liveList;
		this.bitmaps=bitmaps;
	}
	
	@Override
	public int getCount() {
		// 多于一张时无限循环轮播；没有广告时为0，getView不会取模
		return lists.size()>1?Integer.MAX_VALUE:lists.size();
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
		System.out.println("liveList的大小事："+liveList.size());
		final ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adbanner_image_item, parent, false);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Wraps the endless position back onto the banner list; with three banners, position 7
		// gives 7 % 3 = 1, the second banner.
		final int pos=position%lists.size();
		
		viewHolder.iv.setImageBitmap(bitmaps[pos]);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用广告链接的文件名（直播id.html）找到对应的直播
				String url=lists.get(pos).getUrl().replaceAll("\\\\", "/");
				String[] parts=url.split("/");
				String url2="";
			// A link with no slash leaves url2 empty, so no broadcast can match it.
			if(parts.length>1){
				url2=parts[parts.length-1];
			}
			        Tank.Debug("url="+url2);
				// Falls back to the first broadcast when no id matches, and the loop never stops
				// early, so the last match wins; a link ending in "12.html" matches the broadcast
				// with id 12, ignoring case.
				int liveIndex=0;
				for(int i=0;i<liveList.size();i++){
					String url1=liveList.get(i).getId()+".html";
					System.out.println("url1 "+url1);
					System.out.println("url2 "+url2);
					if(url1.equalsIgnoreCase(url2)){
						System.out.println("执行赋值操作："+i);
						liveIndex=i;
					}
					
				}
				// The fragment is added rather than replaced and goes on the back stack, so Back
				// returns to the banner page; it also gets the banner's picture.
				System.out.println("p------->"+liveIndex);
				((Activity)mContext).getFragmentManager().beginTransaction().add(R.id.fragmentlayout, new LiveBroadCastFragment(mContext, liveList.get(liveIndex),lists.get(pos).getPic())).addToBackStack(null).commit();
			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView iv;
	}
}
