/*
 * Button that handles its own clicks. When RegisterActivity.showTime() returns "true", it saves
 * its label, disables itself and counts down once a second; at zero it restores the label and
 * re-enables. Any other result leaves the button enabled and unchanged.
 */
package com.dorvoria.longlongago.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dorvoria.longlongago.activity.RegisterActivity;

/**
 * 注册页"获取验证码"按钮：点击后由 RegisterActivity.showTime() 检查手机号并请求短信验证码，
 * 请求发出后按钮倒计时 60 秒，期间不能再点。
 */
public class TimeButton extends Button implements View.OnClickListener {

	/** 倒计时的秒数。 */
	private static final int LENGTH = 60;
	private static final String TEXT_AFTER = "秒后重新获取";

	/**
	 * Bound to the looper of the thread that builds the button, so ticks run on that thread.
	 */
	private final Handler handler = new Handler();
	private CharSequence textBefore;
	private int time;

	private final Runnable tick = new Runnable() {
		public void run() {
			time--;
			// Starting from 60, the label shows 59, 58 and so on down to 1; the run that reaches 0
			// restores the label and re-enables the button, about 60 seconds after the click.
			if (time <= 0) {
				setText(textBefore);
				setEnabled(true);
			} else {
				setText(time + TEXT_AFTER);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void onClick(View v) {
		if ("true".equals(RegisterActivity.showTime())) {
			// The label is saved before it is replaced, so the countdown can put it back.
			textBefore = getText();
			time = LENGTH;
			setEnabled(false);
			setText(time + TEXT_AFTER);
			handler.postDelayed(tick, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes any pending tick so no callback runs against a detached view.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
