/*
 * Each test starts from @Before with a logged-in user, a cleared share record and a two-page book
 * saved locally. open() starts SaveMyStoryActivity as the library would, then waits until the
 * app's AsyncTasks have all ended. Those tasks run on a cached thread pool given to
 * ShadowPausedAsyncTask, and idle() compares the pool's finished and submitted counts. Tests click
 * the screen's buttons and follow each started intent into the next activity, handing results back
 * with receiveResult. The backend's log, its share log and direct api calls then confirm what
 * reached the server.
 */
package com.dorvoria.longlongago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvoria.longlongago.activity.CompeteActivity;
import com.dorvoria.longlongago.activity.CompeteSuccessActivity;
import com.dorvoria.longlongago.activity.DeletePageActivity;
import com.dorvoria.longlongago.activity.EditpageResourceBarCodePayActivity;
import com.dorvoria.longlongago.activity.MyLibraryActivity;
import com.dorvoria.longlongago.activity.SaveMyStoryActivity;
import com.dorvoria.longlongago.activity.SendHomeWorkActivity;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.server.UserGroupService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * SaveMyStoryActivity, opened from the library for a book of two pages: competition status,
 * sharing, entering a competition, homework to a class group and the way to the library.
 */
public class SaveMyStoryTest extends AppTestBase {

	private User user;
	private String bookId;
	/** Runs the app's AsyncTasks, so that a test can wait for them to end. */
	private final ThreadPoolExecutor tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool();

	@Before
	public void saveBook() throws Exception {
		// Must run before any activity starts, so that every AsyncTask lands in the pool whose
		// counts idle() reads.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		user = loggedInUser("13912345678");
		// ShareAction.shared is a static record kept across tests, so it is cleared so that share
		// counts start from zero.
		ShareAction.shared.clear();
		bookId = new SaveOneBookStoryService(context).getBookId();
		SaveOneBookStory book = new SaveOneBookStory();
		book.oneBookId = bookId;
		book.storyTitle = "The Moon Cat";
		book.storyAuthor = "Lily";
		// The pictures are short text files: only their bytes and paths matter here.
		book.coverId = file("cover.png", "cover");
		book.isCover = "1";
		book.userId = user.userId;
		book.isUpload = "0";
		book.isDownLoad = "0";
		new SaveOneBookStoryService(context).save(book);
		List<SaveOnePageStory> pages = new ArrayList<SaveOnePageStory>();
		List<SaveText> texts = new ArrayList<SaveText>();
		for (int n = 1; n <= 2; n++) {
			SaveOnePageStory page = new SaveOnePageStory();
			page.oneBookId = bookId;
			// Page and text ids are built from bookId, so they are fixed for each book.
			page.onePageId = bookId + "_p" + n;
			page.pageNum = String.valueOf(n);
			page.textId = bookId + "_t" + n;
			page.screenshots2 = file("page" + n + ".png", "picture " + n);
			pages.add(page);
			SaveText text = new SaveText();
			text.oneBookId = bookId;
			text.onePageId = page.onePageId;
			text.textId = page.textId;
			text.caption = n == 1 ? "The cat looks up." : "The moon smiles back.";
			text.captionFontStyle = "1";
			text.captionFontSizeIndex = "2";
			text.captionFontColorTag = "3";
			text.captionBackgroundColorTag = "4";
			texts.add(text);
		}
		new SaveOnePageStoryService(context).save(pages);
		new SaveTextService(context).save(texts);
	}

