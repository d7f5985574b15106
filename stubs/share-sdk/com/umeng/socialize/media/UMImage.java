/*
 * Stand-in for the social share SDK, which is not served here. Only the members the app calls.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image given by URL.
 */
public class UMImage {

	private String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
