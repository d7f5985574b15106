/*
 * Base for picture-list screens: the shared ImageLoader singleton plus a list control that
 * subclasses assign.
 */
package com.dorvoria.longlongago.activity;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 带图片列表的页面的基类：持有图片加载器和页面的列表控件。
 */
public class AbsListViewBaseActivity extends MyActivity {

	public ImageLoader imageLoader = ImageLoader.getInstance();

	protected AbsListView listView;

}
