/*
 * Uploads a locally saved book. initData or ossUploadCover loads the book, pages, texts,
 * backgrounds, figures and brush notes through the DB services. A DownloadAsyncTask then uploads
 * each existing file in turn, posts saveWork with the JSON from workParams and, on success, writes
 * the storage URLs back to the DB. intoName and USERLOGIN are static and are read when
 * ossUploadCover starts, so they must be set before that call. report casts activity to the screen
 * that intoName names, so the activity passed in must be that screen.
 */
package com.dorvoria.longlongago.resourcedownorup;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvoria.longlongago.activity.ConfirmBookOrderActivity;
import com.dorvoria.longlongago.activity.LibraryCheckActivity;
import com.dorvoria.longlongago.activity.LibraryCheckActivity2;
import com.dorvoria.longlongago.activity.MyLibraryActivity;
import com.dorvoria.longlongago.activity.SaveMyStoryActivity;
import com.dorvoria.longlongago.constant.OSSConfig;
import com.dorvoria.longlongago.constant.Server_Cofig;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.NotationBrush;
import com.dorvoria.longlongago.entity.SaveBackGround;
import com.dorvoria.longlongago.entity.SaveFigure;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.SaveBackGroundService;
import com.dorvoria.longlongago.server.SaveFigureService;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask;
import com.dorvoria.longlongago.util.StringUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads one of the user's works: the files of the book (cover, page pictures, page brush layers,
 * photo backgrounds and figures, the captions' audio, brush notes) go to the storage host, then the
 * work is saved through the "saveWork" API function with their URLs, and the book is marked
 * uploaded. The outcome goes back to the screen that intoName names.
 */
public class UploadStoryBook {

	/**
	 * The screen to report to: "myLibraryActivity", "confirmBookorderActivity",
	 * "saveMystoryActivity" or "libraryActivity" (LibraryCheckActivity / LibraryCheckActivity2).
	 */
	public static String intoName;
	/** Request code under which a login started by the upload reports to the screen. */
	public static int USERLOGIN;

	/**
	 * These entities stay null until initData or ossUploadCover loads them.
	 */
	public SaveOneBookStory saveOneBookStory;
	public List<SaveOnePageStory> saveOnePageStorys;
	public List<SaveText> saveTexts;
	public List<SaveBackGround> saveBackGrounds;
	public List<SaveFigure> saveFigures;
	public List<NotationBrush> notationBrushs;
	/** Per page, filled with the storage URLs during the upload. */
	public List<String> brushPath = new ArrayList<String>();
	/**
	 * One entry per page: the caption audio URL, or "" when the page has no text or no recorded
	 * file.
	 */
	public List<String> textPath = new ArrayList<String>();
	/**
	 * One entry per page: the result of the page's last photo background upload (a URL or ""), or
	 * "" when the page has no photo background.
	 */
	public List<String> backgroundPath = new ArrayList<String>();
	/**
	 * The URLs of every uploaded photo figure in the book, in page order.
	 */
	public List<String> figurePath = new ArrayList<String>();
	/**
	 * One list per page with that page's uploaded photo figure URLs; the list is empty when there
	 * are none.
	 */
	public List<List<String>> figurePaths = new ArrayList<List<String>>();

	Activity activity;
	Context context;
	String oneBookId;
	/**
	 * Serializes the entities into the list fields of saveWork.
	 */
	Gson gson = new Gson();

	SaveOneBookStoryService saveOneBookStoryService;
	SaveOnePageStoryService saveOnePageStoryService;
	SaveTextService saveTextService;
	SaveBackGroundService saveBackGroundService;
	SaveFigureService saveFigureService;
	NotationBrushService notationBrushService;

	/**
	 * Only creates the DB services; the book data is loaded later by initData or ossUploadCover.
	 */
	public UploadStoryBook(Activity activity, Context context, String oneBookId) {
		this.activity = activity;
		this.context = context;
		this.oneBookId = oneBookId;
		saveOneBookStoryService = new SaveOneBookStoryService(context);
		saveOnePageStoryService = new SaveOnePageStoryService(context);
		saveTextService = new SaveTextService(context);
		saveBackGroundService = new SaveBackGroundService(context);
		saveFigureService = new SaveFigureService(context);
		notationBrushService = new NotationBrushService(context);
	}

	/**
	 * Loads the book, its pages, texts, backgrounds, figures and brush notes from the DB.
	 */
	public void initData(String oneBookId) {
		this.oneBookId = oneBookId;
		saveOneBookStory = saveOneBookStoryService.getSaveOneBookStoryId(oneBookId);
		saveOnePageStorys = saveOnePageStoryService.getSaveOnePageStoryByBookId(oneBookId);
		saveTexts = saveTextService.getAllSaveText(oneBookId);
		saveBackGrounds = saveBackGroundService.getSaveBackGroundByBookId(oneBookId);
		loadFiguresAndNotes();
	}

