/*
 * Stores two kinds of values in one private SharedPreferences file: a comma-joined list of class
 * names that have already shown a guide, and string parameters saved and read through parallel key
 * arrays. The file name and the guide key are mutable statics read on every call, so changing them
 * redirects all later reads and writes.
 */
package com.dorvoria.longlongago.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页标记和少量参数，存在 SharedPreferences 里。调用方先指定 SHAREDPREFERENCES_NAME（文件名）和
 * KEY_GUIDE_ACTIVITY（存已引导页面类名的 key）。
 */
public class MyPreferences {

	/** preferences 的名称。 */
	public static String SHAREDPREFERENCES_NAME = "my_pref";
	/** 已引导过的页面类名（逗号分隔）存放的 key。 */
	public static String KEY_GUIDE_ACTIVITY = "guide_activity";

	/**
	 * 该页面是否已经引导过。
	 */
	public static boolean activityIsGuided(Context context, String className) {
		// An empty store splits into a single empty string, which matches only an empty className.
		String[] classNames = getPreferences(context).getString(KEY_GUIDE_ACTIVITY, "").split(",");
		for (String string : classNames) {
			if (className.equals(string)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 记下该页面已经引导过。
	 */
	public static void setIsGuided(Context context, String className) {
		// A name that is already recorded is not appended again, so this method adds no
		// duplicates.
		if (activityIsGuided(context, className)) {
			return;
		}
		SharedPreferences preferences = getPreferences(context);
		String guided = preferences.getString(KEY_GUIDE_ACTIVITY, "");
		// The first name is stored on its own and later ones are appended after a comma, so "A"
		// then "A,B"; commit writes synchronously.
		preferences.edit().putString(KEY_GUIDE_ACTIVITY,
				"".equals(guided) ? className : guided + "," + className).commit();
	}

	/**
	 * 取出已存的参数：按 keys 的顺序，没存过的 key 为 ""。
	 */
	public static List<String> getParams(Context context, String[] keys) {
		SharedPreferences preferences = getPreferences(context);
		List<String> params = new ArrayList<String>();
		for (String key : keys) {
			params.add(preferences.getString(key, ""));
		}
		return params;
	}

	/**
	 * 存参数：keys[i] 对应 values[i]。
	 */
	public static void setParams(Context context, String[] keys, String[] values) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// The loop walks keys only, so values must be at least as long; all puts are saved by one
		// commit.
		for (int i = 0; i < keys.length; i++) {
			editor.putString(keys[i], values[i]);
		}
		editor.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
