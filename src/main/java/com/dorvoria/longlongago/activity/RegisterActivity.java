/*
 * Registration dialog where the user enters a phone number, an SMS code and a password. The static
 * showTime checks the phone format and asks UserInterfaceService for an SMS code;
 * UserRegisterClick checks that no field is empty and sends register. Both replies come back
 * through handlerLoginInfo, keyed by the request code passed in. On a successful register, the
 * phone is marked as logged in and the activity may open another screen chosen by the "intopage"
 * extra before finishing. Static fields set in initView are what let showTime work, so it is only
 * usable after onCreate has run.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.interfaceserver.UserInterfaceService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.StringUtils;
import com.dorvoria.longlongago.widget.TimeButton;

import java.util.Map;

/**
 * 注册用户
 * 
 */
@SuppressLint("NewApi")
public class RegisterActivity extends MyActivity {

	private TimeButton userregister_textView;
	/**
	 * Static so the static showTime can read it; assigned in initView.
	 */
	private static EditText userregister_editText_photo;
	private EditText userregister_editText_Code;
	private EditText userregister_editText_password;
	/**
	 * Request codes handed to the service and returned as "what" in handlerLoginInfo to pick the
	 * branch.
	 */
	public static final int GET_PHOTOCODE_DATA = 8193;
	public static final int GET_USERREGISTER_DATA = 8194;
	/**
	 * Passed as the last argument of getSmsCode and register, and matched in onActivityResult.
	 */
	public static final int USERLOGIN = 8195;
	/**
	 * Set to this instance in initView; showTime uses it as the Context for toasts and the SMS
	 * request.
	 */
	static RegisterActivity context;
	static UserInterfaceService userInterfaceService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userregister);

		updataScreen();

		// 设置点击别的地方不进行清空
		this.setFinishOnTouchOutside(false);
		initView();
		initData();
	}

	public static Map<String, Long> map;
	/**
	 * Value of the "intopage" extra; chooses the screen opened after registering and is forwarded
	 * to the login screen.
	 */
	String intopage;

	/**
	 * 初始化界面
	 */
	private void initView() {
		context = RegisterActivity.this;
		intopage = getIntent().getStringExtra("intopage");
		userregister_editText_photo = (EditText) this
				.findViewById(R.id.userregister_editText_photo);
		userregister_editText_Code = (EditText) this
				.findViewById(R.id.userregister_editText_Code);
		userregister_editText_password = (EditText) this
				.findViewById(R.id.userregister_editText_password);
		userregister_textView = (TimeButton) this
				.findViewById(R.id.userregister_textView);
		// Created before the callback below, which uses it when registration succeeds.
		userService = new UserService(getApplicationContext());
		// 设置下载的接口
		userInterfaceService = new UserInterfaceService() {
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case GET_PHOTOCODE_DATA:
					// Status strings: "ISOK" and "error" show the server text from getGroupName,
					// "Nullfalse" a network failure, "errors" a request failure; anything else
					// shows nothing.
					if ("ISOK".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(),
								hr.getGroupName(), Toast.LENGTH_LONG).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {

						Toast.makeText(getApplicationContext(), "链接网络失败！",
								Toast.LENGTH_LONG).show();
					} else if ("error".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(),
								hr.getGroupName(), Toast.LENGTH_LONG).show();

					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case GET_USERREGISTER_DATA:
					// "true" counts as success only for the register request; the SMS branch has
					// no "true" case.
					if ("true".equals(hr.getIsDownloaduccess())) {

						// 获取编辑框上面的值
						String photo = userregister_editText_photo.getText()
								.toString().trim();
						String password = userregister_editText_password
								.getText().toString().trim();

						// 把注册的用户设置为登陆状态
						userService.updateLoginStaticByNamePa(photo, "1");

						// 跳转目标页
						if ("userCenter".equals(intopage)) {
							Intent it = new Intent(RegisterActivity.this,
									UserCenterActivity.class);
							// 区分是最新的还是添加页的
							it.putExtra("pageName", "addPage");
							startActivity(it);

						} else if ("editPage".equals(intopage)) {
							Intent it = new Intent(RegisterActivity.this,
									EditPageActivity.class);
							// 区分是最新的还是添加页的
							it.putExtra("pageName", "addPage");
							startActivity(it);

						}
						finish();
					} else if ("ISOK".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(),
								hr.getGroupName(), Toast.LENGTH_LONG).show();

					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {

						Toast.makeText(getApplicationContext(), "链接网络失败！",
								Toast.LENGTH_LONG).show();
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！",
								Toast.LENGTH_SHORT).show();
					} else if ("error".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(),
								hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	UserService userService;

	/**
	 * 点击事件
	 */
	public static String showTime() {
		// Returns the string "false" without any request when the format check fails, and "true"
		// once the request is sent, not once it succeeds.
		String photo = userregister_editText_photo.getText().toString().trim();
		// 判断手机格式是否正确
		if (!StringUtils.isMobileNO(photo)) {
			Toast.makeText(context, "输入手机号格式不正确！", Toast.LENGTH_SHORT).show();
			return "false";
		} else {
			userInterfaceService.getSmsCode(context, photo,
					GET_PHOTOCODE_DATA, false, USERLOGIN);

		}
		return "true";
	}

	/**
	 * 点击注册，进行下一步
	 */
	public void UserRegisterClick(View v) {
		switch (v.getId()) {
		case R.id.userregister_imageView_register:
			String photo = userregister_editText_photo.getText().toString()
					.trim();
			String Code = userregister_editText_Code.getText().toString()
					.trim();

			String password = userregister_editText_password.getText()
					.toString().trim();
			// Fields are checked in order phone, code, password and only the first empty one is
			// reported; trimming makes whitespace-only input count as empty.
			if ("".equals(photo)) {
				Toast.makeText(getApplicationContext(), "请输入手机号！",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(Code)) {
				Toast.makeText(getApplicationContext(), "请输入验证号！",
						Toast.LENGTH_SHORT).show();

			} else if ("".equals(password)) {
				Toast.makeText(getApplicationContext(), "请输入密码！",
						Toast.LENGTH_SHORT).show();
			} else {
				userInterfaceService.register(this, photo, Code,
						password, GET_USERREGISTER_DATA, false, USERLOGIN);
			}

			break;
		case R.id.userregister_imageView1:

			// Switches to login, forwarding intopage so the same destination applies there, and
			// closes this dialog.
			Intent i = new Intent(RegisterActivity.this, UserLoginActivity.class);
			i.putExtra("intopage", intopage);
			startActivity(i);
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * 初始化 设置大小和位置
	 */
	public void updataScreen() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.x = 0;
		lp.y = 0;
		// Sized at 65% of display height and 40% of width; a 1000-pixel-high display gives a
		// 650-pixel window.
		lp.height = (int) (display.getHeight() * 0.65);
		lp.width = (int) (display.getWidth() * 0.4);
		getWindow().setAttributes(lp);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case USERLOGIN:
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("result");
				if ("true".equals(result)) {
				}
			}
			break;
		}
	}
}
