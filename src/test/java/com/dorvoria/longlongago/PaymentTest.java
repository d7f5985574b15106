/*
 * Tests of renewal and QR payment that run the app's own request code against the backend from
 * AppTestBase. api(...) reads and creates orders directly, while backend.markPaid and payStatus
 * set and inspect whether an order is paid. The first test follows FirstActivity for an expired
 * user to RemendMessageActivity, picks a price and checks the unpaid order and the pay_url handed
 * to the QR page. The other two build EditpageResourceBarCodePayActivity directly. Its polling of
 * findOrderById finishes it with "true" once the order is paid. After 60 seconds of main-looper
 * time without payment it finishes with "false".
 */
package com.dorvoria.longlongago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvoria.longlongago.activity.EditpageResourceBarCodePayActivity;
import com.dorvoria.longlongago.activity.FirstActivity;
import com.dorvoria.longlongago.activity.RemendMessageActivity;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.interfaceserver.SignInInterfaceService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/**
 * Renewal and payment: the renewal page FirstActivity opens, the QR page and its polling and
 * timeout, against the backend stand-in; orders stay unpaid until the test marks them paid.
 */
public class PaymentTest extends AppTestBase {

	@Test
	public void renewalChoiceCreatesUnpaidOrderAndBackIsHeldWhileExpired() throws Exception {
		User user = loggedInUser("13800000001");
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// FirstActivity starts the renewal page for result only after a network reply, so the test
		// waits instead of checking at once.
		waitUntil("the renewal page", () -> shadowOf(first).peekNextStartedActivityForResult() != null);
		Intent toRenewal = shadowOf(first).getNextStartedActivityForResult().intent;
		assertEquals(RemendMessageActivity.class.getName(), toRenewal.getComponent().getClassName());
		// A new user arrives with rest_days "-1", and the page then shows the expired message
		// checked below.
		assertEquals("-1", toRenewal.getStringExtra("rest_days"));

		RemendMessageActivity page = Robolectric.buildActivity(RemendMessageActivity.class, toRenewal).setup().get();
		assertTrue(text(page.findViewById(R.id.remendmessage_message_textView1)).contains("已到期"));
		LinearLayout prices = page.findViewById(R.id.remendmessage_price_linearLayout);
		// The three price buttons: child 1 is the three-month choice at ￥80, which is the price
		// the order must carry.
		assertEquals(3, prices.getChildCount());
		assertEquals("三个月 ￥80", text(prices.getChildAt(1)));
		prices.getChildAt(1).performClick();
		// The chosen button's text turns white, while the others keep #ff5a00.
		assertEquals(Color.WHITE, ((Button) prices.getChildAt(1)).getCurrentTextColor());
		assertEquals(Color.parseColor("#ff5a00"), ((Button) prices.getChildAt(0)).getCurrentTextColor());

		// Paying creates the order over the network before the QR page starts. BARCODE_PAY is the
		// request code that ties the QR result back to this page.
		page.findViewById(R.id.remendmessage_pay_button).performClick();
		waitUntil("the QR page", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
		IntentForResult toQr = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(EditpageResourceBarCodePayActivity.class.getName(), toQr.intent.getComponent().getClassName());
		assertEquals(RemendMessageActivity.BARCODE_PAY, toQr.requestCode);
		String orderId = toQr.intent.getStringExtra("order_id");
		JSONObject order = api("findOrderById", user.token, new JSONObject().put("order_id", orderId))
				.getJSONObject("data");
		// pay_status "1" is the unpaid state: orders keep it until backend.markPaid is called.
		assertEquals("1", order.getString("pay_status"));
		assertEquals("80", order.getString("pay_price"));
		assertEquals(order.getString("pay_url"), toQr.intent.getStringExtra("pay_url"));

		// Expired: the back key leaves the page where it is.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// An Activity's default back handling acts on key up, so both events are sent. The page
		// still being open shows that it holds back while the account is expired.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
	}

	@Test
	public void qrPageShowsPayUrlAndReturnsOnceTheRenewalIsMarkedPaid() throws Exception {
		User user = loggedInUser("13800000002");
		// goods index 0 is bought here, and the timeout test buys index 1.
		String goodsId = api("getRemindMessage", user.token, new JSONObject()).getJSONObject("data")
				.getJSONArray("goods").getJSONObject(0).getString("goods_id");
		JSONObject order = api("accountRenewals", user.token, new JSONObject().put("goods_id", goodsId)
				.put("pay_type", "0")).getJSONObject("data");
		String orderId = order.getString("order_id");
		EditpageResourceBarCodePayActivity qr = qrPage(order.getString("pay_url"), orderId);
		// The QR image must encode exactly the order's pay_url.
		assertEquals(order.getString("pay_url"), decodeQr(qr));

		// Once at least one poll has been answered for the unpaid order, the page is still open
		// and rest_days is unchanged.
		waitUntil("a poll", () -> polls() >= 1);
		assertFalse(qr.isFinishing());
		assertEquals("1", backend.payStatus(orderId));
		assertEquals("-1", restDays(qr));

		// The next poll sees the paid status. The page finishes with "true", and rest_days read
		// again is "30".
		backend.markPaid(orderId);
		waitUntil("the paid result", qr::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
		assertEquals("true", shadowOf(qr).getResultIntent().getStringExtra("result"));
		assertEquals("30", restDays(qr));
	}

	@Test
	public void qrPageGivesUpAfterSixtySeconds() throws Exception {
		User user = loggedInUser("13800000003");
		JSONObject order = api("accountRenewals", user.token, new JSONObject().put("goods_id",
				api("getRemindMessage", user.token, new JSONObject()).getJSONObject("data").getJSONArray("goods")
						.getJSONObject(1).getString("goods_id")).put("pay_type", "0")).getJSONObject("data");
		EditpageResourceBarCodePayActivity qr = qrPage(order.getString("pay_url"), order.getString("order_id"));
		// idleFor moves the main looper's clock forward, so the 60-second limit is tested without
		// real waiting: at 59 s the page is open, at 60 s it closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(qr.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(qr.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
		assertEquals("false", shadowOf(qr).getResultIntent().getStringExtra("result"));
		// Timing out leaves the order unpaid.
		assertEquals("1", backend.payStatus(order.getString("order_id")));
	}

	private EditpageResourceBarCodePayActivity qrPage(String payUrl, String orderId) {
		Intent intent = new Intent(context, EditpageResourceBarCodePayActivity.class).putExtra("pay_url", payUrl)
				.putExtra("order_id", orderId);
		return Robolectric.buildActivity(EditpageResourceBarCodePayActivity.class, intent).setup().get();
	}

	private long polls() {
		// Each api call appears in the backend log as a line starting "api " plus the function
		// name, so this counts the page's findOrderById polls.
		return backend.log().stream().filter(l -> l.startsWith("api findOrderById")).count();
	}

	/** rest_days as the app reads it through getRemindMessage. */
	private String restDays(Activity act) {
		// The one-slot array lets the anonymous callback pass its HandleResult out to the lambda
		// that waits on it. The rest_days value comes back through getMobile.
		HandleResult[] got = new HandleResult[1];
		new SignInInterfaceService() {
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				got[0] = hr;
			}
		}.getRemindMessage(act, 1, false, 2);
		waitUntil("the reminder", () -> got[0] != null);
		return got[0].getMobile();
	}

	private static String decodeQr(Activity qr) throws Exception {
		ImageView image = qr.findViewById(R.id.editpage_res_barcode_imageView);
		// Reads the shown bitmap's pixels and decodes them with ZXing. QRCodeReader.decode throws
		// if it finds no code, which fails the test.
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	private static String text(android.view.View v) {
		return ((TextView) v).getText().toString();
	}
}
