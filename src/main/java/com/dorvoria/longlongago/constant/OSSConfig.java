package com.dorvoria.longlongago.constant;

/**
 * The storage host that uploads go to, and the object keys the app uploads under. A file is put
 * by HTTP PUT to http://HOST/<object key> and read back by GET at the same URL.
 */
public class OSSConfig {

	/** Storage host. */
	public static final String HOST = "oss.storyapp.example";

	/** Id of the user whose files are uploaded; set by the screens and by login. */
	public static String userId;

	/**
	 * URL of an object on the storage host.
	 */
	public static String getUrl(String objectKey) {
		return "http://" + HOST + "/" + objectKey;
	}

	/**
	 * Key prefix of print-order covers; callers append a time stamp and ".jpg".
	 */
	public static String UPLOADOBJECT_COVER() {
		return "cover/" + userId + "/";
	}

	/**
	 * Key prefix of a work's files.
	 */
	public static String UPLOADOBJECT_WORK(String oneBookId) {
		return "works/" + userId + "/" + oneBookId + "/";
	}

	/** Key prefix of a work's cover. */
	public static String UPLOADOBJECT_WORKCOVER(String oneBookId) {
		return UPLOADOBJECT_WORK(oneBookId) + "cover/";
	}

	/** Key prefix of a work's page pictures. */
	public static String UPLOADOBJECT_PAGE(String oneBookId) {
		return UPLOADOBJECT_WORK(oneBookId) + "page/";
	}

	/** Key prefix of a work's page audio. */
	public static String UPLOADOBJECT_VOICE(String oneBookId) {
		return UPLOADOBJECT_WORK(oneBookId) + "voice/";
	}

	/** Key prefix of a work's background pictures. */
	public static String UPLOADOBJECT_BACKGROUND(String oneBookId) {
		return UPLOADOBJECT_WORK(oneBookId) + "background/";
	}

	/** Key prefix of a work's figure pictures. */
	public static String UPLOADOBJECT_FIGURE(String oneBookId) {
		return UPLOADOBJECT_WORK(oneBookId) + "figure/";
	}

	/** Key prefix of a work's brush notes. */
	public static String UPLOADOBJECT_BRUSH(String oneBookId) {
		return UPLOADOBJECT_WORK(oneBookId) + "brush/";
	}
}
