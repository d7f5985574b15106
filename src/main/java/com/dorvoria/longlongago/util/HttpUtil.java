package com.dorvoria.longlongago.util;

import android.app.Activity;
import android.util.Log;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP through java.net.HttpURLConnection (it honours the http.proxyHost/http.proxyPort
 * setting): the form POST of the API functions, file downloads with progress and file uploads
 * (HTTP PUT of the file's bytes).
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;

	/**
	 * Progress of the running download in percent (0-100), read by the start-up progress dialog.
	 */
	public static int process = 0;
	/**
	 * Set to false to stop the running download; every download sets it back to true when it
	 * starts.
	 */
	public static boolean isContinue = true;

	/**
	 * Posts the pairs as a form (UTF-8) and returns the reply body, or null when the server cannot
	 * be reached or does not answer 200.
	 */
	public static String post(String urlStr, List<BasicNameValuePair> pairs) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (pairs != null) {
				for (BasicNameValuePair pair : pairs) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "post " + urlStr + ": HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "post " + urlStr + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads url into the file savePath (folders are made), updating process. Returns "true"
	 * when the whole file arrived, "false" when the server answered with an error or the download
	 * was stopped through isContinue, and null when the server could not be reached. A file that
	 * did not arrive whole is deleted.
	 */
	public static String downLoadFile(Activity act, String savePath, String url) {
		isContinue = true;
		process = 0;
		HttpURLConnection conn = null;
		File file = new File(savePath);
		boolean complete = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download " + url + ": HTTP " + conn.getResponseCode());
				return "false";
			}
			long total = conn.getContentLength();
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long read = 0;
			byte[] buf = new byte[8192];
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					if (!isContinue) {
						return "false";
					}
					out.write(buf, 0, n);
					read += n;
					if (total > 0) {
						process = (int) (read * 100 / total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			process = 100;
			complete = true;
			return "true";
		} catch (IOException e) {
			Log.e(TAG, "download " + url + ": " + e);
			return null;
		} finally {
			if (!complete && file.exists()) {
				file.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Uploads the file at filePath by HTTP PUT of its bytes to url. Returns true when the server
	 * answered 2xx, false when it answered otherwise, could not be reached or the file cannot be
	 * read.
	 */
	public static boolean uploadFile(String url, String filePath) {
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(file.length());
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e(TAG, "upload " + url + ": HTTP " + code);
				return false;
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "upload " + url + ": " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
