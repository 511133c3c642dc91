/*
 * GridView that measures itself tall enough to hold every row, for use inside a scrolling parent.
 */
package com.jalreto.elearning.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，高度撑开显示全部内容，用于放在可滚动的页面里
 */
public class NotSlideGrideView extends GridView {

	public NotSlideGrideView(Context context) {
		super(context);
	}

	public NotSlideGrideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge height lets GridView measure all of its rows. The value is shifted
		// right by two because the top two bits of a measure spec hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
