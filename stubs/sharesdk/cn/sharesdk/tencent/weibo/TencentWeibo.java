/*
 * Stand-in for the ShareSDK sharing service (no package registry serves it).
 */
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";
}
