/*
 * Static helpers shared across screens: a phone-number check, the network state as strings, two
 * independent progress dialogs kept in static fields, window sizing relative to the display, and
 * conversion between colour tags and colour values. The two dialogs have separate fields, so
 * starting one never closes the other, and each stop clears its field so the next start builds a
 * new dialog. Every colour helper goes through one pair of private lookups over two parallel
 * 8-entry arrays, where tag "n" means index n-1.
 */
package com.dorvoria.longlongago.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.dorvoria.longlongago.activity.DeletePageActivity;
import com.dorvoria.longlongago.activity.FirstActivity;

import java.util.regex.Pattern;

/**
 * 常用工具：手机号格式、网络状态、进度框、窗口大小和文字颜色标记的换算。
 */
public class StringUtils {

	/** 加载中的进度框（用 ApplicationContext 打开，所以是悬浮窗类型）。 */
	private static ProgressDialog progressDialog;
	/** 下载新版本 APK 的进度框。 */
	private static ProgressDialog startProgressDialogs;

	/** 文字颜色标记 1..8 对应的颜色值（白、黑、蓝、绿、橙、深橙、红、紫）。 */
	private static final String[] TEXT_COLORS = { "#FFFFFF", "#222222", "#1E88E5", "#43A047",
			"#FB8C00", "#E64A19", "#D32F2F", "#8E24AA" };
	/** 文字背景颜色标记 1..8 对应的颜色值（白、黑、绿、焦糖、淡蓝、蓝、蓝绿、紫）。 */
	private static final String[] TEXT_BACK_COLORS = { "#FAFAFA", "#333333", "#C8E6C9", "#D7A86E",
			"#BBDEFB", "#0D47A1", "#B2DFDB", "#E1BEE7" };

	/**
	 * 判断手机号格式：11位，以1开头，第二位是3到9。
	 */
	public static boolean isMobileNO(String mobiles) {
		// The anchors make the whole string match, so "13812345678" passes while "1381234567" (ten
		// digits) or "12812345678" (second digit 2) fails.
		return Pattern.compile("^1[3-9]\\d{9}$").matcher(mobiles).matches();
	}

