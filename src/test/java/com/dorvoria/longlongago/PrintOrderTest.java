/*
 * Drives the print flow by hand across the library, order form, confirmation, cover and QR pages.
 * Each page's started intent is taken from its shadow to build the next page, and results are
 * handed back with receiveResult. saveLocalBook writes books with real PNG files for the library's
 * sync to upload. The test then checks the form's validation, the price and page totals, the cover
 * choice and its upload, and the unpaid order at the QR page. A second pass with the same books
 * must reuse that order id. A second test shows a logged-out submit passing through login while
 * the order page stays open.
 */
package com.dorvoria.longlongago;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvoria.longlongago.activity.BookOrderActivity;
import com.dorvoria.longlongago.activity.ConfirmBookOrderActivity;
import com.dorvoria.longlongago.activity.CoverActivity;
import com.dorvoria.longlongago.activity.EditpageResourceBarCodePayActivity;
import com.dorvoria.longlongago.activity.MyLibraryActivity;
import com.dorvoria.longlongago.activity.UserLoginActivity;
import com.dorvoria.longlongago.constant.OSSConfig;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A print order from the library through the order form, the cover choice and the confirmation,
 * ending unpaid at the QR page; printing the same books again pays the order already made.
 */
public class PrintOrderTest extends AppTestBase {

