/*
 * Lets HTML5 video in the page go full screen. initFullView must be given the two frames before
 * any video asks for full screen. The chrome client it installs moves the page's custom view into
 * the container frame and hides the content frame, and reverses this when the page leaves full
 * screen. mCustomView records whether a full-screen view is showing. initSetting turns on
 * JavaScript, DOM storage and wide-viewport layout.
 */
package com.jalreto.elearning.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 支持HTML5视频全屏的WebView：全屏时把视频放进customViewContainer，隐藏content
 */
public class Html5VideoWebView extends WebView {

	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	public Html5VideoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initFullView(FrameLayout content, FrameLayout customViewContainer) {
		mContentView = content;
		mCustomViewContainer = customViewContainer;
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second full-screen request while one is already showing is refused at once
				// through its own callback.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				mCustomView = view;
				mCustomViewCallback = callback;
				mCustomViewContainer.addView(view);
				mContentView.setVisibility(View.GONE);
				mCustomViewContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onHideCustomView() {
				if (mCustomView == null) {
					return;
				}
				mCustomViewContainer.removeView(mCustomView);
				mCustomViewContainer.setVisibility(View.GONE);
				mContentView.setVisibility(View.VISIBLE);
				mCustomView = null;
				// The WebView is told the custom view is gone only after the layout is restored
				// and the state cleared.
				mCustomViewCallback.onCustomViewHidden();
			}
		});
	}

	public void initSetting() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