	private String file(String name, String content) throws Exception {
		File f = new File(context.getFilesDir(), bookId + "_" + name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content.getBytes("UTF-8"));
		}
		return f.getPath();
	}

	/** Opens the screen as the library does, and waits for its competition status. */
	private SaveMyStoryActivity open() {
		Intent intent = new Intent(context, SaveMyStoryActivity.class).putExtra("oneBookId", bookId);
		SaveMyStoryActivity act = Robolectric.buildActivity(SaveMyStoryActivity.class, intent).setup().get();
		waitUntil("match status", this::idle);
		settle(0);
		return act;
	}

	/** True when every AsyncTask the app started has ended. */
	private boolean idle() {
		// A task submitted but not finished keeps getTaskCount above getCompletedTaskCount. Equal
		// counts mean nothing is pending.
		return tasks.getCompletedTaskCount() == tasks.getTaskCount();
	}

	private int countApi(String func) {
		// The trailing space keeps one function name from matching a longer one that starts the
		// same way.
		return (int) backend.log().stream().filter(l -> l.startsWith("api " + func + " ")).count();
	}

	private int backgroundOf(Activity act, int id) {
		// Gives the drawable resource id the background was loaded from, for comparison with
		// R.drawable ids.
		return shadowOf(act.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	@Test
	public void competitionButtonFollowsTheOpenCompetition() {
		SaveMyStoryActivity act = open();
		// With no competition open, the icon is disabled and a click only opens the
		// showCompetition notice.
		assertEquals(R.drawable.ic_share_story_disable, backgroundOf(act, R.id.savemystory_imageView_competition));
		click(act, R.id.savemystory_imageView_competition);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(DeletePageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("showCompetition", next.getStringExtra("pageName"));

		String competeId = backend.openCompetition("Spring", "15");
		// The screen reads competition status when it opens, so it is reopened after each backend
		// change.
		act = open();
		assertEquals(R.drawable.savemystory_competition_background,
				backgroundOf(act, R.id.savemystory_imageView_competition));

		backend.closeCompetition(competeId);
		act = open();
		assertEquals(R.drawable.ic_share_story_disable, backgroundOf(act, R.id.savemystory_imageView_competition));
	}

	@Test
	public void sharesUploadTheWorkOnceAndAreLogged() throws Exception {
		SaveMyStoryActivity act = open();
		click(act, R.id.savemystory_imageView_share);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// share_linearLayout1 turns out to be WeChat and share_linearLayout3 QQ, as the platform
		// checks below show.
		popup.getContentView().findViewById(R.id.share_linearLayout1).performClick();
		waitUntil("WeChat share", () -> ShareAction.shared.size() == 1);
		assertEquals("分享成功了！", ShadowToast.getTextOfLatestToast());
		// The first share uploads the book, which sets isUpload to "1". The second share must not
		// upload it again.
		assertEquals("1", new SaveOneBookStoryService(context).getSaveOneBookStoryId(bookId).isUpload);

		click(act, R.id.savemystory_imageView_share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_linearLayout3).performClick();
		waitUntil("QQ share", () -> ShareAction.shared.size() == 2);

		ShareAction.Shared weixin = ShareAction.shared.get(0);
		ShareAction.Shared qq = ShareAction.shared.get(1);
		assertEquals(SHARE_MEDIA.WEIXIN, weixin.platform);
		assertEquals(SHARE_MEDIA.QQ, qq.platform);
		assertEquals("http://resource.storyapp.example/share/" + bookId, weixin.url);
		assertEquals("The Moon Cat", qq.title);
		assertEquals("从前啊", weixin.text);
		assertEquals("the work is uploaded once", 1, countApi("saveWork"));
		String page = new String(new URL(weixin.url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("The moon smiles back.") && page.contains("http://oss."));

		// Share logging reaches the backend on its own, after the shares, so the test waits for
		// both entries.
		waitUntil("share log", () -> backend.shareLog().size() == 2);
		List<Map<String, Object>> log = backend.shareLog();
		assertEquals(bookId, log.get(0).get("work_id"));
		assertEquals(user.userId, log.get(1).get("user_id"));
		assertEquals("WEIXIN", log.get(0).get("share_to"));
		assertEquals("QQ", log.get(1).get("share_to"));
	}

	@Test
	public void competitionEntryIsUnpaidUntilThePaymentArrives() {
		String competeId = backend.openCompetition("Spring", "15");
		SaveMyStoryActivity act = open();
		click(act, R.id.savemystory_imageView_competition);
		waitUntil("CompeteActivity", () -> shadowOf(act).peekNextStartedActivityForResult() != null);
		Intent compete = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(CompeteActivity.class.getName(), compete.getComponent().getClassName());
		assertEquals(bookId, compete.getStringExtra("oneBookId"));
		// The competition's price and id, set by openCompetition, travel in the intent to
		// CompeteActivity.
		assertEquals("15", compete.getStringExtra("compete_price"));
		assertEquals(competeId, compete.getStringExtra("compete_id"));
		assertEquals(new SaveOneBookStoryService(context).getSaveOneBookStoryId(bookId).coverId,
				compete.getStringExtra("cover_path"));

		CompeteActivity competeAct = Robolectric.buildActivity(CompeteActivity.class, compete).setup().get();
		click(competeAct, R.id.compete_button_enter);
		waitUntil("QR page", () -> shadowOf(competeAct).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(competeAct).getNextStartedActivityForResult().intent;
		assertEquals(EditpageResourceBarCodePayActivity.class.getName(), pay.getComponent().getClassName());
		String orderId = pay.getStringExtra("order_id");
		// The pay_url contains the new order's id, and the order starts unpaid.
		assertTrue(pay.getStringExtra("pay_url"), pay.getStringExtra("pay_url").contains(orderId));
		assertEquals("1", backend.payStatus(orderId));

		EditpageResourceBarCodePayActivity payAct = Robolectric.buildActivity(EditpageResourceBarCodePayActivity.class, pay)
				.setup().get();
		// Waits for a poll to be answered and for the tasks to drain, so the "still open" check
		// follows a real unpaid reply.
		waitUntil("one poll answered", () -> countApi("findOrderById") > 0 && idle());
		settle(0);
		assertFalse("unpaid order", payAct.isFinishing());
		backend.markPaid(orderId);
		waitUntil("paid", payAct::isFinishing);
		// Results are handed back along the chain: the paid result finishes CompeteActivity, and
		// its result makes the story screen start CompeteSuccessActivity.
		shadowOf(competeAct).receiveResult(pay, shadowOf(payAct).getResultCode(), shadowOf(payAct).getResultIntent());
		assertTrue(competeAct.isFinishing());
		shadowOf(act).receiveResult(compete, shadowOf(competeAct).getResultCode(), shadowOf(competeAct).getResultIntent());
		assertEquals(CompeteSuccessActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeworkGoesToTheChosenClass() throws Exception {
		String first = backend.addGroup("Class One", "", user.userId);
		String second = backend.addGroup("Class Two", "", user.userId);
		// This group is saved only locally and the backend does not know it. The chooser later
		// lists 2 rows, so it is not offered.
		UserGroup left = new UserGroup();
		left.groupId = "left-class";
		left.userId = user.userId;
		left.groupName = "A class the user has left";
		new UserGroupService(context).save(Collections.singletonList(left));
		SaveMyStoryActivity act = open();
		click(act, R.id.savemystory_imageView_sendhomework);
		waitUntil("class choice", () -> shadowOf(act).peekNextStartedActivityForResult() != null);
		Intent choose = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(SendHomeWorkActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(user.userId, choose.getStringExtra("userId"));

		// visible() and populateItems lay out the list's child views, so row 1 can be clicked.
		SendHomeWorkActivity chooseAct = Robolectric.buildActivity(SendHomeWorkActivity.class, choose).setup().visible().get();
		ListView list = (ListView) chooseAct.findViewById(R.id.sendhomework_listView);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		list.getChildAt(1).findViewById(R.id.sendhomwwork_item_imagView2).performClick();
		click(chooseAct, R.id.sendhomework_button);
		// Row 1 is "Class Two", so the chosen id is the second group's.
		assertEquals(second, shadowOf(chooseAct).getResultIntent().getStringExtra("groupId"));
		shadowOf(act).receiveResult(choose, shadowOf(chooseAct).getResultCode(), shadowOf(chooseAct).getResultIntent());

		// The toast appears after the upload. The work must then be stored under the second group
		// only, with type "2", both pages and the second caption on page 1.
		waitUntil("homework sent", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, countApi("saveWork"));
		JSONArray works = api("getNewWorksByGroup", user.token, new JSONObject().put("group_id", second)).getJSONArray("data");
		assertEquals(1, works.length());
		JSONObject work = works.getJSONObject(0);
		assertEquals(bookId, work.getString("work_id"));
		assertEquals("2", work.getString("type"));
		assertEquals(2, work.getJSONArray("pages").length());
		assertEquals("The moon smiles back.", work.getJSONArray("pages").getJSONObject(1).getString("desc"));
		assertEquals(0, api("getNewWorksByGroup", user.token, new JSONObject().put("group_id", first))
				.getJSONArray("data").length());
	}

	@Test
	public void homeworkTheServerRefusesCanBeSentAgain() {
		backend.addGroup("Class One", "", user.userId);
		// After its pages are removed, the upload is refused and the screen opens the sendworkFail
		// page.
		new SaveOnePageStoryService(context).deleteByBookId(bookId); // a book with no pages is refused
		SaveMyStoryActivity act = open();
		click(act, R.id.savemystory_imageView_sendhomework);
		waitUntil("failure page", () -> shadowOf(act).peekNextStartedActivityForResult() != null);
		Intent fail = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("sendworkFail", fail.getStringExtra("pageName"));
		DeletePageActivity page = Robolectric.buildActivity(DeletePageActivity.class, fail).setup().get();
		// In the PAGES table this second button gives result "true", and the screen answers it by
		// uploading again, so saveWork is counted twice.
		click(page, R.id.delete_page_textView2); // 再试一次
		shadowOf(act).receiveResult(fail, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitUntil("sent again", () -> countApi("saveWork") == 2);
	}

	@Test
	public void intoTheLibrary() {
		SaveMyStoryActivity act = open();
		// The library is opened and the story screen finishes itself.
		click(act, R.id.savemystory_imageView_into);
		assertEquals(MyLibraryActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
