package com.dorvoria.longlongago.resourcedownorup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dorvoria.longlongago.activity.FirstActivity;
import com.dorvoria.longlongago.constant.Server_Cofig;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.MagicResourcesImgs;
import com.dorvoria.longlongago.interfaceserver.MagicResourcesImgsInterfaceService;
import com.dorvoria.longlongago.server.MagicResourcesImgsService;
import com.dorvoria.longlongago.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource sync at start-up: new resource types (getImgType), new images (getImg), then the
 * low and small picture of every image not yet on the device, one file at a time, into the
 * SystemData resource folders. The versions already held are kept in the preferences
 * "magicResources". Ends by closing the start-up progress dialog.
 */
public class DownloadBackResource {

	public static final int GET_IMG_TYPE = 0x7001;
	public static final int GET_IMG = 0x7002;
	public static final int DOWNLOAD_IMG = 0x7003;

	private static final String PREFS = "magicResources";
	private static final String TYPE_VERSION = "type_version";
	private static final String IMAGE_VERSION = "image_version";

	Activity activity;
	Context context;
	MagicResourcesImgsService magicResourcesImgsService;
	MagicResourcesImgsInterfaceService magicResourcesImgsInterfaceService;

	/** Pictures still to fetch: the image and whether it is its low (true) or small picture. */
	List<MagicResourcesImgs> pendingImgs = new ArrayList<MagicResourcesImgs>();
	List<Boolean> pendingLow = new ArrayList<Boolean>();
	int DOWNLOAD_NUM = 0;
	String downloadPath;

	public DownloadBackResource(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		magicResourcesImgsService = new MagicResourcesImgsService(context);
		magicResourcesImgsInterfaceService = new MagicResourcesImgsInterfaceService() {
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case GET_IMG_TYPE:
					if ("true".equals(hr.getIsDownloaduccess())) {
						saveVersion(TYPE_VERSION, hr.getGroupName());
						loadImgs();
					} else {
						fail(hr);
					}
					break;
				case GET_IMG:
					if ("true".equals(hr.getIsDownloaduccess())) {
						saveVersion(IMAGE_VERSION, hr.getGroupName());
						startDownloads();
					} else {
						fail(hr);
					}
					break;
				case DOWNLOAD_IMG:
					// A picture that did not arrive stays marked as missing and is tried again on
					// the next start.
					if ("true".equals(hr.getIsDownloaduccess())) {
						downloaded();
					}
					DOWNLOAD_NUM++;
					downloadNext();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Starts the sync; the start-up progress dialog is closed when it ends.
	 */
	public void getBackFigurePhoto() {
		magicResourcesImgsInterfaceService.getImgType(activity, version(TYPE_VERSION), GET_IMG_TYPE, false,
				FirstActivity.USERLOGIN);
	}

	private void loadImgs() {
		magicResourcesImgsInterfaceService.getImg(activity, version(IMAGE_VERSION), GET_IMG, false,
				FirstActivity.USERLOGIN);
	}

	private String version(String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getString(key, "0");
	}

	/** An empty version means the reply held nothing new; the old one stays. */
	private void saveVersion(String key, String version) {
		if (version != null && !"".equals(version)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			sp.edit().putString(key, version).commit();
		}
	}

	private void fail(HandleResult hr) {
		StringUtils.stopProgressDialog();
		if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
			Toast.makeText(context, "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
		} else if ("errors".equals(hr.getIsDownloaduccess())) {
			Toast.makeText(context, "数据请求失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lists every low and small picture of the stored images that is not downloaded yet.
	 */
	private void startDownloads() {
		pendingImgs.clear();
		pendingLow.clear();
		List<MagicResourcesImgs> imgs = magicResourcesImgsService.getAllMagicResourcesImgs();
		for (MagicResourcesImgs img : imgs) {
			if (!"1".equals(img.isLow_img_nameLoad) && img.low_img_name != null && !"".equals(img.low_img_name)) {
				pendingImgs.add(img);
				pendingLow.add(true);
			}
			if (!"1".equals(img.isSmall_img_nameLoad) && img.small_img_name != null && !"".equals(img.small_img_name)) {
				pendingImgs.add(img);
				pendingLow.add(false);
			}
		}
		DOWNLOAD_NUM = 0;
		downloadNext();
	}

	private void downloadNext() {
		if (DOWNLOAD_NUM < pendingImgs.size()) {
			MagicResourcesImgs img = pendingImgs.get(DOWNLOAD_NUM);
			boolean low = pendingLow.get(DOWNLOAD_NUM);
			String name = low ? img.low_img_name : img.small_img_name;
			downloadPath = folder(img.resources_type, low) + "/" + name;
			magicResourcesImgsInterfaceService.downloadFile(activity, Server_Cofig.SERVERFILE_PATH(context) + name,
					downloadPath, DOWNLOAD_IMG, false);
		} else {
			DOWNLOAD_NUM = 0;
			StringUtils.stopProgressDialog();
		}
	}

	/** Marks the picture just fetched as on the device. */
	private void downloaded() {
		MagicResourcesImgs img = pendingImgs.get(DOWNLOAD_NUM);
		if (pendingLow.get(DOWNLOAD_NUM)) {
			img.LoaclLow_img_name = downloadPath;
			img.isLow_img_nameLoad = "1";
		} else {
			img.LoaclSmall_img_name = downloadPath;
			img.isSmall_img_nameLoad = "1";
		}
		List<MagicResourcesImgs> list = new ArrayList<MagicResourcesImgs>();
		list.add(img);
		magicResourcesImgsService.save(list);
	}

	/** Folder of a resource kind's low or small pictures. */
	private String folder(String resourcesType, boolean low) {
		if ("background".equals(resourcesType)) {
			return low ? SystemData.MAGICRESOURCE_BACKGROUND_LOW : SystemData.MAGICRESOURCE_BACKGROUND_SMALL;
		} else if ("figure".equals(resourcesType)) {
			return low ? SystemData.MAGICRESOURCE_FIGURE_LOW : SystemData.MAGICRESOURCE_FIGURE_SMALL;
		}
		return SystemData.MAGICRESOURCE + "/" + resourcesType + (low ? "/low" : "/small");
	}
}
