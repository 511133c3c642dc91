/*
 * Stand-in for the ShareSDK sharing service (no package registry serves it).
 * share() sends nothing anywhere: it keeps the params in Platform.shared, where a caller can
 * read them back, and reports the result to the listener on the calling thread.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Platform {

	/** action code passed to the listener for a share */
	public static final int ACTION_SHARE = 9;

	/** every ShareParams shared so far, in order */
	public static final List<ShareParams> shared = Collections.synchronizedList(new ArrayList<ShareParams>());

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		params.platform = name;
		shared.add(params);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {

		private String text;
		private String title;
		private String comment;
		private String titleUrl;
		/** name of the Platform it was shared to */
		private String platform;

		public ShareParams() {
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getPlatform() {
			return platform;
		}
	}
}
