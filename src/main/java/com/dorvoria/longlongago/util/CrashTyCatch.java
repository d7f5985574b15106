/*
 * Turns a caught exception into one crash-log row with the time, the full stack trace, the device
 * model, the OS release and the app's version name, and stores it through
 * MagicSystemCrashCaptureService.
 */
package com.dorvoria.longlongago.util;

import android.content.Context;
import android.os.Build;

import com.dorvoria.longlongago.entity.MagicSystemCrashCapture;
import com.dorvoria.longlongago.server.MagicSystemCrashCaptureService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 捕获到的异常先存进本地的崩溃日志表（MagicSystemCrashCapture），FirstActivity 启动时再上传到服务器。
 */
public class CrashTyCatch {

	/**
	 * 把异常连同手机型号、系统版本和应用版本存成一条崩溃日志。
	 */
	public static void sendCrashToWeb(Context context, Exception ex) {
		MagicSystemCrashCapture capture = new MagicSystemCrashCapture();
		capture.crashTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		StringWriter writer = new StringWriter();
		// Printing into a StringWriter keeps the whole trace as text, including any "Caused by"
		// sections, rather than just the message.
		ex.printStackTrace(new PrintWriter(writer));
		capture.crashMessage = writer.toString();
		capture.phoneModel = Build.MODEL;
		capture.systemVersion = Build.VERSION.RELEASE;
		try {
			capture.appVersion = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// If the version lookup fails, the log is still stored, with an empty version.
			capture.appVersion = "";
		}
		new MagicSystemCrashCaptureService(context).save(capture);
	}
}
