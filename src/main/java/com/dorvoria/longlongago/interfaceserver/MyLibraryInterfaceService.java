package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.OrderTemp;
import com.dorvoria.longlongago.entity.NotationBrush;
import com.dorvoria.longlongago.entity.RecordTable;
import com.dorvoria.longlongago.entity.SaveBackGround;
import com.dorvoria.longlongago.entity.SaveFigure;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.RecordTableService;
import com.dorvoria.longlongago.server.SaveBackGroundService;
import com.dorvoria.longlongago.server.SaveFigureService;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.DownloadAsyncTask;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Callback;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dorvoria.longlongago.util.DownloadAsyncTask.ok;

/**
 * Requests of the library (MyLibraryActivity, MylibraryDownloadData): the user's works on the
 * server, deleting works, elected works, print prices and the works' files. Every outcome goes
 * to handlerLoginInfo with the caller's what value.
 */
public abstract class MyLibraryInterfaceService extends InterfaceService {

	static Gson gson = new Gson();

	/**
	 * 获取用户服务器上的所有作品 (GetWorkByUuid): stores the works the device does not hold yet.
	 */
	public void GetWorkByUuid(final Activity act, final String userId, final int what, boolean showDialog,
			final int USERLOGIN) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userId);
		post(act, "GetWorkByUuid", new JSONObject(map).toString(), what, showDialog, USERLOGIN, null, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				JSONArray data = reply.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					saveWorkData(act, data.getJSONObject(i), userId);
				}
				return ok(reply);
			}
		});
	}

	/**
	 * 获取单个作品 (getWorkById): stores what the device lacks of the work and its notes.
	 */
	public void getWorkById(final Activity act, String oneBookId, final String userId, final int what,
			boolean showDialog, final int USERLOGIN) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("work_id", oneBookId);
		map.put("user_id", userId);
		post(act, "getWorkById", new JSONObject(map).toString(), what, showDialog, USERLOGIN, null, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				saveWorkData(act, reply.getJSONObject("data"), userId);
				return ok(reply);
			}
		});
	}

	/**
	 * 删除作品 (delWorks): workIds comma-separated. When no reply comes the request is kept as a
	 * RecordTable row of userId (null: the logged-in user), which MyLibraryActivity sends again.
	 */
	public void delWorksData(final Activity act, String userId, String workIds, final int what, boolean showDialog,
			final int USERLOGIN) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("work_ids", workIds);
		RecordTable record = new RecordTable();
		record.interfaceName = "delWorks";
		record.jsonData = new JSONObject(map).toString();
		record.userId = userId != null ? userId : new UserService(act).getLoginUser().userId;
		record.recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		post(act, "delWorks", record.jsonData, what, showDialog, USERLOGIN, record, null);
	}

	/**
	 * 重发记录的请求: posts jsonData as the params of the function interfaceName.
	 */
	public void recordTableData(Activity act, String jsonData, String interfaceName, int what, boolean showDialog,
			int USERLOGIN) {
		post(act, interfaceName, jsonData, what, showDialog, USERLOGIN, null, null);
	}

	/**
	 * 获取被选中的作品 (getMyElectedWorkIds): getMapList() holds work_id and progress of each.
	 */
	public void getMyElectedWorkIds(Activity act, int what, boolean showDialog, int USERLOGIN) {
		post(act, "getMyElectedWorkIds", "{}", what, showDialog, USERLOGIN, null, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				JSONArray data = reply.getJSONArray("data");
				List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < data.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("work_id", data.getJSONObject(i).getString("work_id"));
					map.put("progress", data.getJSONObject(i).getString("progress"));
					mapList.add(map);
				}
				hr.setMapList(mapList);
				return hr;
			}
		});
	}

	/**
	 * 获取打印价格 (getPrintWorksPrice): workIds comma-separated; getOrderTemps() holds the price
	 * and the unpaid print order already made for these works, if any.
	 */
	public void getPrintWorksPrice(Activity act, String workIds, int what, boolean showDialog, int USERLOGIN) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("work_ids", workIds);
		post(act, "getPrintWorksPrice", new JSONObject(map).toString(), what, showDialog, USERLOGIN, null,
				new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				JSONArray data = reply.getJSONArray("data");
				List<OrderTemp> orderTemps = new ArrayList<OrderTemp>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					OrderTemp orderTemp = new OrderTemp();
					orderTemp.orderId = obj.getString("order_id");
					orderTemp.pay_status = obj.getString("pay_status");
					orderTemp.pay_url = obj.getString("pay_url");
					orderTemp.pay_price = obj.getString("pay_price");
					orderTemp.compete_id = obj.getString("compete_id");
					orderTemps.add(orderTemp);
				}
				hr.setOrderTemps(orderTemps);
				return hr;
			}
		});
	}

	/**
	 * Stores a work object of a reply: the book when the device does not hold it,
	 * its pages, texts, backgrounds and figures when the device has no pages of it (local paths
	 * emptied, so MylibraryDownloadData fetches the files), and the notes not yet held.
	 */
	static void saveWorkData(Context context, JSONObject work, String userId) throws JSONException {
		String workId = work.getString("work_id");
		SaveOneBookStoryService bookService = new SaveOneBookStoryService(context);
		if (!"true".equals(bookService.isBookExit(workId))) {
			SaveOneBookStory book = work.has("book")
					? gson.fromJson(work.getJSONObject("book").toString(), SaveOneBookStory.class)
					: new SaveOneBookStory();
			book.oneBookId = workId;
			book.storyTitle = work.optString("title");
			book.storyAuthor = work.optString("author");
			book.serverPathUrl = work.optString("cover_url");
			if (book.bookTime == null) {
				book.bookTime = work.optString("create_time");
			}
			book.coverId = "";
			book.isCover = "0";
			book.userId = userId;
			book.isUpload = "1";
			book.isDownLoad = "1";
			book.progress = work.optString("progress");
			bookService.save(book);
		}
		SaveOnePageStoryService pageService = new SaveOnePageStoryService(context);
		if (pageService.getSaveOnePageStoryByBookId(workId).size() == 0) {
			List<SaveOnePageStory> pages = list(work, "page_list", SaveOnePageStory[].class);
			List<SaveText> texts = list(work, "text_list", SaveText[].class);
			List<SaveBackGround> backGrounds = list(work, "background_list", SaveBackGround[].class);
			List<SaveFigure> figures = list(work, "figure_list", SaveFigure[].class);
			if (pages.size() == 0) {
				// Saved without the whole work: pages and texts from the shared page list, and a
				// plain background for each page, which the edit chain reads page by page.
				JSONArray items = work.optJSONArray("pages");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					SaveOnePageStory page = new SaveOnePageStory();
					page.onePageId = workId + "_" + (i + 1);
					page.pageNum = (i + 1) + "";
					page.textId = page.onePageId;
					page.serverPathUrl = item.optString("img");
					pages.add(page);
					SaveText text = new SaveText();
					text.textId = page.onePageId;
					text.onePageId = page.onePageId;
					text.caption = item.optString("desc");
					text.captionFontStyle = item.optString("word_type");
					text.captionFontSizeIndex = item.optString("word_size");
					text.captionFontColorTag = item.optString("word_color");
					text.captionBackgroundColorTag = item.optString("background_color");
					text.serverPathUrl = item.optString("audio");
					texts.add(text);
					SaveBackGround backGround = new SaveBackGround();
					backGround.backGroundId = page.onePageId;
					backGround.onePageId = page.onePageId;
					backGround.backgroundIsphoto = "0";
					backGrounds.add(backGround);
				}
			}
			for (SaveOnePageStory page : pages) {
				page.oneBookId = workId;
				page.screenshots2 = "";
				page.brushPath = "";
			}
			for (SaveText text : texts) {
				text.oneBookId = workId;
				text.recordPath = "";
			}
			for (SaveBackGround backGround : backGrounds) {
				backGround.oneBookId = workId;
				backGround.isLoad = "0";
			}
			for (SaveFigure figure : figures) {
				figure.oneBookId = workId;
				figure.isLoad = "0";
			}
			pageService.save(pages);
			new SaveTextService(context).save(texts);
			new SaveBackGroundService(context).save(backGrounds);
			new SaveFigureService(context).save(figures);
		}
		saveNotes(context, workId, work);
	}

	/**
	 * Stores the notes of a work object's brush_list that the device does not hold yet.
	 */
	static void saveNotes(Context context, String workId, JSONObject work) {
		NotationBrushService notationBrushService = new NotationBrushService(context);
		List<NotationBrush> notes = new ArrayList<NotationBrush>();
		for (NotationBrush note : list(work, "brush_list", NotationBrush[].class)) {
			if (!"true".equals(notationBrushService.isNotationExit(workId, note.onePageId))) {
				note.onebookId = workId;
				note.brushPath = "";
				note.isDownLoad = "0";
				notes.add(note);
			}
		}
		notationBrushService.save(notes);
	}

	/** The entities of a JSON array in a work object, empty when it has none. */
	static <T> List<T> list(JSONObject work, String key, Class<T[]> type) {
		JSONArray array = work.optJSONArray(key);
		if (array == null) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(Arrays.asList(gson.fromJson(array.toString(), type)));
	}

	/**
	 * Posts params (a JSON object) to func through DownloadAsyncTask.post; the outcome goes to
	 * handlerLoginInfo. When no reply came ("Nullfalse") record, if any, is kept.
	 */
	private void post(final Activity act, String func, String params, final int what, boolean showDialog,
			int USERLOGIN, final RecordTable record, Parser parser) {
		DownloadAsyncTask.post(act, func, params, showDialog, USERLOGIN, parser, new Callback() {
			@Override
			public void done(HandleResult hr) {
				if (record != null && "Nullfalse".equals(hr.getIsDownloaduccess())) {
					new RecordTableService(act).save(record);
				}
				handlerLoginInfo(hr, what);
			}
		});
	}
}
