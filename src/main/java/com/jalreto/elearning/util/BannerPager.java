/*
 * Shows a list of image addresses as pages that loop and turn on a timer. setUrls copies the list,
 * tells the inner adapter and jumps to a page in the middle of a long virtual range, so the user
 * can swipe in both directions. The adapter maps each page to an image by taking the position
 * modulo the image count. startScroll schedules scrollTask, which moves one page forward when
 * there are two or more images and then reschedules itself. stopScroll and detaching from the
 * window remove it.
 */
package com.jalreto.elearning.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图ViewPager。页面位置可以超过图片数，图片下标为 position % 图片数
 */
public class BannerPager extends ViewPager {

	/** 自动翻页间隔 */
	private static final long SCROLL_DELAY = 4000;
	/** 页面数为图片数的这么多倍（页面位置乘以宽度不能超出int） */
	private static final int LOOPS = 1000;

	private List<String> urls = new ArrayList<String>();
	private ImageClickListener clickListener;
	private Handler handler = new Handler();

	/**
	 * Reposts itself even with one image or none, so the timer keeps running until it is removed;
	 * it only skips the page move.
	 */
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (urls.size() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			handler.postDelayed(this, SCROLL_DELAY);
		}
	};

	public BannerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new BannerAdapter());
	}

	public void setUrls(List<String> urls) {
		this.urls = new ArrayList<String>(urls);
		// Runs before setCurrentItem so the target page falls inside the new count. Because
		// getItemPosition returns POSITION_NONE, pages already built are recreated with the new
		// addresses.
		getAdapter().notifyDataSetChanged();
		int count = this.urls.size();
		if (count > 1) {
			// 从中间开始，两个方向都能滑动
			setCurrentItem(count * (LOOPS / 2), false);
		} else {
			setCurrentItem(0, false);
		}
	}

	public void setClickListener(ImageClickListener listener) {
		clickListener = listener;
	}

	public void startScroll() {
		// Removing first keeps repeated calls from stacking several timers on the handler.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, SCROLL_DELAY);
	}

	public void stopScroll() {
		handler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With 3 images getCount is 3000 and setUrls starts at 3 * 500 = 1500. A single image
			// gives one page, which never advances.
			return urls.size() > 1 ? urls.size() * LOOPS : urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 图片地址换了以后重建页面
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page 1501 with 3 images shows image 2, because 1501 % 3 = 2.
			final int index = position % urls.size();
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(urls.get(index), imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// The listener gets the image index, not the virtual page position.
						clickListener.OnImageClick(index);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface ImageClickListener {
		void OnImageClick(int index);
	}
}
