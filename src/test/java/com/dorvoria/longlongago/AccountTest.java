/*
 * Robolectric tests that drive the account screens against the backend set up by AppTestBase,
 * checking started intents, toasts and what ends up in local storage. The first test goes from
 * login to register and back to login, covering a rejected phone number, the SMS-code countdown, a
 * missing code and a wrong password. The second seeds accounts, groups, works and a note through
 * direct api calls, enters from the home screen, and follows the user centre down to opening its
 * own work. It then compares the downloaded covers, pages, audio and note files with the backend's
 * bytes.
 */
package com.dorvoria.longlongago;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvoria.longlongago.activity.FirstActivity;
import com.dorvoria.longlongago.activity.LibraryCheckActivity;
import com.dorvoria.longlongago.activity.RegisterActivity;
import com.dorvoria.longlongago.activity.UserCenterActivity;
import com.dorvoria.longlongago.activity.UserCenterCheckWorkActivity;
import com.dorvoria.longlongago.activity.UserLoginActivity;
import com.dorvoria.longlongago.entity.OtherStoryBook;
import com.dorvoria.longlongago.entity.OtherStoryPage;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.OtherStoryBookService;
import com.dorvoria.longlongago.server.OtherStoryPageService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.stub.Backend;
import com.dorvoria.longlongago.widget.TimeButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Registration, login and the user centre down to a class group's works. */
public class AccountTest extends AppTestBase {

	@Test
	public void registersWithTheLoggedCodeSwitchesToLoginAndLogsInAgain() throws Exception {
		// Another account is created first so the new user's id can be checked against a different
		// one.
		User other = loggedInUser("13900000002");
		// intopage "userCenter" is expected to travel from login to register and back again.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
				new Intent().putExtra("intopage", "userCenter")).setup().get();
		login.findViewById(R.id.userlogin_button_register).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
		assertEquals("userCenter", toRegister.getStringExtra("intopage"));
		assertTrue(login.isFinishing());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		TimeButton codeButton = reg.findViewById(R.id.userregister_textView);
		// Ten digits, one short of a valid number, so the click must be refused with a toast and
		// leave the button enabled.
		type(reg, R.id.userregister_editText_photo, "1381234567");
		// Request-log size before the click; the same size after settle(200) shows no request went
		// out.
		int logged = backend.log().size();
		codeButton.performClick();
		assertEquals("输入手机号格式不正确！", ShadowToast.getTextOfLatestToast());
		assertTrue(codeButton.isEnabled());
		settle(200);
		assertEquals(logged, backend.log().size());

		String phone = "13812345678";
		type(reg, R.id.userregister_editText_photo, phone);
		codeButton.performClick();
		// TimeButton sets the label to 60 at click time and posts the first decrement a second
		// later, so the assertion expects no tick to have run yet.
		waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(codeButton.isEnabled());
		assertEquals("60秒后重新获取", codeButton.getText().toString());

		type(reg, R.id.userregister_editText_password, "pw123");
		// Clicking register with the code field empty must give the prompt toast.
		reg.findViewById(R.id.userregister_imageView_register).performClick();
		assertEquals("请输入验证号！", ShadowToast.getTextOfLatestToast());
		// The code the backend recorded for this phone is typed in, as a user would from the SMS.
		type(reg, R.id.userregister_editText_Code, backend.lastSmsCode(phone));
		reg.findViewById(R.id.userregister_imageView_register).performClick();
		waitUntil("registered", reg::isFinishing);
		Intent next = shadowOf(reg).getNextStartedActivity();
		// A successful registration finishes the page and opens the user centre with pageName
		// "addPage".
		assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("addPage", next.getStringExtra("pageName"));
		// The logged-in user is read back through UserService; its id must match the backend's id
		// for this phone and differ from the other account's.
		User user = new UserService(context).getLoginUser();
		assertEquals(phone, user.loginId);
		assertEquals(backend.userId(phone), user.userId);
		assertNotEquals(other.userId, user.userId);
		String firstToken = user.token;

