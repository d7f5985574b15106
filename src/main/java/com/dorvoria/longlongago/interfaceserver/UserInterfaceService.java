package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;

import com.dorvoria.longlongago.constant.OSSConfig;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Parser;

import org.json.JSONException;
import org.json.JSONObject;

import static com.dorvoria.longlongago.util.DownloadAsyncTask.ok;

/**
 * Account requests: SMS code, registration and login. Registration and login store the returned
 * user as the logged-in one. Every outcome goes to handlerLoginInfo with the caller's what value.
 */
public abstract class UserInterfaceService extends InterfaceService {

	/**
	 * 获取注册验证码 (getSmsCode): "ISOK" with the server's message when the code was sent.
	 */
	public void getSmsCode(Activity act, String phone, final int what,
			boolean showDialog, final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "getSmsCode", params, what, showDialog, USERLOGIN, null);
	}

	/**
	 * 注册 (register): "true" once registered; the new user is then the logged-in one.
	 */
	public void register(final Activity act, String phone, String code, String password,
			final int what, boolean showDialog, final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("code", code);
			params.put("password", password);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "register", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				saveUser(act, reply.getJSONObject("data"));
				return ok(reply);
			}
		});
	}

	/**
	 * 登录 (login): "true" once logged in; the user (with token and userId) is stored as the
	 * logged-in one.
	 */
	public void login(final Activity act, String phone, String password, final int what,
			boolean showDialog, final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("password", password);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "login", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				saveUser(act, reply.getJSONObject("data"));
				return ok(reply);
			}
		});
	}

	/**
	 * Stores the user of a register/login reply as the logged-in one.
	 */
	private void saveUser(Activity act, JSONObject data) throws JSONException {
		User user = new User();
		user.userId = data.getString("user_id");
		user.token = data.getString("token");
		user.loginId = data.getString("phone");
		user.userName = data.optString("nickname", "");
		user.realName = data.optString("real_name", "");
		user.photo = data.optString("head_img", "");
		user.loginStatic = "true";
		new UserService(act).saveLoginUser(user);
		OSSConfig.userId = user.userId;
	}
}
