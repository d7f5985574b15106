/*
 * Shows one shelf cell per story book in an adapter view. Each cell loads the book's cover from
 * its local file through the activity's image loader and shows the book's read count. Its shelf
 * background is chosen from the cell's position modulo 3. Tapping a cover passes that book to the
 * activity's SaveWorkView. The activity's imageLoader, options and animateFirstListener are read
 * on every bind. refreshAdapter swaps in a new list and redraws.
 */
package com.dorvoria.longlongago.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.OtherLibraryActivity2;
import com.dorvoria.longlongago.entity.OtherStoryBooks;
import com.dorvoria.longlongago.server.CoverService;

import java.util.ArrayList;
import java.util.List;

public class OtherLibrary2Adapter extends BaseAdapter {

	/**布局填充器**/
	private  LayoutInflater layoutInflater;
	/**记录上下文**/
	private Context context;
	/**我的书架数据**/
	private List<OtherStoryBooks> myLibraryList = new ArrayList<OtherStoryBooks>();

	CoverService coverService;

	OtherLibraryActivity2 otherLibraryActivity2;

	/**当前条目视图**/
	public View conViews;

	/**
	 * The given list is kept by reference, so getCount and getView read whatever that list holds
	 * at the time they are called.
	 */
	public OtherLibrary2Adapter(OtherLibraryActivity2 otherLibraryActivity2,Context context,
							 List<OtherStoryBooks> myLibraryList) {
		this.myLibraryList = myLibraryList;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.coverService = new CoverService(context);
		this.otherLibraryActivity2 = otherLibraryActivity2;
	}

	@Override
	public int getCount() {
		return myLibraryList.size();
	}

	@Override
	public Object getItem(int position) {
		return myLibraryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a particular book once
		// the list is replaced.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View conView, ViewGroup parent) {
		MainHolder mainHolder;
		conViews = conView;
		// A null conView means there is no recycled cell, so one is inflated and its child views
		// are looked up once and cached in the tag. Otherwise the cached holder is reused.
		if (null == conViews) {
			conViews = layoutInflater.inflate(R.layout.otherlibrary2_item, null);
			mainHolder = new MainHolder();
			mainHolder.otherlibrary2_item_imageView1 = (ImageView) conViews.findViewById(R.id.otherlibrary2_item_imageView1);
			mainHolder.otherlibrary2_item_imageView2 = (ImageView) conViews.findViewById(R.id.otherlibrary2_item_imageView2);
			mainHolder.otherlibrary2_item_imageView3 = (ImageView) conViews.findViewById(R.id.otherlibrary2_item_imageView3);
			mainHolder.otherlibrary2_item_textView = (TextView) conViews.findViewById(R.id.otherlibrary2_item_textView);
			mainHolder.otherlibrary2_item_relativelayout = (RelativeLayout) conViews.findViewById(R.id.otherlibrary2_item_relativelayout);
			conViews.setTag(mainHolder);
		} else {
			mainHolder = (MainHolder) conViews.getTag();
		}

		// The local path gets a file scheme so the image loader reads the cover from disk.
		String uri = "file://"+ myLibraryList.get(position).coverLocalPath;
		otherLibraryActivity2.imageLoader.displayImage(uri, mainHolder.otherlibrary2_item_imageView2, otherLibraryActivity2.options,
				otherLibraryActivity2.animateFirstListener);
		mainHolder.otherlibrary2_item_textView.setText("阅读量："+myLibraryList.get(position).work_view_number);
		// Positions cycle left, middle, right; for example position 4 gives 4%3 = 1, the middle
		// plank.
		if(position%3 == 0){
			mainHolder.otherlibrary2_item_imageView3.setBackgroundResource(R.drawable.bg_library_bookrack_left);
		} else if(position%3 == 1) {
			mainHolder.otherlibrary2_item_imageView3.setBackgroundResource(R.drawable.bg_library_bookrack_middle);
		} else {
			mainHolder.otherlibrary2_item_imageView3.setBackgroundResource(R.drawable.bg_library_bookrack_right);
		}
		/**点击封面**/
		mainHolder.otherlibrary2_item_imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherLibraryActivity2.SaveWorkView(myLibraryList.get(position));
			}
		});

			return conViews;
	}

	class MainHolder {
		public ImageView otherlibrary2_item_imageView1;
		/**故事封面**/
		public ImageView otherlibrary2_item_imageView2;
		/**书架背景**/
		public ImageView otherlibrary2_item_imageView3;
		/**故事阅读量**/
		public TextView otherlibrary2_item_textView;
		public RelativeLayout otherlibrary2_item_relativelayout;

	}
	public void refreshAdapter(List<OtherStoryBooks> otherStoryBooks){
		this.myLibraryList = otherStoryBooks;
		// Tells the adapter view to query the new list and redraw its cells.
		notifyDataSetChanged();
	}

}
