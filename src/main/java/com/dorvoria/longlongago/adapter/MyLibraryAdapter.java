/*
 * Fills each shelf row of the user's library from a list of SaveOneBookStory entries, loading the
 * cover from a local file through the activity's imageLoader and options. Buttons and the cover
 * forward to MyLibraryActivity to edit, save, order or open an entry. The activity's isManager
 * flag switches rows into a selection mode, where the cover does nothing and imageView6 toggles
 * the entry's isChoose between "1" and "0". A toggle calls changeDeleteStatus and then
 * refreshAdapter, which rebinds the rows. The progress field picks the badges and blocks editing
 * when it is "2".
 */
package com.dorvoria.longlongago.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.MyLibraryActivity;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.server.CoverService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyLibraryAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	CoverService coverService;
	private List<SaveOneBookStory> myLibraryList = new ArrayList<SaveOneBookStory>();
	public View conViews;
	String userId;
	MyLibraryActivity myLibraryActivity;
	/**
	 * The activity is cast to MyLibraryActivity, so another activity type throws
	 * ClassCastException; the list is stored by reference.
	 */
	public MyLibraryAdapter(Activity act,Context context, List<SaveOneBookStory> myLibraryList,String userId) {
		this.myLibraryList = myLibraryList;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.coverService = new CoverService(context);
		this.myLibraryActivity = (MyLibraryActivity) act;
		this.userId = userId;
	}

	public int getCount() {
		return myLibraryList.size();
	}

	public Object getItem(int position) {
		return myLibraryList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Click listeners capture the final position and read the myLibraryList field when clicked, so
	 * after refreshAdapter swaps the list they act on the entry at that index in the new list.
	 */
	public View getView(final int position, View conView, ViewGroup parent) {
		MainHolder mainHolder = null;
		conViews = conView;
		if (conViews == null) {
			// 获得容器
			conViews = layoutInflater.inflate(R.layout.mylibrary_main_item, null);
			// 初始化组件
			mainHolder = new MainHolder();
			mainHolder.mylibrary_main_item_imageView1 = (ImageView) conViews.findViewById(R.id.mylibrary_main_item_imageView1);
			mainHolder.mylibrary_main_item_imageView2 = (ImageView) conViews.findViewById(R.id.mylibrary_main_item_imageView2);
			mainHolder.mylibrary_main_item_imageView3 = (ImageView) conViews.findViewById(R.id.mylibrary_main_item_imageView3);
			mainHolder.mylibrary_main_item_imageView4 = (ImageView) conViews.findViewById(R.id.mylibrary_main_item_imageView4);
			mainHolder.mylibrary_main_item_imageView5 = (ImageView) conViews.findViewById(R.id.mylibrary_main_item_imageView5);
			mainHolder.mylibrary_main_item_imageView6 = (ImageView) conViews.findViewById(R.id.mylibrary_main_item_imageView6);
			mainHolder.mylibrary_main_item_imageView7 = (ImageView) conViews.findViewById(R.id.mylibrary_main_item_imageView7);
			mainHolder.mylibrary_main_item_Button1 = (Button) conViews.findViewById(R.id.mylibrary_main_item_Button1);
			mainHolder.mylibrary_main_item_Button2 = (Button) conViews.findViewById(R.id.mylibrary_main_item_Button2);
			mainHolder.mylibrary_main_item_Button3 = (Button) conViews.findViewById(R.id.mylibrary_main_item_Button3);
			mainHolder.mylibrary_main_item_relativelayout = (RelativeLayout) conViews.findViewById(R.id.mylibrary_main_item_relativelayout);
			conViews.setTag(mainHolder);
		} else {
			mainHolder = (MainHolder) conViews.getTag();
		}
		String imageUrl = null;
		if(myLibraryList.get(position).coverId!=null){
			imageUrl =  "file://"  + myLibraryList.get(position).coverId;
		}
		// The listener's callbacks take no action, and the failure switch has only a default case.
		myLibraryActivity.imageLoader.displayImage(imageUrl, mainHolder.mylibrary_main_item_imageView2, myLibraryActivity.options, new SimpleImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View view) {
			}
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				switch (failReason.getType()) {
				default:
					break;
				}
			}

			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}
		});
		mainHolder.mylibrary_main_item_imageView2.setTag(position);
		mainHolder.mylibrary_main_item_imageView4.setTag(position);
		// 填充数据
		if(position%2 == 0){
			mainHolder.mylibrary_main_item_imageView3.setBackgroundResource(R.drawable.bg_library_mybookrack_left);
		}else{
			mainHolder.mylibrary_main_item_imageView3.setBackgroundResource(R.drawable.bg_library_mybookrack_right);
		}
		mainHolder.mylibrary_main_item_Button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// progress is checked again at click time, so an entry with progress "2" never
				// opens the edit page even if the button is enabled.
				if(!"2".equals(myLibraryList.get(position).progress)){
					myLibraryActivity.showEditPage(myLibraryList.get(position));
				}
			}
		});
		mainHolder.mylibrary_main_item_Button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myLibraryActivity.intoSavePage(position);
			}
		});
		mainHolder.mylibrary_main_item_Button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//显示下单界面
				myLibraryActivity.ShowOrderPage(myLibraryList.get(position).oneBookId);
			}
		});
		// Badges: "2" shows imageView5, "1" shows imageView7, and any other value, null included,
		// hides both.
		if("2".equals(myLibraryList.get(position).progress)){
			mainHolder.mylibrary_main_item_imageView5.setVisibility(View.VISIBLE);
			mainHolder.mylibrary_main_item_imageView7.setVisibility(View.GONE);
		}else if("1".equals(myLibraryList.get(position).progress)){
			mainHolder.mylibrary_main_item_imageView7.setVisibility(View.VISIBLE);
			mainHolder.mylibrary_main_item_imageView5.setVisibility(View.GONE);
		}else{
			mainHolder.mylibrary_main_item_imageView7.setVisibility(View.GONE);
			mainHolder.mylibrary_main_item_imageView5.setVisibility(View.GONE);
		}
		// Manager mode shows the selection mark and disables all three buttons. The cover gets an
		// empty listener rather than none, because a reused view would otherwise keep the
		// open-library listener from its previous bind.
		if(myLibraryActivity.isManager){
			mainHolder.mylibrary_main_item_imageView6.setVisibility(View.VISIBLE);
			if(myLibraryList.get(position).isChoose!=null && "1".equals(myLibraryList.get(position).isChoose)){
				mainHolder.mylibrary_main_item_imageView6.setBackgroundResource(R.drawable.ic_storybook_batch_delete_selected);
				mainHolder.mylibrary_main_item_imageView4.setVisibility(View.GONE);
			}else{
				mainHolder.mylibrary_main_item_imageView6.setBackgroundResource(R.drawable.ic_storybook_batch_delete_normal);
				mainHolder.mylibrary_main_item_imageView4.setVisibility(View.GONE);
			}
			mainHolder.mylibrary_main_item_Button1.setEnabled(false);
			mainHolder.mylibrary_main_item_Button2.setEnabled(false);
			mainHolder.mylibrary_main_item_Button3.setEnabled(false);
			mainHolder.mylibrary_main_item_imageView2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});
		}else{
			// Normal mode re-enables buttons that manager mode may have disabled on this reused
			// view; Button1 stays off only for progress "2".
			mainHolder.mylibrary_main_item_imageView4.setVisibility(View.GONE);
			mainHolder.mylibrary_main_item_imageView6.setVisibility(View.GONE);
			mainHolder.mylibrary_main_item_Button2.setEnabled(true);
			mainHolder.mylibrary_main_item_Button3.setEnabled(true);
			if("2".equals(myLibraryList.get(position).progress)){
				mainHolder.mylibrary_main_item_Button1.setEnabled(false);
			}else if("1".equals(myLibraryList.get(position).progress)){
				mainHolder.mylibrary_main_item_Button1.setEnabled(true);
			}else{
				mainHolder.mylibrary_main_item_Button1.setEnabled(true);
			}
			mainHolder.mylibrary_main_item_imageView2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					myLibraryActivity.intoLibrary(myLibraryList.get(position));
				}
			});
		}
		mainHolder.mylibrary_main_item_imageView6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//点击选择作品库删除
				if("1".equals(myLibraryList.get(position).isChoose)){
					myLibraryList.get(position).isChoose = "0";
				}else{
					myLibraryList.get(position).isChoose = "1";
				}
				myLibraryActivity.changeDeleteStatus();
				refreshAdapter(myLibraryList);
			}
		});
		return conViews;
	}

	class MainHolder {
		public ImageView mylibrary_main_item_imageView1;
		public ImageView mylibrary_main_item_imageView2;
		public ImageView mylibrary_main_item_imageView3;
		public ImageView mylibrary_main_item_imageView4;
		public ImageView mylibrary_main_item_imageView5;
		public ImageView mylibrary_main_item_imageView6;
		public ImageView mylibrary_main_item_imageView7;
		public Button mylibrary_main_item_Button1;
		public Button mylibrary_main_item_Button2;
		public Button mylibrary_main_item_Button3;
		public RelativeLayout mylibrary_main_item_relativelayout;
	}
	
	/**
	 * Swaps the list reference, so getCount and later clicks use the new list;
	 * notifyDataSetChanged then makes the list view rebind its rows.
	 */
	public void refreshAdapter(List<SaveOneBookStory> myLibraryList){
		this.myLibraryList = myLibraryList;
		notifyDataSetChanged();
	}
	
}
