package com.dorvoria.longlongago.interfaceserver;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.google.gson.Gson;
import com.dorvoria.longlongago.constant.Server_Cofig;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.SaveAndShareWork;
import com.dorvoria.longlongago.entity.Share;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of sharing a work (SaveMyStoryActivity): competition status, share contents, the
 * share log and saving the work on the server. Every outcome goes to handlerLoginInfo with the
 * caller's what value; the functions are described in docs/API.md.
 */
public abstract class ShareInterfaceService {

	Gson gson = new Gson();

	/**
	 * 是否有比赛 (getMatchStatus): is_match ("1" open, "0" none) in groupName.
	 */
	public void getMatchStatus(Activity act, int what, boolean showDialog, int USERLOGIN) {
		post(act, "getMatchStatus", new JSONObject(), what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				hr.setGroupName(reply.getJSONObject("data").getString("is_match"));
				return hr;
			}
		});
	}

	/**
	 * 获取分享内容 (getWorkShareInfo): type "0" share, "1" competition; the contents in getShare().
	 */
	public void getWorkShareInfo(Activity act, String oneBookId, String type, int what, boolean showDialog,
			int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_id", oneBookId);
			params.put("type", type);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "getWorkShareInfo", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				hr.setShare(gson.fromJson(reply.getJSONObject("data").toString(), Share.class));
				return hr;
			}
		});
	}

	/**
	 * 记录分享 (saveShareWorkLog): the work was shared to share_to.
	 */
	public void SaveShareWorkLogApiProcesser(Activity act, String oneBookId, String shareTo, int what,
			boolean showDialog, int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_id", oneBookId);
			params.put("share_to", shareTo);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "saveShareWorkLog", params, what, showDialog, USERLOGIN, null);
	}

	/**
	 * 保存作品 (saveWork): type "0" share, "1" competition, "2" homework to the class group
	 * groupId; pages are the work's pages as SaveAndShareWork.
	 */
	public void saveWork(Activity act, String oneBookId, String title, String coverUrl, String author, String type,
			String isPublish, String groupId, List<SaveAndShareWork> pages, int what, boolean showDialog,
			int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_id", oneBookId);
			params.put("title", title);
			params.put("author", author);
			params.put("cover_url", coverUrl);
			params.put("type", type);
			params.put("is_publish", isPublish);
			params.put("group_id", groupId == null ? "" : groupId);
			params.put("pages", new JSONArray(gson.toJson(pages)));
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "saveWork", params, what, showDialog, USERLOGIN, null);
	}

	/** Parses the data of a code 1 reply. */
	interface Parser {
		HandleResult parse(JSONObject reply) throws JSONException;
	}

	static HandleResult ok(JSONObject reply) {
		HandleResult hr = new HandleResult();
		hr.setIsDownloaduccess("true");
		hr.setGroupName(reply.optString("msg", ""));
		return hr;
	}

	/**
	 * Posts params to func and hands the result to handlerLoginInfo; parser (null: the default)
	 * reads a code 1 reply. A reply that does not parse gives "errors", no reply "Nullfalse".
	 */
	@SuppressLint("NewApi")
	private void post(final Activity act, String func, JSONObject params, final int what, boolean showDialog,
			final int USERLOGIN, final Parser parser) {
		final List<BasicNameValuePair> listf = new ArrayList<BasicNameValuePair>();
		listf.add(new BasicNameValuePair("params", params.toString()));
		final String urlStr = Server_Cofig.geturlStr(act, act, func);
		DownloadAsyncTask dat = new DownloadAsyncTask(act, showDialog) {
			HandleResult hr = new HandleResult();

			@Override
			protected Integer doInBackground(Integer... p) {
				resultGroup = downloadDB(urlStr, listf);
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
				handlerLoginInfo(hr, what);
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
	 * Receives every outcome with the caller's what value.
	 */
	public abstract void handlerLoginInfo(HandleResult hr, int what);
}
