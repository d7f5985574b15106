/*
 * Part of the stand-in for the app's own backend, which cannot be had here (see Backend).
 */
package com.dorvoria.longlongago.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's system functions: resource images and types (what a test put into the store, each
 * with the version it was put in at), crash logs, and the app version. Functions: getImg,
 * getImgType, addSystemCrashCapture, getAppVersion.
 */
class SystemFunctions {

	private static final String[] IMG_KEYS = { "img_name", "resources_type", "resources_name", "group_f_type",
			"group_f_name", "group_s_type", "group_s_name", "type_id", "low_img_name", "small_img_name", "img_sort",
			"img_status" };
	private static final String[] COVER_KEYS = { "title_font", "title_color", "author_font", "author_color" };
	private static final String[] TYPE_KEYS = { "type_status", "resources_type", "resources_name", "group_f_type",
			"group_f_name", "group_s_type", "group_s_name", "group_t_type", "group_t_name", "type_img", "type_price",
			"limit_fraction" };

	private final Backend backend;
	private final Map<String, Map<String, Object>> images = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> types = new LinkedHashMap<String, Map<String, Object>>();
	private long imageVersion;
	private long typeVersion;
	final List<Map<String, Object>> crashes = new ArrayList<Map<String, Object>>();
	private String appVersion;
	private String appUrl;

	SystemFunctions(Backend backend) {
		this.backend = backend;
	}

	String putImage(Map<String, String> fields) {
		String name = fields.get("img_name");
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("img_name is needed");
		}
		Map<String, Object> img = new LinkedHashMap<String, Object>();
		for (String k : IMG_KEYS) {
			img.put(k, orEmpty(fields.get(k)));
		}
		if ("cover".equals(img.get("resources_type"))) {
			for (String k : COVER_KEYS) {
				img.put(k, orEmpty(fields.get(k)));
			}
		}
		img.put("version", ++imageVersion);
		images.remove(name);
		images.put(name, img);
		return name;
	}

	String putType(Map<String, String> fields) {
		String id = fields.get("id");
		if (id == null || id.length() == 0) {
			id = backend.newId();
		}
		Map<String, Object> type = new LinkedHashMap<String, Object>();
		type.put("id", id);
		for (String k : TYPE_KEYS) {
			type.put(k, orEmpty(fields.get(k)));
		}
		if ("".equals(type.get("type_status"))) {
			type.put("type_status", "0");
		}
		type.put("group_f_order", order(fields.get("group_f_order")));
		type.put("group_s_order", order(fields.get("group_s_order")));
		type.put("version", ++typeVersion);
		types.remove(id);
		types.put(id, type);
		return id;
	}

	String setAppVersion(String version, byte[] apk) {
		appVersion = version;
		appUrl = "http://" + Backend.RESOURCE_HOST + "/apk/longlongago-" + version + ".apk";
		if (apk != null) {
			backend.putFile(appUrl, apk);
		}
		return appUrl;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private static Object order(String s) {
		return s == null || s.length() == 0 ? null : Long.valueOf(s);
	}

	/** A version parameter as a number; an absent one is 0. */
	private static long version(Backend.Call c, String key) {
		String v = c.str(key);
		if (v == null || v.trim().length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			throw new Backend.Refusal(0, key + " 不是数字");
		}
	}

	private static List<Object> newer(Map<String, Map<String, Object>> store, long since) {
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> m : store.values()) {
			if ((Long) m.get("version") > since) {
				data.add(m);
			}
		}
		return data;
	}

	void register() {
		backend.fn("getImg", false, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				return Backend.ok(newer(images, version(c, "image_version")));
			}
		});
		backend.fn("getImgType", false, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				return Backend.ok(newer(types, version(c, "type_version")));
			}
		});
		backend.fn("addSystemCrashCapture", false, new Backend.Fn() {
			@SuppressWarnings("unchecked")
			@Override
			public Backend.Reply call(Backend.Call c) {
				List<Object> list = c.list("crashes", 0);
				for (Object o : list) {
					if (!(o instanceof Map)) {
						throw new Backend.Refusal(0, "崩溃日志格式不对");
					}
				}
				for (Object o : list) {
					crashes.add((Map<String, Object>) o);
				}
				return Backend.ok("已收到 " + list.size() + " 条日志", null);
			}
		});
		backend.fn("getAppVersion", false, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String v = c.need("version", 0);
				long have;
				try {
					have = Long.parseLong(v);
				} catch (NumberFormatException e) {
					throw new Backend.Refusal(0, "version 不是数字");
				}
				if (appVersion == null || Long.parseLong(appVersion) <= have) {
					throw new Backend.Refusal(0, "已是最新版本");
				}
				return Backend.ok("发现新版本", Json.obj("version", appVersion, "download_url", appUrl));
			}
		});
	}
}