	@Test
	public void printOrderFromLibraryEndsUnpaidAtQrPageAndIsReusedNextTime() throws Exception {
		User user = loggedInUser("13800000011");
		// 2 pages plus 3 pages gives the 5 the form later passes as page_number.
		String rabbit = saveLocalBook(user, "小兔子", 2);
		String wolf = saveLocalBook(user, "大灰狼", 3);
		SaveOneBookStoryService books = new SaveOneBookStoryService(context);
		MyLibraryActivity library = Robolectric.buildActivity(MyLibraryActivity.class).setup().get();
		// Both books are saved with isUpload "0". Opening the library starts their upload, and the
		// test waits until both read "1" before choosing them.
		waitUntil("both books uploaded by the library's sync", () -> "1".equals(books.getSaveOneBookStoryId(rabbit).isUpload)
				&& "1".equals(books.getSaveOneBookStoryId(wolf).isUpload));

		// This switches the library to its managing mode, where print stays disabled until books
		// are picked.
		library.findViewById(R.id.main_title_button2).performClick();
		View print = library.findViewById(R.id.mylibrary_manager_title_button2);
		assertFalse(print.isEnabled());
		GridView grid = library.findViewById(R.id.mylibrary_gridView);
		for (int i = 0; i < 2; i++) {
			// Idling lets the grid lay out its children before getChildAt. Each click toggles one
			// book's pick mark.
			shadowOf(Looper.getMainLooper()).idle();
			grid.getChildAt(i).findViewById(R.id.mylibrary_main_item_imageView6).performClick();
		}
		assertTrue(print.isEnabled());
		print.performClick();
		waitUntil("the order form", () -> shadowOf(library).peekNextStartedActivityForResult() != null);
		Intent toForm = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(BookOrderActivity.class.getName(), toForm.getComponent().getClassName());

		BookOrderActivity form = Robolectric.buildActivity(BookOrderActivity.class, toForm).setup().get();
		assertEquals("单价：￥20", text(form, R.id.bookorder_radioGroup_price, 0));
		// The empty phone must be refused with a toast and no next page.
		fill(form, "王老师", "海淀区一号", "", "2");
		form.findViewById(R.id.bookorder_button_next).performClick();
		assertEquals("请输入联系电话！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).peekNextStartedActivityForResult());
		fill(form, "王老师", "海淀区一号", "13912345678", "2");
		form.findViewById(R.id.bookorder_button_next).performClick();
		IntentForResult toConfirm = shadowOf(form).getNextStartedActivityForResult();
		// There is no order_id on the first pass, since no print order exists yet for these books.
		assertEquals("5", toConfirm.intent.getStringExtra("page_number"));
		assertNull(toConfirm.intent.getStringExtra("order_id"));

		ConfirmBookOrderActivity confirm = Robolectric.buildActivity(ConfirmBookOrderActivity.class, toConfirm.intent)
				.setup().get();
		assertEquals("姓名：王老师", text(confirm, R.id.confirmbookorder_textView_name, -1));
		assertEquals("电话：13912345678", text(confirm, R.id.confirmbookorder_textView_phone, -1));
		// 2 copies × ￥20 = ￥40.
		assertEquals("商品总价：￥40", text(confirm, R.id.confirmbookorder_textView_price, -1));
		confirm.findViewById(R.id.confirmbookorder_imageView_bookPhoto).performClick();
		IntentForResult toCover = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals("printPage", toCover.intent.getStringExtra("intoName"));
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, toCover.intent).setup().get();
		ListView covers = cover.findViewById(R.id.cover_listView);
		// Two covers are offered, one for each chosen book.
		assertEquals(2, covers.getAdapter().getCount());
		// Picking row 1 returns that book's coverId path as cover_pic.
		covers.performItemClick(covers.getAdapter().getView(1, null, covers), 1, 1);
		String coverPic = shadowOf(cover).getResultIntent().getStringExtra("cover_pic");
		assertEquals(((SaveOneBookStory) covers.getAdapter().getItem(1)).coverId, coverPic);
		shadowOf(confirm).receiveResult(toCover.intent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());

		confirm.findViewById(R.id.confirmbookorder_button).performClick();
		// Confirming uploads the cover and creates the order over the network before the QR page
		// opens, so the test waits.
		waitUntil("the QR page", () -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
		Intent toQr = shadowOf(confirm).getNextStartedActivityForResult().intent;
		assertEquals(EditpageResourceBarCodePayActivity.class.getName(), toQr.getComponent().getClassName());
		String orderId = toQr.getStringExtra("order_id");
		JSONObject order = api("findOrderById", user.token, new JSONObject().put("order_id", orderId)).getJSONObject("data");
		assertEquals("1", order.getString("pay_status"));
		assertEquals("40", order.getString("pay_price"));
		assertEquals(order.getString("pay_url"), toQr.getStringExtra("pay_url"));
		// The one file stored under the cover key must hold the same bytes as the chosen local
		// cover. The covers differ in size (16 vs 24 pixels), so the wrong book's cover would not
		// match.
		assertArrayEquals(Files.readAllBytes(new File(coverPic).toPath()), backend.getFile(storedUrl(OSSConfig.UPLOADOBJECT_COVER())));

		// The same books again: the unpaid order is paid instead of making a second one.
		print.performClick();
		waitUntil("the order form again", () -> shadowOf(library).peekNextStartedActivityForResult() != null);
		form = Robolectric.buildActivity(BookOrderActivity.class, shadowOf(library).getNextStartedActivityForResult().intent).setup().get();
		fill(form, "王老师", "海淀区一号", "13912345678", "2");
		form.findViewById(R.id.bookorder_button_next).performClick();
		Intent toConfirm2 = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(orderId, toConfirm2.getStringExtra("order_id"));
		ConfirmBookOrderActivity confirm2 = Robolectric.buildActivity(ConfirmBookOrderActivity.class, toConfirm2).setup().get();
		confirm2.findViewById(R.id.confirmbookorder_button).performClick();
		waitUntil("the QR page again", () -> shadowOf(confirm2).peekNextStartedActivityForResult() != null);
		assertEquals(orderId, shadowOf(confirm2).getNextStartedActivityForResult().intent.getStringExtra("order_id"));
		// Exactly one log line names a print order, so no second order was made, and it is still
		// unpaid.
		assertEquals(1, backend.log().stream().filter(l -> l.contains("(print,")).count());
		assertEquals("1", backend.payStatus(orderId));
	}

	@Test
	public void submitWhileLoggedOutLogsInAndStaysOnTheOrder() throws Exception {
		String phone = "13800000012";
		api("getSmsCode", "", new JSONObject().put("phone", phone));
		// The account exists on the backend, but the app itself never logs in, so the confirmation
		// finds no user.
		api("register", "", new JSONObject().put("phone", phone).put("code", backend.lastSmsCode(phone)).put("password", "pw"));
		// A blank User gives the book no userId.
		String book = saveLocalBook(new User(), "小兔子", 1);
		// The extras stand for what the order form would have sent for one copy of a one-page
		// book.
		Intent intent = new Intent(context, ConfirmBookOrderActivity.class).putExtra("work_ids", book).putExtra("name", "王老师")
				.putExtra("address", "海淀区一号").putExtra("phone", "13912345678").putExtra("num", "1").putExtra("price", "20").putExtra("total_price", "20").putExtra("page_number", "1");
		ConfirmBookOrderActivity confirm = Robolectric.buildActivity(ConfirmBookOrderActivity.class, intent).setup().get();
		confirm.findViewById(R.id.confirmbookorder_button).performClick();
		// Submitting while logged out opens UserLoginActivity for result instead of making an
		// order.
		Intent toLogin = shadowOf(confirm).getNextStartedActivityForResult().intent;
		assertEquals(UserLoginActivity.class.getName(), toLogin.getComponent().getClassName());

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.userlogin_editText_phone)).setText(phone);
		((EditText) login.findViewById(R.id.userlogin_editText_password)).setText("pw");
		login.findViewById(R.id.userlogin_button_login).performClick();
		waitUntil("logged in", login::isFinishing);
		// After the login result comes back, the confirmation stays open. The second submit then
		// reaches the QR page with an unpaid order.
		shadowOf(confirm).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertFalse("the order is not done yet", confirm.isFinishing());

