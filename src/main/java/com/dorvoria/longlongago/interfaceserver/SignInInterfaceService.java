package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;

import com.google.gson.Gson;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.UserReNew;
import com.dorvoria.longlongago.entity.MagicSystemCrashCapture;
import com.dorvoria.longlongago.server.MagicSystemCrashCaptureService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Callback;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dorvoria.longlongago.util.DownloadAsyncTask.ok;

/**
 * Start-up requests: crash logs up, version check and APK download, renewal reminder, daily
 * sign-in. Every outcome goes to handlerLoginInfo with the caller's what value.
 */
public abstract class SignInInterfaceService extends InterfaceService {

	Gson gson = new Gson();

	/**
	 * 上传崩溃日志 (addSystemCrashCapture)
	 *
	 * @param deleteSent when true the sent rows are deleted from the DB once the server has them
	 */
	public void addSystemCrashCapture(final Activity act, final boolean deleteSent,
			List<MagicSystemCrashCapture> crashes, final int what, boolean showDialog, final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("crashes", new JSONArray(gson.toJson(crashes)));
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "addSystemCrashCapture", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				if (deleteSent) {
					new MagicSystemCrashCaptureService(act).deleteAll();
				}
				return ok(reply);
			}
		});
	}

	/**
	 * 检查新版本 (getAppVersion): "true" with the APK's download URL in groupName when a newer
	 * version exists.
	 */
	public void getAppVersion(Activity act, String version, String versionType, String osType,
			final int what, boolean showDialog, final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("version", version);
			params.put("version_type", versionType);
			params.put("os_type", osType);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "getAppVersion", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				hr.setGroupName(reply.getJSONObject("data").getString("download_url"));
				return hr;
			}
		});
	}

	/**
	 * 下载新版本的APK: downloads serverPath to savePath, with progress in HttpUtil.process.
	 */
	public void downloadFiles(final Activity act, final String serverPath, final String savePath,
			final int what, boolean showDialog) {
		DownloadAsyncTask.download(act, serverPath, savePath, showDialog, new Callback() {
			@Override
			public void done(HandleResult hr) {
				if ("false".equals(hr.getIsDownloaduccess())) {
					hr.setGroupName("下载失败！");
				}
				handlerLoginInfo(hr, what);
			}
		});
	}

	/**
	 * 获取续费提醒 (getRemindMessage): the renewal choices in getUserReNews(), the reminder text in
	 * groupName and rest_days in mobile.
	 */
	public void getRemindMessage(Activity act, final int what, boolean showDialog, final int USERLOGIN) {
		post(act, "getRemindMessage", new JSONObject(), what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				JSONObject data = reply.getJSONObject("data");
				JSONArray goods = data.getJSONArray("goods");
				List<UserReNew> userReNews = new ArrayList<UserReNew>();
				for (int i = 0; i < goods.length(); i++) {
					JSONObject obj = goods.getJSONObject(i);
					UserReNew userReNew = new UserReNew();
					userReNew.goods_id = obj.getString("goods_id");
					userReNew.goods_name = obj.getString("goods_name");
					userReNews.add(userReNew);
				}
				hr.setUserReNews(userReNews);
				hr.setGroupName(data.getString("remind_context"));
				hr.setMobile(data.getString("rest_days"));
				return hr;
			}
		});
	}

	/**
	 * 今天是否已签到 (everyDayReportStatus): is_sign ("0" or "1") in groupName.
	 */
	public void everyDayReportStatus(Activity act, final int what, boolean showDialog, final int USERLOGIN) {
		post(act, "everyDayReportStatus", new JSONObject(), what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				hr.setGroupName(reply.getJSONObject("data").getString("is_sign"));
				return hr;
			}
		});
	}

	/**
	 * 签到 (everyDayReport)
	 */
	public void everyDayReport(Activity act, final int what, boolean showDialog, final int USERLOGIN) {
		post(act, "everyDayReport", new JSONObject(), what, showDialog, USERLOGIN, null);
	}
}
