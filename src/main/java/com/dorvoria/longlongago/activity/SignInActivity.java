/*
 * Daily sign-in dialog that loops the signin frame animation and calls everyDayReport when its
 * sign button is tapped. The reply sets a "result" extra of "true", or "false" with the server
 * message, and the dialog then closes. On a network failure the dialog shows a toast and closes
 * with no "result" extra. The close button and leftBtnClick both return "false". SignThread and
 * myHandler together close the activity three seconds after the thread starts.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.interfaceserver.SignInInterfaceService;
import com.dorvoria.longlongago.util.CrashTyCatch;

public class SignInActivity extends MyActivity {

	/**
	 * SIGNIN_SIGN comes back as "what" in the callback; USERLOGIN is passed to the service and
	 * matched in onActivityResult.
	 */
	public static final int SIGNIN_SIGN = 0x9000;
	public static final int USERLOGIN = 0x9001;
	ImageView singin_imageView1;
	private AnimationDrawable AniDraw1;

	SignInInterfaceService signInInterfaceService;
	ImageView singin_imageView3;
	String token;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);

		// 设置点击别的地方不进行清空
		this.setFinishOnTouchOutside(false);

		singin_imageView1 = (ImageView) this
				.findViewById(R.id.singin_imageView1);
		singin_imageView3 = (ImageView) this
				.findViewById(R.id.singin_imageView3);
		// 获取token
		token = getIntent().getStringExtra("token");
		// 设置接口
		signInInterfaceService = new SignInInterfaceService() {
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case SIGNIN_SIGN:
					// Created before branching so every outcome sets a result and finishes.
					Intent i = new Intent();
					if ("true".equals(hr.getIsDownloaduccess())) {
						i.putExtra("result", "true");
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {

						Toast.makeText(getApplicationContext(),
								"链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();

					} else {
						i.putExtra("result", "false");
						i.putExtra("message", hr.getGroupName());
					}
					setResult(RESULT_OK, i);
					finish();
					break;
				}
			}

		};

		// 设置播放图片，可以长播
		singin_imageView1.setBackgroundResource(R.drawable.signin);
		// The signin drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AniDraw1 = (AnimationDrawable) singin_imageView1.getBackground();
		getMainLooper();
		// onCreate runs on the main thread, so this is the main queue; the handler fires once it
		// first goes idle.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				// Stopping first makes start replay from the first frame.
				if (AniDraw1.isRunning()) {
					AniDraw1.stop();
				}
				AniDraw1.start();
				// Returning false removes the idle handler, so this runs only once.
				return false;
			}
		});
	}

	/**
	 * 签到按钮的点击事件
	 * 
	 * @param v
	 */
	public void SignInClick(View v) {
		switch (v.getId()) {
		// 关闭按钮的点击事件
		case R.id.singin_imageView2:
			Intent i = new Intent();
			i.putExtra("result", "false");
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.singin_imageView3:
			signInInterfaceService.everyDayReport(SignInActivity.this,
					SIGNIN_SIGN, false, USERLOGIN);
			break;

		}

	}

	/**
	 * 等待3秒后通知关闭页面
	 */
	class SignThread extends Thread {
		@Override
		public void run() {
			try {
				// Sleeps on its own thread so the UI is not blocked, then posts message 0 for
				// myHandler to finish the activity.
				Thread.sleep(3000);
				Message message = new Message();
				message.what = 0;
				SignInActivity.this.myHandler.sendMessage(message);
			} catch (InterruptedException e) {
				CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the creating thread's looper, here the main one, so finish
	 * runs on the UI thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SignInActivity.this.finish();
				break;
			}
		}
	};

	@Override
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

	@Override
	public void leftBtnClick(View view) {
		// Sets result "false" before finishing, so closing this way never reports success.
		Intent i = new Intent();
		i.putExtra("result", "false");
		setResult(RESULT_OK, i);
		finish();
		exitAnim();
	}
}
