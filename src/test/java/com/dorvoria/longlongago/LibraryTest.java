package com.dorvoria.longlongago;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dorvoria.longlongago.activity.DeletePageActivity;
import com.dorvoria.longlongago.activity.EditPageActivity;
import com.dorvoria.longlongago.activity.LibraryCheckActivity;
import com.dorvoria.longlongago.activity.MyLibraryActivity;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.RecordTableService;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.stub.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's own library: books kept on the device, MyLibraryActivity's list, sync, delete, open
 * and edit, and the editor's guide.
 */
public class LibraryTest extends AppTestBase {

	@Test
	public void bookSavedReadBackThenDeletedAsTheLibraryDeletesIt() throws Exception {
		// Logs in first so the kept books can carry this account's user id.
		User user = loggedInUser("13800000001");
		keptBook("A", "Moon", user.userId, "1", "20");
		keptBook("B", "Sun", user.userId, "1", "10");
		// Only A also exists on the server, so deleting it must remove it there too, as the check
		// on serverWorks below confirms.
		uploaded(user, "A");
		SaveOneBookStory a = new SaveOneBookStoryService(context).getSaveOneBookStoryId("A");
		assertEquals("Moon", a.storyTitle);
		List<SaveOnePageStory> pages = new SaveOnePageStoryService(context).getSaveOnePageStoryByBookId("A");
		// keptBook saves page 2 before page 1, yet the pages come back as A1 then A2.
		assertEquals(Arrays.asList("A1", "A2"), Arrays.asList(pages.get(0).onePageId, pages.get(1).onePageId));
		List<SaveText> texts = new SaveTextService(context).getAllSaveText("A");
		assertEquals(Arrays.asList("Moon page 1", "Moon page 2"), Arrays.asList(texts.get(0).caption, texts.get(1).caption));
		assertTrue(new File(pages.get(1).screenshots2).isFile());

		MyLibraryActivity library = openLibrary();
		assertEquals(2, grid(library).getChildCount());
		// B is tapped twice, which unchooses it, so A is the only book deleted.
		chooseAndDelete(library, "B", "B", "A"); // B chosen, then unchosen again
		// The delete runs in the background, so the test waits until isBookExit stops answering
		// "true".
		waitUntil("book A deleted", () -> !"true".equals(new SaveOneBookStoryService(context).isBookExit("A")));
		assertEquals(0, new SaveOnePageStoryService(context).getSaveOnePageStoryByBookId("A").size());
		assertEquals(0, new SaveTextService(context).getAllSaveText("A").size());
		// The book's picture and voice folders go with it.
		assertFalse(new File(SystemData.SCREENSHOTS2 + "/A").exists());
		assertFalse(new File(SystemData.VOICEFILE + "/A").exists());
		assertEquals(0, serverWorks(user).length());
		assertEquals(2, new SaveOnePageStoryService(context).getSaveOnePageStoryByBookId("B").size());
		// After the delete the library has left manage mode, and its adapter holds only B.
		assertFalse(library.isManager);
		assertEquals(1, grid(library).getAdapter().getCount());
	}

