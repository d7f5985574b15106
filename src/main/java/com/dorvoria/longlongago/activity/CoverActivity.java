/*
 * Lets the user pick one of their saved books as a cover and returns it to the caller. onCreate
 * loads the logged-in user's books once from SaveOneBookStoryService. That one list backs both the
 * adapter and the click listener, so a row position indexes the book directly. A click sets
 * RESULT_OK with the book's cover fields and closes; leaving by back sets no result.
 */
package com.dorvoria.longlongago.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.BitmapUtil;

import java.util.List;

/**
 * 选择封面 ("intoName" = "printPage"): the covers of the logged-in user's books; choosing one
 * returns "result" = "true" with cover_pic, cover_name, cover_title and cover_author.
 */
public class CoverActivity extends MyActivity {

	String intoName;
	List<SaveOneBookStory> books;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		intoName = getIntent().getStringExtra("intoName");
		User user = new UserService(getApplicationContext()).getLoginUser();
		books = new SaveOneBookStoryService(getApplicationContext()).getAllSaveOneBookStoryByUserId(user.userId);
		ListView cover_listView = (ListView) findViewById(R.id.cover_listView);
		cover_listView.setAdapter(new ArrayAdapter<SaveOneBookStory>(this, R.layout.cover_item, books) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one and inflates cover_item only
				// otherwise.
				View view = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.cover_item, parent, false);
				SaveOneBookStory book = getItem(position);
				((ImageView) view.findViewById(R.id.cover_item_imageView))
						.setImageBitmap(BitmapUtil.getBitmapScale(book.coverId, 5));
				((TextView) view.findViewById(R.id.cover_item_textView)).setText(book.storyTitle);
				return view;
			}
		});
		cover_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from books rather than the adapter; both hold the same list, so the
				// positions agree.
				SaveOneBookStory book = books.get(position);
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				intent.putExtra("cover_pic", book.coverId);
				intent.putExtra("cover_name", book.coverName);
				intent.putExtra("cover_title", book.storyTitle);
				intent.putExtra("cover_author", book.storyAuthor);
				// The result must be set before finish() for the caller's onActivityResult to
				// receive it.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
