package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;

import com.google.gson.Gson;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.SaveAndShareWork;
import com.dorvoria.longlongago.entity.Share;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dorvoria.longlongago.util.DownloadAsyncTask.ok;

/**
 * Requests of sharing a work (SaveMyStoryActivity): competition status, share contents, the
 * share log and saving the work on the server. Every outcome goes to handlerLoginInfo with the
 * caller's what value.
 */
public abstract class ShareInterfaceService extends InterfaceService {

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
}
