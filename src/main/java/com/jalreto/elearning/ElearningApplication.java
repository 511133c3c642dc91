/*
 * Sets up shared services when the app starts: an external-storage cache folder, the global
 * ImageLoader that the adapters use to show pictures, and one shared DownManager. getmDownManager
 * and release control that manager's lifetime, so callers should fetch it through the getter
 * instead of keeping a reference across a release.
 */
package com.jalreto.elearning;

import android.app.Application;
import android.os.Environment;

import com.jalreto.elearning.download.DownManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口：初始化图片加载器、缓存目录和下载管理器
 */
public class ElearningApplication extends Application {

	private DownManager mDownManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// 缓存目录（录音、头像临时文件和图片缓存）
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "Elearning/Cache");
		// The result of mkdirs is not checked, so an existing folder is simply reused.
		cacheDir.mkdirs();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
		// DownManager的构造方法创建Handler，必须在主线程中创建
		mDownManager = new DownManager(this);
	}

	public DownManager getmDownManager() {
		// release()之后重新创建
		if (mDownManager == null) {
			mDownManager = new DownManager(this);
		}
		return mDownManager;
	}

	// 退出时释放下载管理器
	public void release() {
		if (mDownManager != null) {
			mDownManager.release();
			// Nulling the field makes the next getmDownManager call build a fresh manager.
			mDownManager = null;
		}
	}
}