		// The switch to login passes intopage on; logging in again with the same phone.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		// The switch-to-login button forwards intopage and finishes the register page.
		again.findViewById(R.id.userregister_imageView1).performClick();
		Intent toLogin = shadowOf(again).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("userCenter", toLogin.getStringExtra("intopage"));
		assertTrue(again.isFinishing());
		login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
		type(login, R.id.userlogin_editText_phone, phone);
		// One character short of the registered password, so login must be refused and the page
		// must stay open.
		type(login, R.id.userlogin_editText_password, "pw12");
		login.findViewById(R.id.userlogin_button_login).performClick();
		waitUntil("wrong password refused", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		type(login, R.id.userlogin_editText_password, "pw123");
		login.findViewById(R.id.userlogin_button_login).performClick();
		waitUntil("logged in", login::isFinishing);
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		user = new UserService(context).getLoginUser();
		assertEquals(backend.userId(phone), user.userId);
		// Logging in again must give a new token, different from the one saved at registration.
		assertNotEquals(firstToken, user.token);
	}

	@Test
	public void logsInFromTheThirdButtonIntoAGroupAndOpensOwnWorkWithPagesAudioAndNotes() throws Exception {
		// Accounts are made through direct api calls, not the UI; me holds the first account's
		// user id.
		String me = account("13700000001").getString("user_id");
		JSONObject mate = account("13700000002");
		// Group one holds both users and group two only me, so the user centre should list two
		// groups.
		String g1 = backend.addGroup("一班", "", me, mate.getString("user_id"));
		backend.addGroup("二班", "", me);
		String mine = "w-mine", theirs = "w-theirs";
		// Only page 2 of my work has audio; page 1 sends an empty audio string.
		JSONArray myPages = new JSONArray().put(page(mine, 1, "")).put(page(mine, 2, file(mine + "/v2.mp3")));
		// My token comes from a separate login call; the mate's token is taken from its register
		// response.
		JSONObject meLogin = api("login", "", new JSONObject().put("phone", "13700000001").put("password", "pw"));
		sendWork(meLogin.getJSONObject("data").getString("token"), mine, g1, myPages);
		sendWork(mate.getString("token"), theirs, g1, new JSONArray().put(page(theirs, 1, "")));
		String note = file(mine + "/note2.png");
		// A note image is attached to page "2" of my work.
		backend.addNote(mine, "2", note, "1");

		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// The third home-screen button leads to login with intopage "userCenter".
		first.findViewById(R.id.main_imageView3).performClick();
		Intent toLogin = shadowOf(first).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("userCenter", toLogin.getStringExtra("intopage"));
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
		type(login, R.id.userlogin_editText_phone, "13700000001");
		type(login, R.id.userlogin_editText_password, "pw");
		login.findViewById(R.id.userlogin_button_login).performClick();
		waitUntil("logged in", login::isFinishing);

		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		ListView groups = centre.findViewById(R.id.usercenter_listView);
		// Groups load asynchronously; the second one is checked through the adapter item and the
		// first through its row view.
		waitUntil("two groups", () -> groups.getAdapter().getCount() == 2);
		assertEquals("二班", ((UserGroup) groups.getAdapter().getItem(1)).groupName);
		View groupRow = groups.getAdapter().getView(0, null, groups);
		assertEquals("一班", ((TextView) groupRow.findViewById(R.id.usrcenter_usermanager_item_textView)).getText());
		// Clicking the row's layout opens the works page with the group's id and name.
		groupRow.findViewById(R.id.usrcenter_usermanager_item_linearLayout).performClick();
		Intent toWorks = shadowOf(centre).getNextStartedActivity();
		assertEquals(g1, toWorks.getStringExtra("groupId"));
		assertEquals("一班", toWorks.getStringExtra("groupName"));

		UserCenterCheckWorkActivity works = Robolectric.buildActivity(UserCenterCheckWorkActivity.class, toWorks)
				.setup().get();
		assertEquals("一班", ((TextView) works.findViewById(R.id.usercentercheckwork_textView)).getText());
		OtherStoryBookService books = new OtherStoryBookService(context);
		// Both covers in the group must be marked loaded before their files are compared with the
		// backend's bytes.
		waitUntil("both covers", () -> "1".equals(books.getAllOtherStoryBookByWorkId(mine, "1", g1).isLoad)
				&& "1".equals(books.getAllOtherStoryBookByWorkId(theirs, "1", g1).isLoad));
		for (String w : new String[] { mine, theirs }) {
			assertArrayEquals(backend.getFile(file(w + "/" + w + ".png")),
					Files.readAllBytes(Paths.get(books.getAllOtherStoryBookByWorkId(w, "1", g1).coverLocalPath)));
		}
		ListView list = works.findViewById(R.id.usercentercheckwork_listView);
		// Both works share one list row whose grid has two cells; the test finds which cell holds
		// my work instead of assuming its position.
		assertEquals(1, list.getAdapter().getCount());
		GridView grid = list.getAdapter().getView(0, null, list).findViewById(R.id.usercentercheckwork_item_gridView);
		Adapter cells = grid.getAdapter();
		assertEquals(2, cells.getCount());
		int cell = ((OtherStoryBook) cells.getItem(0)).work_id.equals(mine) ? 0 : 1;
		// Opening a work happens asynchronously, so the test waits for the started intent before
		// checking its extras and the downloaded files.
		cells.getView(cell, null, grid).findViewById(R.id.usercentercheckwork_item_item_imageView2).performClick();
		waitUntil("work opened", () -> shadowOf(works).peekNextStartedActivity() != null);
		Intent opened = shadowOf(works).getNextStartedActivity();
		assertEquals(LibraryCheckActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(mine, opened.getStringExtra("oneBookId"));
		assertEquals("checkGroupFriend", opened.getStringExtra("intoName"));
		assertEquals(me, opened.getStringExtra("studentId"));
		assertEquals(g1, opened.getStringExtra("groupId"));
		OtherStoryPageService pages = new OtherStoryPageService(context);
		// Both page images must be marked loaded and match the backend's bytes.
		for (int n = 1; n <= 2; n++) {
			OtherStoryPage p = pages.getOtherStoryPageByWorkId(mine, n, "1", g1);
			assertEquals("1", p.isLoadImg);
			assertArrayEquals(backend.getFile(p.img), Files.readAllBytes(Paths.get(p.localPath)));
		}
		// Only page 2 had audio, so only its audio download is checked.
		OtherStoryPage voiced = pages.getOtherStoryPageByWorkId(mine, 2, "1", g1);
		assertEquals("1", voiced.isLoadAudio);
		assertArrayEquals(backend.getFile(voiced.audio), Files.readAllBytes(Paths.get(voiced.localAudio)));
		// The note for page "2" is saved as a brush file whose bytes must equal the uploaded note.
		String brushPath = new NotationBrushService(context).getNotationBrush(mine, "2").brushPath;
		assertArrayEquals(backend.getFile(note), Files.readAllBytes(Paths.get(brushPath)));
	}

	/**
	 * Sets the field text directly, with no key events.
	 */
	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** Registers an account on the stand-in with the code it logged (password "pw"); its login data. */
	private JSONObject account(String phone) throws Exception {
		// The SMS code is requested first so lastSmsCode has a value for this phone.
		api("getSmsCode", "", new JSONObject().put("phone", phone));
		return api("register", "", new JSONObject().put("phone", phone).put("code", backend.lastSmsCode(phone))
				.put("password", "pw")).getJSONObject("data");
	}

	/** A storage URL holding a small picture (or, for .mp3, some bytes). */
	private String file(String key) {
		String url = "http://" + Backend.STORAGE_HOST + "/works/" + key;
		// Image files begin with a real 4x4 PNG so they decode, followed by the key bytes so each
		// file's content differs; .mp3 files hold only the key bytes.
		byte[] body = key.getBytes();
		if (!key.endsWith(".mp3")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.write(body, 0, body.length);
			body = out.toByteArray();
		}
		// Registered with the backend under this URL so a download of it returns these bytes.
		backend.putFile(url, body);
		return url;
	}

	/**
	 * One page in the saveWork format: an image URL, a description, and an audio URL or an empty
	 * string.
	 */
	private JSONObject page(String work, int n, String audio) throws Exception {
		return new JSONObject().put("img", file(work + "/p" + n + ".png")).put("desc", "page " + n).put("audio", audio);
	}

	/** Sends a work to a class group as homework (saveWork type "2"), as SaveMyStoryActivity does. */
	private void sendWork(String token, String work, String group, JSONArray pages) throws Exception {
		JSONObject r = api("saveWork", token, new JSONObject().put("work_id", work).put("title", work)
				.put("author", "a").put("cover_url", file(work + "/" + work + ".png")).put("type", "2")
				.put("is_publish", "0").put("group_id", group).put("pages", pages));
		assertEquals(1, r.getInt("code"));
	}
}
