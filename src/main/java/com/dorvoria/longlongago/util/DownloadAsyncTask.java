package com.dorvoria.longlongago.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvoria.longlongago.activity.DeletePageActivity;
import com.dorvoria.longlongago.activity.UserLoginActivity;
import com.dorvoria.longlongago.constant.OSSConfig;
import com.dorvoria.longlongago.constant.Server_Cofig;
import com.dorvoria.longlongago.domain.HandleResult;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every backend request: runs it off the main thread, shows the progress dialog when
 * asked, and turns the reply envelope {"code", "msg", "data"} into a HandleResult.
 * post and download are the requests the interface services share.
 */
public abstract class DownloadAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	private static final String TAG = "DownloadAsyncTask";

	/** Reply of the request (body, upload URL or download result). */
	public String resultGroup;

	protected Activity act;
	protected boolean showDialog;

	public DownloadAsyncTask(Activity act, boolean showDialog) {
		this.act = act;
		this.showDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog) {
			StringUtils.startProgressDialog(act);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (showDialog) {
			StringUtils.stopProgressDialog();
		}
	}

	/**
	 * Form POST of the pairs to url; the reply body, or null when no reply came.
	 */
	public String downloadDB(String url, List<BasicNameValuePair> pairs) {
		return HttpUtil.post(url, pairs);
	}

	/**
	 * Downloads url to the local file savePath: "true", "false" (server error) or null (no
	 * server).
	 */
	public String downloadDB(String savePath, String url) {
		return HttpUtil.downLoadFile(act, savePath, url);
	}

	/**
	 * Uploads the local file uploadFilePath to the storage host under the key objectKey. Returns
	 * the file's URL there, or null when the upload failed.
	 */
	public String uploadOSSFiles(Activity act, String objectKey, String uploadFilePath) {
		String url = OSSConfig.getUrl(objectKey);
		if (HttpUtil.uploadFile(url, uploadFilePath)) {
			return url;
		}
		return null;
	}

	/**
	 * Maps the reply's code to isDownloaduccess: 1 success(reply), 0 "false", 2 "ISOK", 3 "fail",
	 * 4 "error", 5 "notUpload", 6 "recommend", 7 "noGrade", 9 token no longer valid ("false",
	 * the "logged in elsewhere" page and the login page for result under USERLOGIN); a reply that
	 * is not JSON gives "errors". The reply's msg goes into groupName (for code 1 the request's
	 * success decides it).
	 */
	public HandleResult processByCode(String reply, final Activity act, final int USERLOGIN) {
		HandleResult hr = new HandleResult();
		JSONObject obj;
		int code;
		String msg;
		try {
			obj = new JSONObject(reply);
			code = obj.getInt("code");
			msg = obj.optString("msg", "");
		} catch (JSONException e) {
			Log.e(TAG, "reply is not JSON: " + reply);
			hr.setIsDownloaduccess("errors");
			return hr;
		}
		switch (code) {
		case 1:
			HandleResult shr = success(obj);
			if (shr != null) {
				return shr;
			}
			hr.setIsDownloaduccess("true");
			break;
		case 0:
			hr.setIsDownloaduccess("false");
			break;
		case 2:
			hr.setIsDownloaduccess("ISOK");
			break;
		case 3:
			hr.setIsDownloaduccess("fail");
			break;
		case 4:
			hr.setIsDownloaduccess("error");
			break;
		case 5:
			hr.setIsDownloaduccess("notUpload");
			break;
		case 6:
			hr.setIsDownloaduccess("recommend");
			break;
		case 7:
			hr.setIsDownloaduccess("noGrade");
			break;
		case 9:
			hr.setIsDownloaduccess("false");
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The notice opens on top of the login page, so it is seen first.
					Intent login = new Intent(act, UserLoginActivity.class);
					login.putExtra("intopage", "otherPage");
					act.startActivityForResult(login, USERLOGIN);
					Intent notice = new Intent(act, DeletePageActivity.class);
					notice.putExtra("pageName", "loginToken");
					act.startActivity(notice);
				}
			});
			break;
		default:
			hr.setIsDownloaduccess("errors");
			break;
		}
		hr.setGroupName(msg);
		return hr;
	}

	/**
	 * Parses the data of a successful reply (code 1). Default: "true" with the reply's msg.
	 */
	public HandleResult success(JSONObject reply) {
		return ok(reply);
	}

	/** Parses the data of a code 1 reply (see post). */
	public interface Parser {
		HandleResult parse(JSONObject reply) throws JSONException;
	}

	/** Receives the outcome of post or download on the main thread. */
	public interface Callback {
		void done(HandleResult hr);
	}

	/** "true" with the reply's msg. */
	public static HandleResult ok(JSONObject reply) {
		HandleResult hr = new HandleResult();
		hr.setIsDownloaduccess("true");
		hr.setGroupName(reply.optString("msg", ""));
		return hr;
	}

	/**
	 * Posts params (a JSON object) as the form field "params" to the API function func and hands
	 * the result to callback; parser (null: the default success) reads a code 1 reply. A reply
	 * that does not parse gives "errors", no reply "Nullfalse".
	 */
	public static void post(final Activity act, String func, String params, boolean showDialog,
			final int USERLOGIN, final Parser parser, final Callback callback) {
		final List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("params", params));
		final String urlStr = Server_Cofig.geturlStr(act, act, func);
		DownloadAsyncTask dat = new DownloadAsyncTask(act, showDialog) {
			HandleResult hr = new HandleResult();

			@Override
			protected Integer doInBackground(Integer... p) {
				resultGroup = downloadDB(urlStr, pairs);
				if (resultGroup == null || resultGroup.equals("")) {
					return -1;
				} else {
					hr = processByCode(resultGroup, act, USERLOGIN);
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result != 1) {
					hr.setIsDownloaduccess("Nullfalse");
				}
				callback.done(hr);
			}

			@Override
			public HandleResult success(JSONObject reply) {
				if (parser == null) {
					return super.success(reply);
				}
				try {
					return parser.parse(reply);
				} catch (JSONException e) {
					CrashTyCatch.sendCrashToWeb(act, e);
					e.printStackTrace();
					HandleResult hr = new HandleResult();
					hr.setIsDownloaduccess("errors");
					return hr;
				}
			}
		};
		dat.execute(1);
	}

	/**
	 * Downloads url into the local file savePath; callback gets "true", "false" (server error) or
	 * "Nullfalse" (nothing came).
	 */
	public static void download(Activity act, final String url, final String savePath, boolean showDialog,
			final Callback callback) {
		DownloadAsyncTask dat = new DownloadAsyncTask(act, showDialog) {
			@Override
			protected Integer doInBackground(Integer... params) {
				resultGroup = downloadDB(savePath, url);
				if (resultGroup == null || resultGroup.equals("")) {
					return -1;
				} else {
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				HandleResult hr = new HandleResult();
				if (result == 1) {
					hr.setIsDownloaduccess("true".equals(resultGroup) ? "true" : "false");
				} else {
					hr.setIsDownloaduccess("Nullfalse");
				}
				callback.done(hr);
			}
		};
		dat.execute(1);
	}
}