		confirm.findViewById(R.id.confirmbookorder_button).performClick();
		waitUntil("the QR page", () -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
		Intent toQr = shadowOf(confirm).getNextStartedActivityForResult().intent;
		assertEquals(EditpageResourceBarCodePayActivity.class.getName(), toQr.getComponent().getClassName());
		assertEquals("1", backend.payStatus(toQr.getStringExtra("order_id")));
	}

	/** Saves a book of the user with its pages and captions, with picture files, as the editor leaves it. */
	private String saveLocalBook(User user, String title, int pageCount) throws IOException {
		SaveOneBookStoryService bookService = new SaveOneBookStoryService(context);
		SaveOneBookStory book = new SaveOneBookStory();
		// The book id comes from the service, as it does for the app's own books.
		book.oneBookId = bookService.getBookId();
		book.storyTitle = title;
		book.storyAuthor = "小明";
		// Cover sides are 8 × pageCount pixels, so each book's cover file differs.
		book.coverId = picture(SystemData.SCREENSHOTS1 + "/" + book.oneBookId + "/cover.png", 8 * pageCount);
		book.bookTime = "2024-05-01 10:00:00";
		book.isPublish = "0";
		book.isCover = "1";
		book.userId = user.userId;
		book.isUpload = "0";
		book.isDownLoad = "0";
		book.coverName = "";
		book.progress = "0";
		bookService.save(book);
		List<SaveOnePageStory> pages = new ArrayList<SaveOnePageStory>();
		List<SaveText> texts = new ArrayList<SaveText>();
		for (int i = 1; i <= pageCount; i++) {
			SaveOnePageStory page = new SaveOnePageStory();
			page.oneBookId = book.oneBookId;
			page.onePageId = UUID.randomUUID().toString();
			page.pageNum = String.valueOf(i);
			page.textId = UUID.randomUUID().toString();
			// Each page picture is i pixels square, stored under the book id.
			page.screenshots2 = picture(SystemData.SCREENSHOTS2 + "/" + book.oneBookId + "/" + i + ".png", i);
			pages.add(page);
			SaveText text = new SaveText();
			text.textId = page.textId;
			text.oneBookId = book.oneBookId;
			text.onePageId = page.onePageId;
			text.caption = title + " 第" + i + "页";
			text.captionFontStyle = "1";
			text.captionFontSizeIndex = "2";
			text.captionFontColorTag = "2";
			text.captionBackgroundColorTag = "1";
			texts.add(text);
		}
		new SaveOnePageStoryService(context).save(pages);
		new SaveTextService(context).save(texts);
		return book.oneBookId;
	}

	/**
	 * Creates any missing folders, then writes a blank ARGB square as PNG. PNG is lossless, so the
	 * quality value 100 has no effect. The path is what the entities store.
	 */
	private static String picture(String path, int size) throws IOException {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}

	/** The storage URL of the one file stored under this key prefix. */
	private String storedUrl(String keyPrefix) {
		String prefix = "stored " + OSSConfig.HOST + "/" + keyPrefix;
		// reduce throws if two lines match, and get() throws if none match, so exactly one stored
		// file is required.
		String line = backend.log().stream().filter(l -> l.startsWith(prefix)).reduce((x, y) -> {
			throw new AssertionError("two files under " + keyPrefix);
		}).get();
		return "http://" + line.substring("stored ".length(), line.indexOf(' ', "stored ".length()));
	}

	private static void fill(BookOrderActivity form, String name, String address, String phone, String num) {
		((EditText) form.findViewById(R.id.bookorder_editText_name)).setText(name);
		((EditText) form.findViewById(R.id.bookorder_editText_address)).setText(address);
		((EditText) form.findViewById(R.id.bookorder_editText_phone)).setText(phone);
		((EditText) form.findViewById(R.id.bookorder_editText_num)).setText(num);
		((EditText) form.findViewById(R.id.bookorder_editText_message)).setText("请在封底印上班级");
	}

	/** The text of a view, or of its child at index (index >= 0). */
	private static String text(android.app.Activity a, int id, int index) {
		View v = a.findViewById(id);
		if (index >= 0) {
			// A non-negative index reads a child of a RadioGroup, such as the price option. -1
			// reads the view itself.
			v = ((RadioGroup) v).getChildAt(index);
		}
		return ((TextView) v).getText().toString();
	}
}
