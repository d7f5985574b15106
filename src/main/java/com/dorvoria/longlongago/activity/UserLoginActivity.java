/*
 * Checks phone and password locally, sends them to the backend with login and routes the user on a
 * successful reply. The reply arrives in the anonymous UserInterfaceService's handlerLoginInfo
 * tagged USERLOGIN_DATA. Failures only toast and keep the screen open. The register button hands
 * intopage to RegisterActivity and replaces this screen with it.
 */
package com.dorvoria.longlongago.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.interfaceserver.UserInterfaceService;
import com.dorvoria.longlongago.util.StringUtils;

/**
 * 用户登录: phone and password against the backend. The service stores the user as the logged-in
 * one; then "intopage" picks the next page as RegisterActivity does after registering:
 * "userCenter" opens UserCenterActivity, "editPage" opens EditPageActivity, anything else returns
 * RESULT_OK with "result" = "true" to the caller.
 */
public class UserLoginActivity extends MyActivity {

	/**
	 * USERLOGIN_DATA tags the login reply; USERLOGIN is also passed to login.
	 */
	public static final int USERLOGIN_DATA = 0x6001;
	public static final int USERLOGIN = 0x6002;

	private EditText userlogin_editText_phone;
	private EditText userlogin_editText_password;
	UserInterfaceService userInterfaceService;
	String intopage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		intopage = getIntent().getStringExtra("intopage");
		userlogin_editText_phone = (EditText) findViewById(R.id.userlogin_editText_phone);
		userlogin_editText_password = (EditText) findViewById(R.id.userlogin_editText_password);
		userInterfaceService = new UserInterfaceService() {
			public void handlerLoginInfo(HandleResult hr, int what) {
				// Only the login reply is handled.
				if (what != USERLOGIN_DATA) {
					return;
				}
				if ("true".equals(hr.getIsDownloaduccess())) {
					// intopage decides the next page; a null intopage fails both equals checks and
					// falls to the result branch.
					if ("userCenter".equals(intopage)) {
						Intent it = new Intent(UserLoginActivity.this, UserCenterActivity.class);
						it.putExtra("pageName", "addPage");
						startActivity(it);
					} else if ("editPage".equals(intopage)) {
						Intent it = new Intent(UserLoginActivity.this, EditPageActivity.class);
						it.putExtra("pageName", "addPage");
						startActivity(it);
					} else {
						Intent intent = new Intent();
						intent.putExtra("result", "true");
						setResult(RESULT_OK, intent);
					}
					// Every success branch closes this screen, so back does not return to the
					// login form.
					finish();
				} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
					Toast.makeText(getApplicationContext(), "链接网络失败！", Toast.LENGTH_LONG).show();
				} else if ("errors".equals(hr.getIsDownloaduccess())) {
					Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
				} else {
					// Other outcomes toast the text the reply carries in groupName.
					Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	/**
	 * 登录 / 注册
	 */
	public void UserLoginClick(View v) {
		switch (v.getId()) {
		case R.id.userlogin_button_login:
			String phone = userlogin_editText_phone.getText().toString().trim();
			String password = userlogin_editText_password.getText().toString().trim();
			// The checks run in order and stop at the first failure, so each click shows at most
			// one toast.
			if ("".equals(phone)) {
				Toast.makeText(getApplicationContext(), "请输入手机号！", Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isMobileNO(phone)) {
				Toast.makeText(getApplicationContext(), "输入手机号格式不正确！", Toast.LENGTH_SHORT).show();
			} else if ("".equals(password)) {
				Toast.makeText(getApplicationContext(), "请输入密码！", Toast.LENGTH_SHORT).show();
			} else {
				// Both fields are trimmed before sending, so spaces around the password are
				// dropped.
				userInterfaceService.login(this, phone, password, USERLOGIN_DATA, false, USERLOGIN);
			}
			break;
		case R.id.userlogin_button_register:
			// Passes intopage on, as RegisterActivity does the other way round.
			Intent i = new Intent(UserLoginActivity.this, RegisterActivity.class);
			i.putExtra("intopage", intopage);
			startActivity(i);
			// Finishing here removes the login form from the back stack behind RegisterActivity.
			finish();
			break;
		default:
			break;
		}
	}
}
