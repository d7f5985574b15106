/*
 * Decodes pictures from a file path or an app resource with inSampleSize set to the caller's
 * scale, so the bitmap is read already shrunk, and loads a file as a Drawable.
 */
package com.dorvoria.longlongago.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * 图片工具：按缩小倍数读取图片。
 */
public class BitmapUtil {

	/**
	 * 读取图片文件，宽高各缩小为 1/scale；文件读不出时返回 null。
	 */
	public static Bitmap getBitmapScale(String path, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The scale applies to each side, so a scale of 4 turns a 1200x800 image into about
		// 300x200; values of 1 or less decode at full size.
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取应用自带的图片资源，宽高各缩小为 1/scale。
	 */
	public static Bitmap getResourceBitmapScale(Context context, int resId, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * 把图片文件读成 Drawable；文件读不出时返回 null。
	 */
	public static Drawable getImageDrawable(String path) {
		return Drawable.createFromPath(path);
	}
}
