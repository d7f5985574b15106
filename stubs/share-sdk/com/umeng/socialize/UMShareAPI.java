/*
 * Stand-in for the social share SDK, which is not served here. Only the members the app calls.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the SDK. With no platform apps to return from, it has nothing to do.
 */
public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
