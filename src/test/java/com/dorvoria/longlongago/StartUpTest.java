/*
 * Drives FirstActivity through its start-up against the backend. Each test seeds the backend or
 * the local stores, starts the activity with start(), then waits for one of three things before
 * checking what was sent, stored or started: the screen it opens (next), the toast it shows, or
 * the end of a resource sync (syncEnded). Screens FirstActivity opens for a result are built with
 * Robolectric, clicked, and their result handed back through receiveResult, which is how the
 * download and sign-in branches carry on. The tests cover crash-log upload, the version check, the
 * renewal reminder, the daily sign-in, the buttons, and failing or unreadable server replies.
 */
package com.dorvoria.longlongago;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dorvoria.longlongago.activity.DeletePageActivity;
import com.dorvoria.longlongago.activity.EditPageActivity;
import com.dorvoria.longlongago.activity.FirstActivity;
import com.dorvoria.longlongago.activity.MyLibraryActivity;
import com.dorvoria.longlongago.activity.RemendMessageActivity;
import com.dorvoria.longlongago.activity.SignInActivity;
import com.dorvoria.longlongago.activity.UserCenterActivity;
import com.dorvoria.longlongago.activity.UserLoginActivity;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.entity.MagicResourcesImgs;
import com.dorvoria.longlongago.entity.MagicResourcesImgsType;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.MagicResourcesImgsService;
import com.dorvoria.longlongago.server.MagicResourcesImgsTypeService;
import com.dorvoria.longlongago.server.MagicSystemCrashCaptureService;
import com.dorvoria.longlongago.stub.Backend;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FirstActivity's start-up chain (crash logs, version check, renewal reminder, daily sign-in,
 * resource sync) and buttons, SignInActivity, and the network layer's error paths as FirstActivity
 * meets them, against the backend stand-in.
 */
public class StartUpTest extends AppTestBase {

