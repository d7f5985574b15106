package com.dorvoria.longlongago.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorvoria.longlongago.R;

/**
 * 编辑页: opened with "pageName" ("addPage" for a new book, "editPage" for the book "oneBookId").
 * Its layout holds edit_page_linearLayout inside a FrameLayout, so EditPageBasicActivity lays the
 * guide over it. However it closes, it returns "result" = "true", on which MyLibraryActivity
 * reloads its list.
 */
public class EditPageActivity extends EditPageBasicActivity {

	String pageName;
	String oneBookId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editpage);
		pageName = getIntent().getStringExtra("pageName");
		oneBookId = getIntent().getStringExtra("oneBookId");
		Intent intent = new Intent();
		intent.putExtra("result", "true");
		setResult(RESULT_OK, intent);
	}
}
