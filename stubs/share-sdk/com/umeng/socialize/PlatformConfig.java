/*
 * Stand-in for the social share SDK, which is not served here. Only the members the app calls.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the platform keys the app registers; nothing reads them beyond a test.
 */
public class PlatformConfig {

	public static final Map<String, String[]> configs = new HashMap<String, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		configs.put("WEIXIN", new String[] { appId, appSecret });
	}

	public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
		configs.put("SINA", new String[] { appKey, appSecret, redirectUrl });
	}

	public static void setQQZone(String appId, String appKey) {
		configs.put("QQ", new String[] { appId, appKey });
	}
}
