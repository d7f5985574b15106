/*
 * Builds request parameters for a user's class groups or a group's works and posts them through
 * the inherited post. Each reply parser turns the JSON into entities and stores them in the local
 * DB before the result reaches handlerLoginInfo. The group parser saves UserGroup rows and returns
 * their ids. The works parser saves OtherStoryBook, OtherStoryPage and OtherStoryTime rows,
 * carries over the local paths of files already downloaded, and stores each work's notes through
 * MyLibraryInterfaceService.saveNotes. Every row is keyed by TYPE_GROUP and the group id, which
 * keeps group works apart from other stories in the same tables.
 */
package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;

import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.OtherStory;
import com.dorvoria.longlongago.entity.OtherStoryBook;
import com.dorvoria.longlongago.entity.OtherStoryPage;
import com.dorvoria.longlongago.entity.OtherStoryTime;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.server.OtherStoryBookService;
import com.dorvoria.longlongago.server.OtherStoryPageService;
import com.dorvoria.longlongago.server.OtherStoryTimeService;
import com.dorvoria.longlongago.server.UserGroupService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dorvoria.longlongago.util.DownloadAsyncTask.ok;

/**
 * Requests of the user centre: the user's class groups (UserCenterActivity, homework in
 * SaveMyStoryActivity) and the works of a group (UserCenterCheckWorkActivity), stored in the
 * local DB, and their files. Every outcome goes to handlerLoginInfo with the caller's what value.
 */
public abstract class UserCenterInterfaceService extends InterfaceService {

	/** Works of a class group are stored under this type (OtherStoryPage.type). */
	static final String TYPE_GROUP = "1";

	/**
	 * 获取用户的班级 (getGroups) of the logged-in user.
	 */
	public void getGroupsData(Activity act, int what, boolean showDialog, int USERLOGIN) {
		// A null groupId asks for all groups, and -1 is the position, which the parser hands back
		// unchanged.
		getGroupsData(act, null, new UserService(act).getLoginUser().userId, -1, what, showDialog, USERLOGIN);
	}

