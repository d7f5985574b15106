package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;

import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.util.DownloadAsyncTask;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Callback;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Parser;

import org.json.JSONObject;

/**
 * What the interface services share: a request or download whose outcome goes to
 * handlerLoginInfo with the caller's what value.
 */
public abstract class InterfaceService {

	/**
	 * Posts params to func through DownloadAsyncTask.post; the outcome goes to handlerLoginInfo.
	 */
	protected void post(Activity act, String func, JSONObject params, final int what, boolean showDialog,
			int USERLOGIN, Parser parser) {
		DownloadAsyncTask.post(act, func, params.toString(), showDialog, USERLOGIN, parser, new Callback() {
			@Override
			public void done(HandleResult hr) {
				handlerLoginInfo(hr, what);
			}
		});
	}

	/**
	 * 下载文件: url into the local file savePath ("true", "false", or "Nullfalse" when nothing came).
	 */
	public void downloadFile(final Activity act, final String url, final String savePath, final int what,
			final boolean showDialog) {
		DownloadAsyncTask.download(act, url, savePath, showDialog, new Callback() {
			@Override
			public void done(HandleResult hr) {
				handlerLoginInfo(hr, what);
			}
		});
	}

	/**
	 * Receives every outcome with the caller's what value.
	 */
	public abstract void handlerLoginInfo(HandleResult hr, int what);
}
