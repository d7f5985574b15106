/*
 * Stand-in for the social share SDK, which is not served here. Only the members the app calls.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A platform as shown on a share board.
 */
public class SnsPlatform {
	public SHARE_MEDIA mPlatform;
}
