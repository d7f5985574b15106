/*
 * Gives the external storage root path and deletes single files or whole folder trees; the folder
 * methods use one recursive helper that deletes children before their parent.
 */
package com.dorvoria.longlongago.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具：存储根目录和删除文件、文件夹。
 */
public class FileUtils {

	/**
	 * 应用存储的根目录（外部存储）。
	 */
	public static String getSdcard() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 删除一个文件夹和它里面的一切；不存在时什么也不做。
	 */
	public static boolean deleteDirectory(Context context, String path) {
		return deleteAll(new File(path));
	}

	/**
	 * 删除一个文件。
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// A folder makes isFile false, so this returns false without deleting anything.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除存储卡上的一个文件夹和它里面的一切。
	 */
	public static boolean deleteSdcardFolder(Context context, String path) {
		return deleteAll(new File(path));
	}

	private static boolean deleteAll(File file) {
		if (!file.exists()) {
			return false;
		}
		// listFiles gives null for a plain file, so the loop is skipped and only the file itself
		// is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		// If any child could not be deleted, the folder is not empty, so this returns false.
		return file.delete();
	}
}
