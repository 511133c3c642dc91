/*
 * Stand-in for the ShareSDK sharing service (no package registry serves it).
 */
package cn.sharesdk.renren;

public class Renren {

	public static final String NAME = "Renren";
}