	/**
	 * Needs saveOnePageStorys loaded first, because figures are fetched page by page and
	 * concatenated in page order. Notes are fetched for the whole book.
	 */
	private void loadFiguresAndNotes() {
		saveFigures = new ArrayList<SaveFigure>();
		for (int i = 0; i < saveOnePageStorys.size(); i++) {
			saveFigures.addAll(saveFigureService.getAllSaveFigureByPageId(oneBookId,
					saveOnePageStorys.get(i).onePageId));
		}
		notationBrushs = notationBrushService.getAllNotationBrush(oneBookId);
	}

	/**
	 * Starts the upload (files, then saveWork) off the main thread; the outcome goes to the
	 * screen named by intoName.
	 */
	public void ossUploadCover() {
		// When a user is logged in, its id is put in OSSConfig.userId before any storage key is
		// built.
		User user = new UserService(context).getLoginUser();
		if (user != null && user.userId != null) {
			OSSConfig.userId = user.userId;
		}
		// Each part is loaded only while it is still null, so data already set by initData or by a
		// caller is used as it stands.
		if (saveOneBookStory == null) {
			saveOneBookStory = saveOneBookStoryService.getSaveOneBookStoryId(oneBookId);
		}
		if (saveOnePageStorys == null) {
			saveOnePageStorys = saveOnePageStoryService.getSaveOnePageStoryByBookId(oneBookId);
		}
		if (saveTexts == null) {
			saveTexts = saveTextService.getAllSaveText(oneBookId);
		}
		if (saveBackGrounds == null) {
			saveBackGrounds = saveBackGroundService.getSaveBackGroundByBookId(oneBookId);
		}
		// Figures and notes load together, so both are reloaded if either one is missing.
		if (saveFigures == null || notationBrushs == null) {
			loadFiguresAndNotes();
		}
		// The statics are copied now, so a change made while the task runs does not redirect the
		// report.
		final String reportTo = intoName;
		final int userLogin = USERLOGIN;
		final String urlStr = Server_Cofig.geturlStr(activity, activity, "saveWork");
		DownloadAsyncTask dat = new DownloadAsyncTask(activity, false) {
			HandleResult hr = new HandleResult();

			@Override
			protected Integer doInBackground(Integer... params) {
				// A failed file upload returns -1, which onPostExecute turns into "Nullfalse";
				// saveWork is then not called.
				if (!uploadFiles(this)) {
					return -1;
				}
				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				try {
					list.add(new BasicNameValuePair("params", workParams().toString()));
				} catch (JSONException e) {
					CrashTyCatch.sendCrashToWeb(context, e);
					hr.setIsDownloaduccess("errors");
					// Returns 1 so that onPostExecute keeps the "errors" status set here instead
					// of replacing it with "Nullfalse".
					return 1;
				}
				resultGroup = downloadDB(urlStr, list);
				// An empty or missing reply counts as a connection failure.
				if (resultGroup == null || resultGroup.equals("")) {
					return -1;
				}
				hr = processByCode(resultGroup, activity, userLogin);
				// The DB rows change only after the server accepted the work.
				if ("true".equals(hr.getIsDownloaduccess())) {
					saveUrls();
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// A -1 from any stage becomes "Nullfalse", which report shows as the
				// connection-failure toast.
				if (result != 1) {
					hr.setIsDownloaduccess("Nullfalse");
				}
				report(reportTo, hr);
			}
		};
		dat.execute(1);
	}

	/**
	 * Uploads the work's files that exist locally and keeps their URLs in the entities and the
	 * per-page lists. False when one upload failed.
	 */
	private boolean uploadFiles(DownloadAsyncTask task) {
		// null means the upload failed and stops everything. "" means there is no cover file, and
		// the old serverPathUrl is kept.
		String cover = upload(task, OSSConfig.UPLOADOBJECT_WORKCOVER(oneBookId), "", saveOneBookStory.coverId);
		if (cover == null) {
			return false;
		}
		if (!"".equals(cover)) {
			saveOneBookStory.serverPathUrl = cover;
		}
		// Maps textId to its SaveText so each page can find its caption; with duplicate textIds
		// the last one wins.
		Map<String, SaveText> texts = new HashMap<String, SaveText>();
		for (SaveText saveText : saveTexts) {
			texts.put(saveText.textId, saveText);
		}
		// The lists are recreated on each run, so a retry does not append to the entries of an
		// earlier attempt.
		brushPath = new ArrayList<String>();
		textPath = new ArrayList<String>();
		backgroundPath = new ArrayList<String>();
		figurePath = new ArrayList<String>();
		figurePaths = new ArrayList<List<String>>();
		for (int i = 0; i < saveOnePageStorys.size(); i++) {
			SaveOnePageStory page = saveOnePageStorys.get(i);
			// Page files are named after the page, so files with the same name on different pages
			// get distinct keys. For example, page "p1" with shot.png is stored under the key
			// prefix plus "p1_shot.png".
			String prefix = page.onePageId + "_";
			String url = upload(task, OSSConfig.UPLOADOBJECT_PAGE(oneBookId), prefix, page.screenshots2);
			if (url == null) {
				return false;
			}
			if (!"".equals(url)) {
				page.serverPathUrl = url;
			}
			url = upload(task, OSSConfig.UPLOADOBJECT_BRUSH(oneBookId), prefix, page.brushPath);
			if (url == null) {
				return false;
			}
			if (!"".equals(url)) {
				page.serverbrushUrl = url;
			}
			// Added even when it is "", so brushPath keeps one entry per page.
			brushPath.add(url);
			SaveText saveText = texts.get(page.textId);
			// Reset so that a page without text adds "" instead of the brush URL.
			url = "";
			if (saveText != null) {
				url = upload(task, OSSConfig.UPLOADOBJECT_VOICE(oneBookId), prefix, saveText.recordPath);
				if (url == null) {
					return false;
				}
				if (!"".equals(url)) {
					saveText.serverPathUrl = url;
				}
			}
			textPath.add(url);
			url = "";
			for (SaveBackGround background : saveBackGrounds) {
				// Only photo backgrounds (backgroundIsphoto "1") have a file to upload; the others
				// are skipped.
				if (page.onePageId.equals(background.onePageId) && "1".equals(background.backgroundIsphoto)) {
					url = upload(task, OSSConfig.UPLOADOBJECT_BACKGROUND(oneBookId), prefix, background.backGroundPath);
					if (url == null) {
						return false;
					}
					if (!"".equals(url)) {
						background.serverPath = url;
					}
				}
			}
			backgroundPath.add(url);
			List<String> figureUrls = new ArrayList<String>();
			for (SaveFigure figure : saveFigures) {
				// Only photo figures are uploaded, and a figure URL goes into the lists only when
				// a file was actually sent.
				if (page.onePageId.equals(figure.onePageId) && "1".equals(figure.figureIsphoto)) {
					url = upload(task, OSSConfig.UPLOADOBJECT_FIGURE(oneBookId), prefix, figure.figurePath);
					if (url == null) {
						return false;
					}
					if (!"".equals(url)) {
						figure.serverPath = url;
						figureUrls.add(url);
						figurePath.add(url);
					}
				}
			}
			figurePaths.add(figureUrls);
		}
		// Notes are uploaded after all pages. The "note_" prefix keeps their keys apart from the
		// page brush layers, which share the same brush folder.
		for (NotationBrush notationBrush : notationBrushs) {
			String url = upload(task, OSSConfig.UPLOADOBJECT_BRUSH(oneBookId),
					"note_" + notationBrush.onePageId + "_", notationBrush.brushPath);
			if (url == null) {
				return false;
			}
			if (!"".equals(url)) {
				notationBrush.serverPath = url;
			}
		}
		return true;
	}

	/**
	 * Uploads localPath under keyPrefix + namePrefix + its file name. Returns the URL, "" when
	 * there is no such local file, or null when the upload failed.
	 */
	private String upload(DownloadAsyncTask task, String keyPrefix, String namePrefix, String localPath) {
		if (localPath == null || "".equals(localPath)) {
			return "";
		}
		File file = new File(localPath);
		// isFile is false for a missing path or a directory; both count as no file rather than a
		// failure.
		if (!file.isFile()) {
			return "";
		}
		// The key is keyPrefix, namePrefix and the file's own name. For example, "p1_" and
		// /sdcard/a.png give keyPrefix + "p1_a.png".
		return task.uploadOSSFiles(activity, keyPrefix + namePrefix + file.getName(), localPath);
	}

	/**
	 * The params of saveWork.
	 */
	private JSONObject workParams() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("work_id", oneBookId);
		// A null title or author leaves its key out, because JSONObject.put removes a key given
		// null.
		params.put("title", saveOneBookStory.storyTitle);
		params.put("author", saveOneBookStory.storyAuthor);
		// A URL that was never set is sent as "".
		params.put("cover_url", saveOneBookStory.serverPathUrl == null ? "" : saveOneBookStory.serverPathUrl);
		params.put("type", "");
		params.put("is_publish", "0");
		params.put("group_id", "");
		Map<String, SaveText> texts = new HashMap<String, SaveText>();
		for (SaveText saveText : saveTexts) {
			texts.put(saveText.textId, saveText);
		}
		JSONArray pages = new JSONArray();
		for (SaveOnePageStory page : saveOnePageStorys) {
			// A page without a caption gets an empty desc and audio and no font fields.
			SaveText saveText = texts.get(page.textId);
			JSONObject obj = new JSONObject();
			obj.put("img", page.serverPathUrl == null ? "" : page.serverPathUrl);
			if (saveText != null) {
				obj.put("desc", saveText.caption);
				obj.put("audio", saveText.serverPathUrl == null ? "" : saveText.serverPathUrl);
				obj.put("word_type", saveText.captionFontStyle);
				obj.put("word_size", saveText.captionFontSizeIndex);
				// The colour tags are converted to colour values by StringUtils before sending.
				obj.put("word_color", StringUtils.getTextColor(saveText.captionFontColorTag));
				obj.put("background_color", StringUtils.getTextBackColor(saveText.captionBackgroundColorTag));
			} else {
				obj.put("desc", "");
				obj.put("audio", "");
			}
			pages.put(obj);
		}
		params.put("pages", pages);
		// Each entity is serialized with Gson and parsed back into org.json, so it nests as JSON
		// rather than as a string. The server URLs set during the upload are included.
		params.put("book", new JSONObject(gson.toJson(saveOneBookStory)));
		params.put("page_list", new JSONArray(gson.toJson(saveOnePageStorys)));
		params.put("text_list", new JSONArray(gson.toJson(saveTexts)));
		params.put("background_list", new JSONArray(gson.toJson(saveBackGrounds)));
		params.put("figure_list", new JSONArray(gson.toJson(saveFigures)));
		params.put("brush_list", new JSONArray(gson.toJson(notationBrushs)));
		return params;
	}

