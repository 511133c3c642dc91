/*
 * Stand-in for the ShareSDK sharing service (no package registry serves it).
 * It reaches no network: see Platform.share.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** nothing to set up: the stand-in keeps its shares in memory */
	public static void initSDK(Context context) {
	}

	/** a Platform for that name (never null) */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