	@Test
	public void syncReplaysAnOfflineDeleteMarksElectedWorksAndUploadsTheRest() throws Exception {
		User user = loggedInUser("13800000002");
		// X and Y are uploaded, Y is marked elected, and Z is kept on the device only with
		// isUpload "0".
		keptBook("X", "Gone", user.userId, "1", "30");
		keptBook("Y", "Prize", user.userId, "1", "20");
		keptBook("Z", "New", user.userId, "0", "10");
		uploaded(user, "X");
		uploaded(user, "Y");
		backend.electWork("Y");

		String port = System.getProperty("http.proxyPort");
		// Port 0 picks any free port. The thread accepts each connection and closes it at once, so
		// every request fails; its loop ends on the exception thrown when try-with-resources
		// closes the socket.
		try (ServerSocket silent = new ServerSocket(0)) { // the server does not answer: every request drops
			new Thread(() -> {
				try {
					while (true) {
						silent.accept().close();
					}
				} catch (Exception closed) {
				}
			}).start();
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			ActivityController<MyLibraryActivity> offline = Robolectric.buildActivity(MyLibraryActivity.class).setup();
			// The failed sync shows this toast, which marks the moment the library has given up.
			waitUntil("sync fails", () -> "链接服务器失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
			chooseAndDelete(offline.get(), "X");
			// Offline, the delete is kept as one "delWorks" record for the user, and book X stays
			// on the device.
			waitUntil("delete kept for later", () -> new RecordTableService(context).getRecordTableByInterName("delWorks", user.userId).size() == 1);
			assertEquals("true", new SaveOneBookStoryService(context).isBookExit("X"));
			offline.pause().stop().destroy();
		}
		System.setProperty("http.proxyPort", port);

		// Opening the library online replays the kept delete, clears its record and uploads Z.
		MyLibraryActivity library = openLibrary();
		waitUntil("book Z uploaded", () -> "1".equals(new SaveOneBookStoryService(context).getSaveOneBookStoryId("Z").isUpload));
		assertEquals(0, new RecordTableService(context).getRecordTableByInterName("delWorks", user.userId).size());
		JSONArray works = serverWorks(user);
		// X is gone from the server, leaving Y first and then Z with both of its pages.
		assertEquals(2, works.length());
		assertEquals("Y", works.getJSONObject(0).getString("work_id"));
		assertEquals("Z", works.getJSONObject(1).getString("work_id"));
		assertEquals(2, works.getJSONObject(1).getJSONArray("pages").length());
		for (SaveOnePageStory page : new SaveOnePageStoryService(context).getSaveOnePageStoryByBookId("Z")) {
			// Each uploaded picture and voice must match the device file byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(page.screenshots2).toPath()), backend.getFile(page.serverPathUrl));
		}
		for (SaveText text : new SaveTextService(context).getAllSaveText("Z")) {
			assertArrayEquals(Files.readAllBytes(new File(text.recordPath).toPath()), backend.getFile(text.serverPathUrl));
		}
		// The elected work Y is stored with progress "2". Its grid item shows the imageView5 mark,
		// and its edit button is disabled.
		assertEquals("2", new SaveOneBookStoryService(context).getSaveOneBookStoryId("Y").progress);
		View prize = item(library, "Y");
		assertEquals(View.VISIBLE, prize.findViewById(R.id.mylibrary_main_item_imageView5).getVisibility());
		assertFalse(prize.findViewById(R.id.mylibrary_main_item_Button1).isEnabled());
	}

	@Test
	public void newTokenFetchesTheUsersWorksWhichThenOpenAndEdit() throws Exception {
		User user = loggedInUser("13800000003");
		byte[] cover = "cover-W1".getBytes();
		String note = "http://" + Backend.STORAGE_HOST + "/notes/W1-1.png";
		for (String id : new String[] { "W1", "W2" }) {
			JSONArray pages = new JSONArray();
			for (int n = 1; n <= 2; n++) {
				String img = "http://" + Backend.STORAGE_HOST + "/other/" + id + "/p" + n + ".png";
				String audio = "http://" + Backend.STORAGE_HOST + "/other/" + id + "/v" + n + ".amr";
				backend.putFile(img, (id + " picture " + n).getBytes());
				backend.putFile(audio, (id + " voice " + n).getBytes());
				pages.put(new JSONObject().put("img", img).put("desc", id + " page " + n).put("audio", audio));
			}
			String coverUrl = "http://" + Backend.STORAGE_HOST + "/other/" + id + "/cover.jpg";
			backend.putFile(coverUrl, ("cover-" + id).getBytes());
			assertEquals(1, api("saveWork", user.token, new JSONObject().put("work_id", id).put("title", "T" + id)
					.put("author", "Ann").put("cover_url", coverUrl).put("type", "").put("pages", pages)).getInt("code"));
		}
		backend.putFile(note, "note".getBytes());
		// A note drawn on page 1 of W1, which opening the work must download.
		backend.addNote("W1", "1", note, "1");

		MyLibraryActivity library = openLibrary();
		// The fetch ends by storing the user's token in the MylibraryToken preferences. The test
		// waits on that before counting the fetched works.
		waitUntil("token kept", () -> user.token.equals(context.getSharedPreferences("MylibraryToken", Context.MODE_PRIVATE).getString("token", "")));
		assertEquals(2, grid(library).getAdapter().getCount());
		SaveOneBookStory w1 = new SaveOneBookStoryService(context).getSaveOneBookStoryId("W1");
		assertArrayEquals(cover, Files.readAllBytes(new File(w1.coverId).toPath()));

		// Tapping the cover picture opens LibraryCheckActivity for viewing, with the extras
		// checked below.
		item(library, "W1").findViewById(R.id.mylibrary_main_item_imageView2).performClick();
		Intent viewer = nextStarted(library).intent;
		assertEquals(LibraryCheckActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("W1", viewer.getStringExtra("oneBookId"));
		assertEquals("checkMyself", viewer.getStringExtra("intoName"));
		assertEquals(user.userId, viewer.getStringExtra("studentId"));
		assertEquals("true", viewer.getStringExtra("isShowComment"));
		assertFiles("W1");
		String notePath = new NotationBrushService(context).getNotationBrush("W1", "1").brushPath;
		assertArrayEquals("note".getBytes(), Files.readAllBytes(new File(notePath).toPath()));

		// The item's edit button opens EditPageActivity instead, again after downloading the
		// pages.
		item(library, "W2").findViewById(R.id.mylibrary_main_item_Button1).performClick();
		ShadowActivity.IntentForResult editor = nextStarted(library);
		assertEquals(EditPageActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals("W2", editor.intent.getStringExtra("oneBookId"));
		assertEquals("editPage", editor.intent.getStringExtra("pageName"));
		assertFiles("W2");
	}

	@Test
	public void aFetchedPageWithoutAPictureStillOpens() throws Exception {
		User user = loggedInUser("13800000004");
		JSONArray pages = new JSONArray().put(new JSONObject().put("desc", "No picture yet"));
		// The single page has no picture, while page_list still names its page.
		JSONArray pageList = new JSONArray().put(new JSONObject().put("onePageId", "N1").put("pageNum", "1").put("textId", "N1"));
		assertEquals(1, api("saveWork", user.token, new JSONObject().put("work_id", "N").put("title", "Blank")
				.put("pages", pages).put("page_list", pageList)).getInt("code"));
		MyLibraryActivity library = openLibrary();
		item(library, "N").findViewById(R.id.mylibrary_main_item_imageView2).performClick();
		assertEquals(LibraryCheckActivity.class.getName(), nextStarted(library).intent.getComponent().getClassName());
	}

	@Test
	public void editorGuideRunsOnceAndItsResultRefreshesTheLibrary() throws Exception {
		// No account is logged in here, so openLibrary skips waiting for a sync and the books
		// carry an empty user id.
		keptBook("A", "Moon", "", "0", "20");
		keptBook("B", "Sun", "", "0", "10");
		MyLibraryActivity library = openLibrary();
		assertEquals(2, grid(library).getChildCount());
		item(library, "B").findViewById(R.id.mylibrary_main_item_Button1).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(library).getNextStartedActivityForResult();
		assertEquals("B", edit.intent.getStringExtra("oneBookId"));
		assertEquals("editPage", edit.intent.getStringExtra("pageName"));

		EditPageActivity editor = Robolectric.buildActivity(EditPageActivity.class, edit.intent).setup().get();
		// Each of the 23 guide steps shows as a second child of the editor's frame with background
		// guide_progress_N. Tapping it moves to the next step, and the preference stays empty
		// until the last one.
		for (int step = 1; step <= 23; step++) {
			assertEquals("step " + step, 2, frame(editor).getChildCount());
			assertEquals("", guided());
			View guide = frame(editor).getChildAt(1);
			assertEquals(context.getResources().getIdentifier("guide_progress_" + step, "drawable", context.getPackageName()),
					shadowOf(guide.getBackground()).getCreatedFromResId());
			guide.performClick();
		}
		// After the last step the overlay is gone, and the preference records EditPageActivity's
		// class name.
		assertEquals(1, frame(editor).getChildCount());
		assertEquals(EditPageActivity.class.getName(), guided());
		// Kept while the editor is open, so the library's refresh on the result must count it,
		// bringing the total to 3.
		keptBook("C", "Star", "", "0", "30");
		editor.finish();
		shadowOf(library).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		settle(0);
		assertEquals(3, grid(library).getAdapter().getCount());

		EditPageActivity again = Robolectric.buildActivity(EditPageActivity.class, edit.intent).setup().get();
		// With the preference set, a new editor opens without the guide overlay.
		assertEquals(1, frame(again).getChildCount());
	}

	// ---------------------------------------------------------------- helpers

	/** A book of two pages with their pictures and voices on the device, as the editor keeps it. */
	private void keptBook(String id, String title, String userId, String isUpload, String time) throws Exception {
		SaveOneBookStory book = new SaveOneBookStory();
		book.oneBookId = id;
		book.storyTitle = title;
		book.storyAuthor = "Ann";
		book.bookTime = time;
		book.userId = userId;
		book.isUpload = isUpload;
		book.isDownLoad = "0";
		new SaveOneBookStoryService(context).save(book);
		List<SaveOnePageStory> pages = new ArrayList<SaveOnePageStory>();
		List<SaveText> texts = new ArrayList<SaveText>();
		// Pages are built from 2 down to 1, so the order in which they are read back is proven by
		// the reading service, not by insertion. For book A with title Moon, page 2 gets id A2,
		// picture text Moon2 and voice text voice 2.
		for (int n = 2; n >= 1; n--) {
			SaveOnePageStory page = new SaveOnePageStory();
			page.onePageId = page.textId = id + n;
			page.oneBookId = id;
			page.pageNum = "" + n;
			page.screenshots2 = file(SystemData.SCREENSHOTS2 + "/" + id + "/" + page.onePageId + "/p.png", title + n);
			pages.add(page);
			SaveText text = new SaveText();
			text.textId = text.onePageId = page.onePageId;
			text.oneBookId = id;
			text.caption = title + " page " + n;
			text.recordPath = file(SystemData.VOICEFILE + "/" + id + "/" + page.onePageId + "/v.amr", "voice " + n);
			texts.add(text);
		}
		new SaveOnePageStoryService(context).save(pages);
		new SaveTextService(context).save(texts);
	}

	/**
	 * Creates the parent folders, writes the content and returns the same path, so it can be
	 * assigned directly to a path field.
	 */
	private static String file(String path, String content) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes());
		return path;
	}

	/** The book as saved on the server earlier. */
	private void uploaded(User user, String id) throws Exception {
		// A one-page work with an empty picture, enough for the server to list it.
		JSONArray pages = new JSONArray().put(new JSONObject().put("img", "").put("desc", id));
		assertEquals(1, api("saveWork", user.token, new JSONObject().put("work_id", id).put("title", id)
				.put("pages", pages)).getInt("code"));
	}

	private JSONArray serverWorks(User user) throws Exception {
		return api("GetWorkByUuid", user.token, new JSONObject().put("user_id", user.userId)).getJSONArray("data");
	}

	/** Opens the library as FirstActivity does and lets its sync run to the end. */
	private MyLibraryActivity openLibrary() {
		// The log size before opening means only requests logged afterwards count.
		// getMyElectedWorkIds is taken as the sync's final request, and the wait happens only when
		// someone is logged in.
		int before = backend.log().size();
		MyLibraryActivity library = Robolectric.buildActivity(MyLibraryActivity.class).setup().get();
		if ("true".equals(new UserService(context).getIsLoginUser())) {
			waitUntil("sync", () -> backend.log().subList(before, backend.log().size()).stream()
					.anyMatch(l -> l.startsWith("api getMyElectedWorkIds")));
		}
		settle(100);
		return library;
	}

	private static GridView grid(Activity library) {
		return (GridView) library.findViewById(R.id.mylibrary_gridView);
	}

	/**
	 * The list index is used as the grid child index. An absent id fails the test.
	 */
	private static View item(MyLibraryActivity library, String bookId) {
		for (int i = 0; i < library.myLibraryList.size(); i++) {
			if (bookId.equals(library.myLibraryList.get(i).oneBookId)) {
				return grid(library).getChildAt(i);
			}
		}
		throw new AssertionError("no book " + bookId);
	}

	/** Manage, tap the books' choose marks, delete, and confirm on DeletePageActivity. */
	private void chooseAndDelete(MyLibraryActivity library, String... taps) {
		// This title button enters manage mode, and imageView6 on each item toggles its choose
		// mark.
		library.findViewById(R.id.main_title_button2).performClick();
		for (String id : taps) {
			item(library, id).findViewById(R.id.mylibrary_main_item_imageView6).performClick();
			settle(0);
		}
		// Deleting asks for confirmation on DeletePageActivity, which is built here from the
		// captured intent.
		library.findViewById(R.id.mylibrary_manager_title_button1).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(library).getNextStartedActivityForResult();
		assertEquals("deleteBooks", ask.intent.getStringExtra("pageName"));
		DeletePageActivity page = Robolectric.buildActivity(DeletePageActivity.class, ask.intent).setup().get();
		// Confirming finishes the page, and its result code and intent are then handed back to the
		// library.
		page.findViewById(R.id.delete_page_textView1).performClick();
		assertTrue(page.isFinishing());
		shadowOf(library).receiveResult(ask.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	private static ShadowActivity.IntentForResult nextStarted(Activity act) {
		// The one-element array lets the lambda keep the intent it read, since each
		// getNextStartedActivityForResult call takes the intent off the queue.
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		waitUntil("next screen", () -> (next[0] = shadowOf(act).getNextStartedActivityForResult()) != null);
		return next[0];
	}

	/** The work's page pictures and voices were downloaded as the server holds them. */
	private void assertFiles(String id) throws Exception {
		List<SaveOnePageStory> pages = new SaveOnePageStoryService(context).getSaveOnePageStoryByBookId(id);
		List<SaveText> texts = new SaveTextService(context).getAllSaveText(id);
		assertEquals(2, pages.size());
		for (int n = 1; n <= 2; n++) {
			assertArrayEquals((id + " picture " + n).getBytes(), Files.readAllBytes(new File(pages.get(n - 1).screenshots2).toPath()));
			assertArrayEquals((id + " voice " + n).getBytes(), Files.readAllBytes(new File(texts.get(n - 1).recordPath).toPath()));
		}
	}

	private String guided() {
		// Empty until the editor's guide has run to its end.
		return context.getSharedPreferences("editPageGuide", Context.MODE_PRIVATE).getString("guide_activity_editPage", "");
	}

	private static FrameLayout frame(Activity editor) {
		// The editor's frame is taken as the parent of its main layout. The guide overlay, when
		// present, is its second child.
		return (FrameLayout) editor.findViewById(R.id.edit_page_linearLayout).getParent();
	}
}
