/*
 * Stand-in for the ShareSDK sharing service (no package registry serves it).
 * It reaches no network: see Platform.share.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** set by initSDK; Platform.share fails before it */
	static volatile boolean initialized;

	public static void initSDK(Context context) {
		initialized = true;
	}

	/** a Platform for that name (never null) */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
