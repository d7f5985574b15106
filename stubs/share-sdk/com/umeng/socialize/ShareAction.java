/*
 * Stand-in for the social share SDK, which is not served here. Only the members the app calls.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a share. share() contacts nothing: it records what would be shared in {@link #shared},
 * which a test can read, and reports onStart and onResult to the listener.
 */
public class ShareAction {

	/** One share that would have been sent. */
	public static class Shared {
		public final SHARE_MEDIA platform;
		public final String url;
		public final String title;
		public final String text;

		Shared(SHARE_MEDIA platform, String url, String title, String text) {
			this.platform = platform;
			this.url = url;
			this.title = title;
			this.text = text;
		}

		@Override
		public String toString() {
			return platform + " " + url + " \"" + title + "\" \"" + text + "\"";
		}
	}

	/** Every share made in this process, oldest first. */
	public static final List<Shared> shared = Collections.synchronizedList(new ArrayList<Shared>());

	private Activity activity;
	private String text;
	private UMWeb web;
	private SHARE_MEDIA platform;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void share() {
		if (listener != null) {
			listener.onStart(platform);
		}
		shared.add(new Shared(platform, web == null ? null : web.getUrl(), web == null ? null : web.getTitle(), text));
		if (listener != null) {
			listener.onResult(platform);
		}
	}
}
