package com.dorvoria.longlongago.activity;

import android.os.Bundle;

import com.dorvoria.longlongago.R;

/**
 * 参赛成功: tells the user the work has entered the competition; its button closes it.
 */
public class CompeteSuccessActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.competesuccess);
	}
}