	/**
	 * Keeps the storage URLs in the DB and marks the book uploaded.
	 */
	private void saveUrls() {
		// The book row is updated with the cover URL before the upload flag is set. isUpload is
		// also set in memory, so this object matches the DB.
		saveOneBookStoryService.updateSaveOneBookStory(saveOneBookStory);
		saveOneBookStoryService.updateIsUpload(oneBookId, "1");
		saveOneBookStory.isUpload = "1";
		saveOnePageStoryService.save(saveOnePageStorys);
		saveTextService.save(saveTexts);
		saveBackGroundService.save(saveBackGrounds);
		saveFigureService.save(saveFigures);
	}

	/**
	 * Hands the outcome to the screen: the library and the print order go on with their next book,
	 * the save screen asks for the share information, the viewer opens the comments.
	 */
	private void report(String reportTo, HandleResult hr) {
		boolean ok = "true".equals(hr.getIsDownloaduccess());
		if ("myLibraryActivity".equals(reportTo)) {
			// The library uploads in the background: a failure ends the round quietly, the rest is
			// sent on the next sync.
			MyLibraryActivity act = (MyLibraryActivity) activity;
			if (ok) {
				// The counter is advanced before isUpload, so the screen moves on; on failure it
				// is reset to 0.
				act.UPLOAD_DATA++;
				act.isUpload();
			} else {
				act.UPLOAD_DATA = 0;
			}
			return;
		}
		if (!ok) {
			StringUtils.stopProgressDialog();
			if ("errors".equals(hr.getIsDownloaduccess())) {
				Toast.makeText(context, "数据请求失败！", Toast.LENGTH_SHORT).show();
			} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
				Toast.makeText(context, "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
			} else {
				// Any other failure shows the server's message, read from groupName.
				Toast.makeText(context, hr.getGroupName(), Toast.LENGTH_LONG).show();
			}
			return;
		}
		if ("confirmBookorderActivity".equals(reportTo)) {
			ConfirmBookOrderActivity act = (ConfirmBookOrderActivity) activity;
			// The same counter step as the library, but here it happens only on success.
			act.UPLOAD_DATA++;
			act.isUpload();
		} else if ("saveMystoryActivity".equals(reportTo)) {
			((SaveMyStoryActivity) activity).saveAndShares();
		} else if ("libraryActivity".equals(reportTo)) {
			// Only this branch closes the dialog itself; the order and save screens go on with
			// their own steps.
			StringUtils.stopProgressDialog();
			// Both check screens report as "libraryActivity", so the concrete class decides which
			// startComment runs.
			if (activity instanceof LibraryCheckActivity) {
				((LibraryCheckActivity) activity).startComment();
			} else if (activity instanceof LibraryCheckActivity2) {
				((LibraryCheckActivity2) activity).startComment();
			}
		}
	}
}
