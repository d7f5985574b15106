/*
 * Full-screen notice that closes on either of its two buttons or on the back key, always handing
 * the caller RESULT_OK with an empty Intent.
 */
package com.dorvoria.longlongago.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorvoria.longlongago.R;

/**
 * 网络异常处理的类
 */
public class PhoneNotUseActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonenotuser);
		// Runs after setContentView so the window already exists when its attributes are replaced.
		updataScreen();
		
	}
	
	
	/**
	 * 点击事件选择网络还是本地
	 */
	public void PhoneNotUseClick(View v) {
		switch (v.getId()) {
		case R.id.phonenotuser_button1:
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			break;
		// Same result as the first button, so the caller cannot tell which one was pressed.
		case R.id.phonenotuser_button2:
			setResult(Activity.RESULT_OK, new Intent());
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
		// A factor of 1.0 makes the window as tall and wide as the default display.
		lp.height = (int) (display.getHeight() * 1.0);
		lp.width = (int) (display.getWidth() * 1.0);
		getWindow().setAttributes(lp);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first key-down of a held back key gets here, because repeats have a repeat
			// count above zero.
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	

}
