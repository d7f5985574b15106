/*
 * Base of the plain screens: onCreate hides the title bar, keeps the screen on and sets up the
 * shared ImageLoader once, and the click handlers close a screen with the slide-out animation or
 * open FirstActivity.
 */
package com.dorvoria.longlongago.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorvoria.longlongago.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The Activity twin of TabsActivity: the plain screens extend this one.
 */
public class MyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why each subclass calls super.onCreate before
		// setting its layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// ImageLoader must be initialised once before any displayImage (AbsListViewBaseActivity, LibraryCheckActivity).
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

	}

	/**
	 * 关闭buttonclick事件
	 */
	public void leftBtnClick(View view) {
		finish();
		// Called right after finish so that this close, not a later one, uses the slide-out
		// animation.
		exitAnim();
	}

	/**
	 * 进入动画效果
	 */
	public void enterAnim() {
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * 退出动画效果
	 */
	public void exitAnim() {
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

	public void headerHome(View view) {
		Intent it = new Intent(getApplicationContext(), FirstActivity.class);
		startActivity(it);
	}

}
