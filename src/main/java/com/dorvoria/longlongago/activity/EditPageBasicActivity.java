/*
 * Lays a tap-through guide over the edit screen: frames from draw are shown one at a time as
 * full-screen ImageViews on the FrameLayout that holds edit_page_linearLayout. onStart points
 * MyPreferences at this screen's store and key, then calls addGuideImage, which returns early once
 * the screen is marked guided. Each tap stops the frame's animation, removes it, advances
 * guideIndex and calls addGuideImage again; a tap on the last frame marks the screen guided
 * instead.
 */
package com.dorvoria.longlongago.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.widget.MyPreferences;

public class EditPageBasicActivity extends AbsListViewBaseActivity{
	
	private int guideResourceId = 0;//引导界面时候

	AnimationDrawable animationDrawable;// 声明一个AnimationDrawable
	
	/**
	 * Guide frames in display order; 23 entries, so the last index is 22.
	 */
	private int[] draw = {R.drawable.guide_progress_1,R.drawable.guide_progress_2,R.drawable.guide_progress_3,
	                      R.drawable.guide_progress_4,R.drawable.guide_progress_5,R.drawable.guide_progress_6,
			              R.drawable.guide_progress_7,R.drawable.guide_progress_8,R.drawable.guide_progress_9,
			              R.drawable.guide_progress_10,R.drawable.guide_progress_11,R.drawable.guide_progress_12,
			              R.drawable.guide_progress_13,R.drawable.guide_progress_14,R.drawable.guide_progress_15,
			              R.drawable.guide_progress_16,R.drawable.guide_progress_17,R.drawable.guide_progress_18,
			              R.drawable.guide_progress_19,R.drawable.guide_progress_20,R.drawable.guide_progress_21,
			              R.drawable.guide_progress_22,R.drawable.guide_progress_23};
	/**
	 * Not reset in onStart, so coming back to the screen resumes at the current frame rather than
	 * the first.
	 */
	int guideIndex = 0;
	/** The guide frame on show; a new start replaces it instead of laying a second one. */
	private ImageView guideImage;
	
	@Override
	protected void onStart() {
		// The MyPreferences name and key set below are static and shared by every user of that
		// class, so they are reassigned on each start before the guided check runs.
		super.onStart();
		// 指定preferences的名称
		MyPreferences.SHAREDPREFERENCES_NAME = "editPageGuide";
		// 指定引导图的key
		MyPreferences.KEY_GUIDE_ACTIVITY = "guide_activity_editPage";
		//添加引导图
		setGuideResId(draw[guideIndex]);
		addGuideImage();
	}
	
	public void addGuideImage() {
		final View view = getWindow().getDecorView().findViewById(R.id.edit_page_linearLayout);
		// getClass() gives the runtime class, so a subclass is tracked under its own name with its
		// own guided flag.
		if (view == null || MyPreferences.activityIsGuided(this, getClass().getName())) {
			return;
		}
		
		final ViewParent parent = view.getParent();

		// Any other parent type shows no guide at all.
		if (parent instanceof FrameLayout) {
			final FrameLayout frameLayout = (FrameLayout) parent;
			if (guideResourceId != 0) {
				frameLayout.removeView(guideImage);
				guideImage = new ImageView(EditPageBasicActivity.this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(params);
				//设置背景图片
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				// The frame is read back as the background and cast, so each draw entry must
				// inflate to an AnimationDrawable or the cast throws.
				guideImage.setBackgroundResource(guideResourceId);
				// 通过bg获得背景
				animationDrawable = (AnimationDrawable) guideImage.getBackground();
				// 定义一个内部类实现IdleHandler
				class OneShotTask implements MessageQueue.IdleHandler {
				    public boolean queueIdle() {
				    	animationDrawable.start();		// 调用start() 播放帧动画。
						// Returning false drops the handler after one run; it fires once the
						// current thread's queue is idle, after this method has added the view.
						return false;
				    }
				}
				// 在消息队列空闲时执行添加的任务，和post(Runnable)类似。 
				getMainLooper();
				Looper.myQueue().addIdleHandler(new OneShotTask());

				//单机图片移除自己和改变状态
				guideImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// On the last frame, index 22 of 23, the tap ends the guide and records
						// it; any earlier frame moves on to the next one.
						if(guideIndex == draw.length-1){
							animationDrawable.stop();
							// 移除引导图
							frameLayout.removeView(guideImage);
							// 设置该activity已经引导过了
							MyPreferences.setIsGuided(getApplicationContext(), EditPageBasicActivity.this.getClass().getName());
						}else{
							animationDrawable.stop();
							// 移除引导图
							frameLayout.removeView(guideImage);
							guideIndex++;
							//设置背景图片
							setGuideResId(draw[guideIndex]);
							addGuideImage();
						}
					}
				});
				frameLayout.addView(guideImage);
			}
		}
	}
	
	protected void setGuideResId(int resId) {
		this.guideResourceId = resId;
	}
}
