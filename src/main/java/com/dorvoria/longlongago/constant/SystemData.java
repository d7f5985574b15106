/*
 * Defines the app's local storage layout as a tree of directory path strings, rooted at an llAgo
 * folder under the path FileUtils.getSdcard returns. Each constant appends one segment to a parent
 * constant, so changing a parent moves its whole subtree. All values are computed once, when the
 * class is first initialized, and stay fixed for the life of the process.
 */
package com.dorvoria.longlongago.constant;

import com.dorvoria.longlongago.util.FileUtils;

/**
 *路径管理
 *
 */
public class SystemData {

	public static final int UPDATE_SIZE = 10240;

	/*System path*/
	public static final String DIR = FileUtils.getSdcard()+"/llAgo";
	public static final String BACKGROUND = DIR + "/background";
	public static final String FIGURE = DIR + "/figure";
	public static final String SAVEPATH = DIR + "/savePath";
	/**
	 * Nests under SAVEPATH, giving DIR/savePath/brush; the sibling constants below follow the same
	 * parent-plus-segment pattern.
	 */
	public static final String BRUSHSAVEPATH = SAVEPATH + "/brush";
	public static final String SCREENSHOTS1 = SAVEPATH + "/screenshots1";
	public static final String SCREENSHOTS2 = SAVEPATH + "/screenshots2";
	public static final String VOICEFILE = SAVEPATH + "/voice";
	public static final String BACKGROUNDFILE = SAVEPATH + "/background";
	public static final String FIGUREFILE = SAVEPATH + "/figure";
	public static final String HEADOIRTRAIT = SAVEPATH + "/headportrait";
	/**
	 * The download tree reuses segment names from the save tree, but DOWNLOAD_VOICE and VOICEFILE
	 * are still different folders because their parents differ.
	 */
	public static final String DOWNLOAD = DIR + "/download";
	public static final String DOWNLOAD_COVER = DOWNLOAD + "/cover";
	public static final String DOWNLOAD_ONEPAGE = DOWNLOAD + "/onepage";
	public static final String DOWNLOAD_VOICE = DOWNLOAD + "/voice";
	public static final String DOWNLOAD_IMG = DOWNLOAD + "/img";
	public static final String DOWNLOAD_MAILLIST = DOWNLOAD + "/mailList";
	public static final String DOWNLOAD_MYFRIEND = DOWNLOAD + "/myfriend";
	public static final String DOWNLOAD_GROUPS = DOWNLOAD + "/groups";
	/**
	 * OTHER and CLASSICS each repeat the cover, onepage and voice layout also found under
	 * DOWNLOAD.
	 */
	public static final String OTHER = DIR + "/other";
	public static final String OTHER_COVER = OTHER + "/cover";
	public static final String OTHER_ONEPAGE = OTHER + "/onepage";
	public static final String OTHER_VOICE = OTHER + "/voice";
	public static final String CLASSICS = DIR + "/classics";
	public static final String CLASSICS_COVER = CLASSICS + "/cover";
	public static final String CLASSICS_ONEPAGE = CLASSICS + "/onepage";
	public static final String CLASSICS_VOICE = CLASSICS + "/voice";
	public static final String ORDER = DIR + "/order";

	public static final String ROTATION = DIR + "/rotation";
	/**
	 * Gives DIR/rotation/brush, which is separate from BRUSHSAVEPATH under savePath.
	 */
	public static final String ROTATIONBRUSH = ROTATION + "/brush";
	/**
	 * 素材库
	 */
	public static final String MAGICRESOURCE = DIR + "/magicresource";
	/**
	 * Background and figure each get low and small subfolders, for example
	 * DIR/magicresource/figure/small.
	 */
	public static final String MAGICRESOURCE_BACKGROUND = MAGICRESOURCE + "/background";
	public static final String MAGICRESOURCE_BACKGROUND_LOW = MAGICRESOURCE_BACKGROUND + "/low";
	public static final String MAGICRESOURCE_BACKGROUND_SMALL = MAGICRESOURCE_BACKGROUND + "/small";
	public static final String MAGICRESOURCE_FIGURE = MAGICRESOURCE + "/figure";
	public static final String MAGICRESOURCE_FIGURE_LOW = MAGICRESOURCE_FIGURE + "/low";
	public static final String MAGICRESOURCE_FIGURE_SMALL = MAGICRESOURCE_FIGURE + "/small";

	/**
	 * 开机页启动目录
	 */
	public static final String STARTPAGE_FILE = DIR + "/startpage";
}