	/**
	 * 当前是否连着 Wi-Fi："true" 或 "false"。
	 */
	public static String isWifis(Context context) {
		// Returns the strings "true" or "false", not a boolean, so callers compare text.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "true";
		}
		return "false";
	}

	/**
	 * 当前网络类型：wifi、2g、3g、4g、5g，没有网络时是 null，其它是 mobile。
	 */
	public static String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not connected, gives the literal string "null", not a Java
		// null.
		if (info == null || !info.isConnected()) {
			return "null";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// A connection that is neither Wi-Fi nor cellular is reported as "mobile", the same as an
		// unknown cellular subtype.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		// Cellular subtypes are grouped by generation; any subtype not listed falls through to
		// "mobile".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		default:
			return "mobile";
		}
	}

	/**
	 * 打开"加载中"进度框；已经打开时不再打开第二个。调用方多传 ApplicationContext，所以窗口是悬浮窗类型。
	 */
	public static void startProgressDialog(Context context) {
		// A dialog that is already showing is kept, so overlapping loads show only one.
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);
		// A non-Activity context has no window token, so the dialog window gets an overlay type:
		// TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_ALERT before that.
		if (!(context instanceof Activity)) {
			progressDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		progressDialog.show();
	}

	/**
	 * 关闭"加载中"进度框。
	 */
	public static void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 打开下载新版本的进度框（0..100）。"取消"按钮问一下是否停止下载：
	 * DeletePageActivity "stopdownloadApk" 的结果以 FirstActivity.STOP_DOWNLOAD 回到 FirstActivity。
	 */
	public static void startStartProgressDialogs(final FirstActivity act, int progress) {
		// The previous download dialog is dismissed first, so each call replaces it with a new one
		// at the given progress.
		stopStartProgressDialogs();
		startProgressDialogs = new ProgressDialog(act);
		startProgressDialogs.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		startProgressDialogs.setMessage("正在下载新版本...");
		startProgressDialogs.setMax(100);
		startProgressDialogs.setProgress(progress);
		startProgressDialogs.setCancelable(false);
		startProgressDialogs.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				(DialogInterface.OnClickListener) null);
		// The negative button only exists once the dialog is shown, so its real click handler can
		// only be attached after show().
		startProgressDialogs.show();
		// 按"取消"时进度框不关，等确认页的结果。
		startProgressDialogs.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The answer comes back to FirstActivity as an activity result under
						// STOP_DOWNLOAD; nothing here dismisses the dialog.
						Intent intent = new Intent(act, DeletePageActivity.class);
						intent.putExtra("pageName", "stopdownloadApk");
						act.startActivityForResult(intent, FirstActivity.STOP_DOWNLOAD);
					}
				});
	}

	/**
	 * 更新下载进度（百分比）。
	 */
	public static void setStartProgressMessage(int process) {
		// Does nothing when no download dialog is open, so progress updates that arrive after
		// stopStartProgressDialogs are dropped.
		if (startProgressDialogs != null) {
			startProgressDialogs.setProgress(process);
		}
	}

	/**
	 * 关闭下载进度框。
	 */
	public static void stopStartProgressDialogs() {
		if (startProgressDialogs != null) {
			startProgressDialogs.dismiss();
			startProgressDialogs = null;
		}
	}

	/**
	 * 登录类小窗口的大小：高和宽是屏幕的 height、width 倍。
	 */
	public static void updataScreenLogin(Activity act, float height, float width) {
		updataScreen(act, height, width);
	}

	/**
	 * 订单窗口的大小：高和宽是屏幕的 height、width 倍。
	 */
	public static void updataScreenOrder(Activity act, float height, float width) {
		updataScreen(act, height, width);
	}

	/**
	 * Sizes the current window as fractions of the default display: height 0.5 and width 0.8 on a
	 * 1920x1080 display give 960 by 864 pixels, with the int cast truncating. The x and y offsets
	 * are reset to 0.
	 */
	private static void updataScreen(Activity act, float height, float width) {
		WindowManager windowManager = act.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.height = (int) (display.getHeight() * height);
		lp.width = (int) (display.getWidth() * width);
		act.getWindow().setAttributes(lp);
	}

	/**
	 * 文字颜色标记（"1".."8"）换成上传用的颜色值；别的值原样返回。
	 */
	public static String getTextColor(String tag) {
		return tagToColor(TEXT_COLORS, tag);
	}

	/**
	 * 文字背景颜色标记（"1".."8"）换成上传用的颜色值；别的值原样返回。
	 */
	public static String getTextBackColor(String tag) {
		return tagToColor(TEXT_BACK_COLORS, tag);
	}

	/**
	 * 文字颜色值换回标记 "1".."8"；不认识的颜色是 "0"。
	 */
	public static String getTextColorToNum(String color) {
		return colorToTag(TEXT_COLORS, color);
	}

	/**
	 * 文字背景颜色值换回标记 "1".."8"；不认识的颜色是 "0"。
	 */
	public static String getTextBackColorToNum(String color) {
		return colorToTag(TEXT_BACK_COLORS, color);
	}

	/**
	 * Linear search over the tags "1" to "8": tag "3" matches at i=2 and returns the third entry.
	 * Any other value, such as "0", "9" or a colour string, comes back unchanged.
	 */
	private static String tagToColor(String[] colors, String tag) {
		for (int i = 0; i < colors.length; i++) {
			if (String.valueOf(i + 1).equals(tag)) {
				return colors[i];
			}
		}
		return tag;
	}

	/**
	 * The comparison ignores case, so a lower-case hex value finds the same tag; the second entry
	 * gives "2". Unknown colours and null give "0".
	 */
	private static String colorToTag(String[] colors, String color) {
		for (int i = 0; i < colors.length; i++) {
			if (colors[i].equalsIgnoreCase(color)) {
				return String.valueOf(i + 1);
			}
		}
		return "0";
	}
}
