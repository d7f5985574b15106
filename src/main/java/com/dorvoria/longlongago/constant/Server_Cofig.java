/*
 * Builds the server URLs the app talks to, plus the query string of device and user details that
 * is added to data requests. The base addresses are fixed strings, except the root path, which is
 * built from the static Server_ips that callers must assign first. geturlStr joins the data base
 * path, an interface name and getSystemMessage. That method gathers the logged-in user's token, a
 * stored or newly saved UUID, the app version, network type, OS version, line number and
 * getResolution's screen size into one ampersand-separated string.
 */
package com.dorvoria.longlongago.constant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.SystemUUIDService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.StringUtils;

import java.lang.reflect.Method;

/**
 * 服务器路径地址
 *
 */
public class Server_Cofig {

	/**
	 * Holds the host, with an optional port, used by SERVER_PATH. It has no default, so it must be
	 * set before SERVER_PATH is called, or string concatenation puts the text null into the URL.
	 */
	public static String Server_ips;

	public static final String Server_port = "8080";

	public static final String OS = "android";

	public static final String fileName = "miface";

	public static final String TAG = "Server_Cofig";

	/**
	 * 频道
	 */
	public static final String channel = "1";

	/**
	 * 根路径
	 *
	 * @param context
	 * @return
	 */
	public static String SERVER_PATH(Context context) {
		// Joins the scheme, Server_ips and fileName with slashes and ends on a slash, so callers
		// can append relative paths straight away.
		return "http://" + Server_ips + "/" + fileName + "/";
	}

	/**
	 * 文件路径
	 *
	 * @param context
	 * @return
	 */
	public static String SERVERFILE_PATH(Context context) {
		return "http://resource.storyapp.example/app-imgs/sources/";
	}
	/**
	 * 服务器数据路径
	 * @param context
	 * @return
	 */
	public static String SERVERDATA_PATH(Context context){
		return "http://api.storyapp.example/api?func=";
	}

	/**
	 * 根路径
	 *
	 * @param context
	 * @param ips
	 * @return
	 */
	public static String SERVER_PATHM(Context context, String ips) {
		// Has the same shape as SERVER_PATH but takes the host as an argument, so it does not
		// depend on Server_ips having been set.
		return "http://" + ips + "/" + fileName + "/";
	}

	/**
	 * 数据路径
	 *
	 * @param context
	 * @param mactivity
	 * @param interfaceName 接口名
	 * @return
	 */
	public static String geturlStr(Context context, Activity mactivity,
								   String interfaceName) {
		// The data base path ends with an open query parameter, so interfaceName becomes its value
		// and the getSystemMessage fields follow after an ampersand. When getSystemMessage returns
		// an empty string, the URL ends with a bare ampersand.
		return SERVERDATA_PATH(context) + interfaceName + "&"
				+ getSystemMessage(context, mactivity);
	}

	public static String systemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Needs a live Activity for its window manager. Returns an empty string when the package
	 * lookup throws NameNotFoundException, which is reported through CrashTyCatch; any other
	 * exception is not caught and reaches the caller.
	 */
	public static String getSystemMessage(Context context, Activity mactivity) {
		String str = "";
		try {
			UserService userService = new UserService(context);
			SystemUUIDService systemUUIDService = new SystemUUIDService(context);
			User user = userService.getLoginUser();
			String uuid = systemUUIDService.getSystemUUID();
			// An empty or null UUID from the service is replaced by whatever save returns.
			if ("".equals(uuid) || uuid == null) {
				uuid = systemUUIDService.save();
			}
			PackageManager pm = context.getApplicationContext()
					.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(),
					0);
			String version = packInfo.versionName;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String NativePhoneNumber = tm.getLine1Number(); // 手机号码，有的可得，有的不可得
			String currentapiVersion = android.os.Build.VERSION.RELEASE;

			String connectiontype = StringUtils.getCurrentNetType(context);

			DisplayMetrics dm = new DisplayMetrics();
			Display display = mactivity.getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			// This width x height string is only logged below. The resolution field sent in the
			// query comes from getResolution instead, which writes the longer side first and uses
			// an asterisk.
			String strResolution = dm.widthPixels + "x" + dm.heightPixels;

			str = "token=" + user.token + "&uuid=" + uuid + "&version=" + version + "&os=" + OS + "&channel=" + channel
					+ "&net=" + connectiontype + "&osversion=" + currentapiVersion + "&mobile=" + NativePhoneNumber +
					"&resolution=" + getResolution(context);
			Log.e("CODE", strResolution);
		} catch (PackageManager.NameNotFoundException e) {
            CrashTyCatch.sendCrashToWeb(context, e);
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取分辨率
	 *
	 * @param context
	 * @return
	 */
	public static String getResolution(Context context) {
		String resolution = "";
		// Reads the display through the Context's WindowManager rather than an Activity, so only a
		// Context is needed here.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			// The longer side is always written first, so portrait 1080 by 1920 and landscape 1920
			// by 1080 both give 1920*1080; a square screen takes this first branch.
			if (displayMetrics.widthPixels >= displayMetrics.heightPixels) {
				resolution = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
			} else {
				resolution = displayMetrics.heightPixels + "*" + displayMetrics.widthPixels;
			}
		} catch (Exception e) {
            CrashTyCatch.sendCrashToWeb(context, e);
			e.printStackTrace();
		}
		return resolution;
	}
}