	/**
	 * 获取用户的班级 (getGroups): groupId null for all groups, else only that one; the groups are
	 * stored for userId, their ids in getList(), position is handed back in getPosition().
	 */
	public void getGroupsData(final Activity act, String groupId, final String userId, final int position,
			int what, boolean showDialog, int USERLOGIN) {
		// With a null groupId the params stay an empty object, so the request is posted as "{}".
		JSONObject params = new JSONObject();
		try {
			if (groupId != null) {
				params.put("group_id", groupId);
			}
		} catch (JSONException e) {
			// A JSON failure is only reported, and the request is still posted with whatever
			// params were filled.
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		// The parser runs only on a reply that came back; the saves and the id list below happen
		// inside it, before handlerLoginInfo sees the result.
		post(act, "getGroups", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				JSONArray data = reply.getJSONArray("data");
				List<UserGroup> userGroups = new ArrayList<UserGroup>();
				List<String> groupIds = new ArrayList<String>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					UserGroup userGroup = new UserGroup();
					userGroup.groupId = obj.getString("group_id");
					userGroup.userId = userId;
					userGroup.groupName = obj.getString("group_name");
					userGroup.photo = obj.optString("photo");
					// isLoad starts at "0" for every group in the reply, whatever was stored
					// before, unlike the works below, which keep their download state.
					userGroup.isLoad = "0";
					userGroup.in_group = "1";
					userGroups.add(userGroup);
					groupIds.add(userGroup.groupId);
				}
				new UserGroupService(act).save(userGroups);
				hr.setList(groupIds);
				// The parser never reads position; it only travels back so the caller can tell
				// which item asked, for example -1 from the short overload.
				hr.setPosition(position);
				return hr;
			}
		});
	}

	/**
	 * 获取班级的作品 (getNewWorksByGroup): stores the works, their dates and pages, keeping the
	 * download state of files already fetched; the work ids in getList(), the works by date in
	 * getOtherStories().
	 */
	public void getNewWorksByGroup(final Activity act, final String groupId, int what, boolean showDialog,
			int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("group_id", groupId);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "getNewWorksByGroup", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				OtherStoryBookService bookService = new OtherStoryBookService(act);
				OtherStoryPageService pageService = new OtherStoryPageService(act);
				JSONArray data = reply.getJSONArray("data");
				List<OtherStoryBook> books = new ArrayList<OtherStoryBook>();
				List<OtherStoryPage> pages = new ArrayList<OtherStoryPage>();
				List<String> workIds = new ArrayList<String>();
				// LinkedHashMap keeps the dates in the order their first work appears in the
				// reply, so getOtherStories() follows the server's order of works.
				Map<String, List<OtherStoryBook>> byTime = new LinkedHashMap<String, List<OtherStoryBook>>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject work = data.getJSONObject(i);
					OtherStoryBook book = new OtherStoryBook();
					book.work_id = work.getString("work_id");
					book.id = book.work_id;
					book.userId = work.getString("user_id");
					book.nick_name = work.optString("nick_name");
					book.work_title = work.optString("title");
					book.work_pic = work.getString("cover_url");
					book.creatTime = work.getString("create_time");
					book.type = TYPE_GROUP;
					book.groupId = groupId;
					OtherStoryBook stored = bookService.getAllOtherStoryBookByWorkId(book.work_id, TYPE_GROUP, groupId);
					// Download state carries over only when the stored cover URL equals the new
					// one and was loaded. A changed cover_url sets isLoad to "0" and drops the old
					// coverLocalPath.
					if (book.work_pic.equals(stored.work_pic) && "1".equals(stored.isLoad)) {
						book.isLoad = "1";
						book.coverLocalPath = stored.coverLocalPath;
					} else {
						book.isLoad = "0";
					}
					book.work_items = new ArrayList<OtherStoryPage>();
					JSONArray items = work.getJSONArray("pages");
					for (int n = 0; n < items.length(); n++) {
						JSONObject item = items.getJSONObject(n);
						OtherStoryPage page = new OtherStoryPage();
						page.oneBookId = book.work_id;
						// Pages are numbered from 1 by their position in the reply, and the same n
						// + 1 looks up the stored page, so matching is by position rather than by
						// content.
						page.onePageId = (n + 1) + "";
						page.img = item.optString("img");
						page.audio = item.optString("audio");
						page.desc = item.optString("desc");
						page.word_type = item.optString("word_type");
						page.word_size = item.optString("word_size");
						page.word_color = item.optString("word_color");
						page.background_color = item.optString("background_color");
						page.type = TYPE_GROUP;
						page.groupId = groupId;
						OtherStoryPage old = pageService.getOtherStoryPageByWorkId(book.work_id, n + 1, TYPE_GROUP, groupId);
						if (page.img.equals(old.img) && "1".equals(old.isLoadImg)) {
							page.isLoadImg = "1";
							page.localPath = old.localPath;
						} else {
							page.isLoadImg = "0";
						}
						// Image and audio are checked separately: a page whose image changed but
						// whose audio did not keeps only localAudio.
						if (page.audio.equals(old.audio) && "1".equals(old.isLoadAudio)) {
							page.isLoadAudio = "1";
							page.localAudio = old.localAudio;
						} else {
							page.isLoadAudio = "0";
						}
						book.work_items.add(page);
					}
					pages.addAll(book.work_items);
					books.add(book);
					workIds.add(book.work_id);
					// The first ten characters of create_time form the day key, and a shorter
					// value is used whole. Works whose times share those ten characters land in
					// one OtherStory.
					String storyTime = book.creatTime.length() > 10 ? book.creatTime.substring(0, 10) : book.creatTime;
					if (!byTime.containsKey(storyTime)) {
						byTime.put(storyTime, new ArrayList<OtherStoryBook>());
					}
					byTime.get(storyTime).add(book);
					// Notes are saved inside the loop. If a later work lacks a required key and
					// getString throws, the notes of earlier works are already stored, while no
					// book, page or date of this reply is.
					MyLibraryInterfaceService.saveNotes(act, book.work_id, work);
				}
				List<OtherStoryTime> times = new ArrayList<OtherStoryTime>();
				List<OtherStory> otherStories = new ArrayList<OtherStory>();
				for (Map.Entry<String, List<OtherStoryBook>> entry : byTime.entrySet()) {
					OtherStoryTime time = new OtherStoryTime();
					time.storyTime = entry.getKey();
					time.type = TYPE_GROUP;
					time.groupId = groupId;
					times.add(time);
					otherStories.add(new OtherStory(entry.getKey(), entry.getValue()));
				}
				// Books, pages and dates are saved only after every work in the reply has been
				// parsed.
				bookService.save(books);
				pageService.save(pages);
				new OtherStoryTimeService(act).save(times);
				hr.setList(workIds);
				hr.setOtherStories(otherStories);
				return hr;
			}
		});
	}
}