	/**
	 * Two crash logs are recorded on the device before start, and the backend is given a version
	 * above the app's own, so start-up uploads the logs and then offers the update.
	 */
	@Test
	public void crashLogsGoUpThenANewerVersionIsOfferedAndDownloaded() throws Exception {
		CrashTyCatch.sendCrashToWeb(context, new IllegalStateException("first crash"));
		CrashTyCatch.sendCrashToWeb(context, new NullPointerException("second crash"));
		byte[] apk = "the new apk".getBytes("UTF-8");
		String url = backend.setAppVersion("11", apk); // the app is 1.0.0, which it sends as "10"
		FirstActivity first = start();

		// The offer is DeletePageActivity opened for a result, carrying the download URL the
		// backend returned as its Message extra.
		IntentForResult offer = next(first);
		assertEquals(DeletePageActivity.class.getName(), offer.intent.getComponent().getClassName());
		assertEquals(FirstActivity.ISDOWNLOADVERSIONS, offer.requestCode);
		assertEquals("isDownloadVersion", offer.intent.getStringExtra("pageName"));
		assertEquals(url, offer.intent.getStringExtra("Message"));
		// The logs reach the backend in the order they were recorded, and the local crash store is
		// emptied once they are up.
		List<Map<String, Object>> sent = backend.crashLogs();
		assertEquals(2, sent.size());
		assertTrue(((String) sent.get(0).get("crashMessage")).contains("first crash"));
		assertTrue(((String) sent.get(1).get("crashMessage")).contains("second crash"));
		assertTrue(new MagicSystemCrashCaptureService(context).getAllMagicSystemCrashCapture().isEmpty());

		// The user takes the update: FirstActivity downloads the APK and opens the installer on it.
		DeletePageActivity page = Robolectric.buildActivity(DeletePageActivity.class, offer.intent).setup().get();
		// Clicking delete_page_textView1 accepts the offer and sets the page's result; passing
		// that result to FirstActivity is what starts the download.
		page.findViewById(R.id.delete_page_textView1).performClick();
		shadowOf(first).receiveResult(offer.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		IntentForResult install = next(first);
		assertEquals(FirstActivity.APKISOK, install.requestCode);
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		// The installer intent's data is a file path, and that file must hold exactly the APK
		// bytes the backend served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.intent.getData().getPath()).toPath()));
	}

	/**
	 * Two resource types and one image of each are put on the backend, and the image files are
	 * served from the resource host under app-imgs/sources.
	 */
	@Test
	public void aGuestStartUpStoresResourceTypesImagesAndTheirPictures() throws Exception {
		String forest = backend.putResourceType(fields("resources_type", "background", "resources_name", "森林",
				"type_img", "types/forest.png"));
		String animals = backend.putResourceType(fields("resources_type", "figure", "resources_name", "动物",
				"type_img", "types/animals.png"));
		backend.putResourceImage(fields("img_name", "tree", "resources_type", "background", "type_id", forest,
				"low_img_name", "tree_low.png", "small_img_name", "tree_small.png"));
		backend.putResourceImage(fields("img_name", "cat", "resources_type", "figure", "type_id", animals,
				"low_img_name", "cat_low.png", "small_img_name", "cat_small.png"));
		// cat_small.png is missing on the server: that picture stays marked as not on the device.
		for (String name : new String[] { "tree_low.png", "tree_small.png", "cat_low.png" }) {
			backend.putFile("http://" + Backend.RESOURCE_HOST + "/app-imgs/sources/" + name, name.getBytes("UTF-8"));
		}
		start();
		// With no crash logs, no newer version and no user to sign in, start-up goes straight to
		// one resource sync.
		syncEnded(1);

		Map<String, MagicResourcesImgsType> types = new HashMap<String, MagicResourcesImgsType>();
		for (MagicResourcesImgsType t : new MagicResourcesImgsTypeService(context).getAllMagicResourcesImgsType()) {
			// Keying by type_id lets each type be checked without relying on the order the store
			// returns them in.
			types.put(t.type_id, t);
		}
		assertEquals(2, types.size());
		assertEquals("森林", types.get(forest).resources_name);
		// img_name is the file name in type_img without folder or extension: "types/forest.png"
		// gives "forest".
		assertEquals("forest", types.get(forest).img_name);
		assertEquals("animals", types.get(animals).img_name);
		Map<String, MagicResourcesImgs> imgs = new HashMap<String, MagicResourcesImgs>();
		for (MagicResourcesImgs i : new MagicResourcesImgsService(context).getAllMagicResourcesImgs()) {
			imgs.put(i.img_name, i);
		}
		assertEquals(2, imgs.size());
		MagicResourcesImgs tree = imgs.get("tree");
		MagicResourcesImgs cat = imgs.get("cat");
		// "1" marks a picture as fetched; the background's small picture lands under
		// SystemData.MAGICRESOURCE_BACKGROUND_SMALL and holds the bytes served.
		assertEquals("1", tree.isLow_img_nameLoad);
		assertEquals("1", tree.isSmall_img_nameLoad);
		assertEquals(SystemData.MAGICRESOURCE_BACKGROUND_SMALL + "/tree_small.png", tree.LoaclSmall_img_name);
		assertEquals("tree_small.png", new String(Files.readAllBytes(new File(tree.LoaclSmall_img_name).toPath()), "UTF-8"));
		// A figure's pictures go under the FIGURE folders, and the failed fetch of cat_small.png
		// leaves its flag at "0" and writes no file.
		assertEquals("1", cat.isLow_img_nameLoad);
		assertEquals(SystemData.MAGICRESOURCE_FIGURE_LOW + "/cat_low.png", cat.LoaclLow_img_name);
		assertTrue(new File(cat.LoaclLow_img_name).isFile());
		assertEquals("0", cat.isSmall_img_nameLoad);
		assertFalse(new File(SystemData.MAGICRESOURCE_FIGURE_SMALL + "/cat_small.png").exists());
	}

	@Test
	public void anAccountWithFewDaysLeftIsRemindedToRenew() throws Exception {
		// The renewal is bought with the backend clock on the month's first day and start-up runs
		// 25 days later, leaving 5 paid days.
		backend.setToday(LocalDate.of(2030, 1, 1));
		paidUser("13800000003"); // paid until 31 January
		backend.setToday(LocalDate.of(2030, 1, 26));
		FirstActivity first = start();

		IntentForResult remind = next(first);
		assertEquals(RemendMessageActivity.class.getName(), remind.intent.getComponent().getClassName());
		assertEquals(FirstActivity.REMEND_MESSAGE_PAGE_DATA, remind.requestCode);
		// rest_days carries the 5 as text, and the reminder text shows it between tags, hence the
		// ">5<" check.
		assertEquals("5", remind.intent.getStringExtra("rest_days"));
		assertTrue(remind.intent.getStringExtra("remind_context").contains(">5<"));
		// The renewal options reach RemendMessageActivity through a static list, three of them,
		// the first being the one-month option.
		assertEquals(3, RemendMessageActivity.mUserReNews.size());
		assertEquals("renew_1m", RemendMessageActivity.mUserReNews.get(0).goods_id);
		assertEquals("一个月 ￥30", RemendMessageActivity.mUserReNews.get(0).goods_name);
	}

	@Test
	public void theSignInPageOpensUntilTheUserHasSignedInToday() throws Exception {
		// A paid user who has not signed in today is sent to SignInActivity, opened for a result
		// with their token.
		User user = paidUser("13800000004");
		FirstActivity first = start();
		IntentForResult ask = next(first);
		assertEquals(SignInActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(FirstActivity.SIGNIN_RESPONSE, ask.requestCode);
		assertEquals(user.token, ask.intent.getStringExtra("token"));

		// signIn presses the button on a real SignInActivity; the backend accepts the day's first
		// sign-in and the page returns result "true".
		Intent signed = signIn(ask.intent);
		assertEquals("true", signed.getStringExtra("result"));
		shadowOf(first).receiveResult(ask.intent, Activity.RESULT_OK, signed);
		// On success FirstActivity toasts the points earned and then runs the resource sync.
		assertEquals("+10 积分", ShadowToast.getTextOfLatestToast());
		syncEnded(1);

		// Signed today: the next start goes straight to the resource sync.
		FirstActivity again = start();
		// syncEnded counts getImg calls across every start in the test, so this start's sync is
		// the 2nd.
		syncEnded(2);
		assertNull(shadowOf(again).peekNextStartedActivity());

		// A second sign-in the same day is refused by the server, and FirstActivity shows why.
		Intent refused = signIn(ask.intent);
		assertEquals("false", refused.getStringExtra("result"));
		shadowOf(first).receiveResult(ask.intent, Activity.RESULT_OK, refused);
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		// A refused sign-in still leads on to a sync, the third of the test.
		syncEnded(3);
	}

	@Test
	public void theButtonsOpenTheLibraryTheEditorAndTheUserCentreOrLogin() throws Exception {
		FirstActivity first = start();
		syncEnded(1);
		// With no one logged in, the first button opens the library, the second the editor in
		// addPage mode, and the third the login screen aimed at the user centre.
		first.findViewById(R.id.main_imageView1).performClick();
		assertEquals(MyLibraryActivity.class.getName(), next(first).intent.getComponent().getClassName());
		first.findViewById(R.id.main_imageView2).performClick();
		Intent edit = next(first).intent;
		assertEquals(EditPageActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("addPage", edit.getStringExtra("pageName"));
		first.findViewById(R.id.main_imageView3).performClick();
		Intent login = next(first).intent;
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("userCenter", login.getStringExtra("intopage"));

		loggedInUser("13800000005");
		// Once a user is logged in, the same third button opens UserCenterActivity directly.
		first.findViewById(R.id.main_imageView3).performClick();
		Intent centre = next(first).intent;
		assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals("userCenter", centre.getStringExtra("intopage"));
	}

	@Test
	public void noServerAndAnUnreadableReplyAreToldAndTheCrashLogsKept() throws Exception {
		CrashTyCatch.sendCrashToWeb(context, new IllegalStateException("first crash"));
		CrashTyCatch.sendCrashToWeb(context, new NullPointerException("second crash"));
		// The app's requests go through the HTTP proxy named by http.proxyHost; binding a socket
		// on that address to a free port and closing it again leaves a port where nothing listens.
		InetAddress proxy = InetAddress.getByName(System.getProperty("http.proxyHost"));
		int closedPort;
		try (ServerSocket s = new ServerSocket(0, 1, proxy)) {
			closedPort = s.getLocalPort();
		}
		// With http.proxyPort on that closed port, requests fail to connect, so FirstActivity
		// shows its no-server toast and keeps both crash logs.
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		start();
		waitUntil("the no-server toast", () -> "链接服务器失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, new MagicSystemCrashCaptureService(context).getAllMagicSystemCrashCapture().size());

		// A second server on the proxy's address answers any request with 200 and an HTML page, a
		// reply the app cannot parse.
		HttpServer busy = HttpServer.create(new InetSocketAddress(proxy, 0), 0);
		busy.createContext("/", ex -> {
			byte[] page = "<html>server busy</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		busy.start();
		try {
			System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
			// Clearing the toasts keeps the wait below from matching the earlier no-server toast.
			ShadowToast.reset();
			start();
			waitUntil("the unreadable-reply toast", () -> "数据请求失败！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The server is stopped even when the wait fails, so its port does not stay bound.
			busy.stop(0);
		}
		// Neither failure uploads the logs: both stay in the local store, and the backend has
		// received none.
		assertEquals(2, new MagicSystemCrashCaptureService(context).getAllMagicSystemCrashCapture().size());
		assertTrue(backend.crashLogs().isEmpty());
	}

	@Test
	public void aTokenTakenOverByASecondLoginSendsTheUserToLogInAgain() throws Exception {
		loggedInUser("13800000007");
		// Logging in again with the same phone gets a new token from the backend, which leaves the
		// token stored on the device out of date.
		api("login", "", new JSONObject().put("phone", "13800000007").put("password", "secret"));
		FirstActivity first = start();

		Intent notice = next(first).intent; // started last, so it is on top and seen first
		assertEquals(DeletePageActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("loginToken", notice.getStringExtra("pageName"));
		// The login screen, started before the notice, comes next, opened for a result with
		// USERLOGIN.
		IntentForResult login = next(first);
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(FirstActivity.USERLOGIN, login.requestCode);
		waitUntil("the message", () -> "您的账号已在其他设备登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Each call builds and runs a new FirstActivity through create, start and resume, which sets
	 * off its start-up chain.
	 */
	private FirstActivity start() {
		return Robolectric.buildActivity(FirstActivity.class, new Intent(context, FirstActivity.class)).setup().get();
	}

	/** Waits for the next screen the activity starts (an Activity's startActivity is a request -1). */
	private static IntentForResult next(Activity a) {
		// Starts are awaited because FirstActivity opens screens after asynchronous replies.
		waitUntil("a screen started", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		// Each start is recorded in both of Robolectric's started lists, so the plain list is
		// popped too, keeping the two in step for the next call.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Waits until the n-th resource sync has ended: its images fetched and its dialog closed. */
	private void syncEnded(int n) {
		waitUntil("resource sync " + n, () -> {
			// The latest dialog must exist and be closed, and the count must equal n exactly, so a
			// wait for n is never met once more than n syncs have run.
			Dialog d = ShadowDialog.getLatestDialog();
			return backend.log().stream().filter(l -> l.startsWith("api getImg ")).count() == n && d != null
					&& !d.isShowing();
		});
	}

	/** A logged-in user whose account is paid for a month (a renewal order the test pays). */
	private User paidUser(String phone) throws Exception {
		User user = loggedInUser(phone);
		// The renewal order for renew_1m is placed through the API with the user's token; marking
		// its order_id paid on the backend makes the account paid.
		JSONObject order = api("accountRenewals", user.token,
				new JSONObject().put("goods_id", "renew_1m").put("pay_type", "0"));
		backend.markPaid(order.getJSONObject("data").getString("order_id"));
		return user;
	}

	/** Opens SignInActivity as FirstActivity does, presses sign in, and returns its result. */
	private static Intent signIn(Intent intent) {
		// The page is built from the intent FirstActivity started it with, so it sends that
		// intent's token.
		SignInActivity page = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
		page.findViewById(R.id.singin_imageView3).performClick();
		// The sign-in reply arrives asynchronously, so the test waits for the page to finish
		// before reading its result.
		waitUntil("the sign-in reply", page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		return shadowOf(page).getResultIntent();
	}

	/**
	 * Turns alternating keys and values into a map; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException at the last key.
	 */
	private static Map<String, String> fields(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
