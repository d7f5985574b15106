/*
 * Pays an existing order and hands the outcome back to the screen that opened it. The button sends
 * balanceOrder for order_id. The reply arrives in the anonymous OrderInterfaceService's
 * handlerLoginInfo tagged PAYMENT_BALANCE_DATA and goes to payOrder, which CompeteActivity also
 * calls with its own request code. payOrder either finishes the caller with "result" = "true" or
 * starts the QR pay page, and onActivityResult forwards that page's OK result unchanged.
 */
package com.dorvoria.longlongago.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.OrderTemp;
import com.dorvoria.longlongago.interfaceserver.OrderInterfaceService;

/**
 * 支付方式: pays the existing order "order_id" (with "bookSize", "total_price" and "payPath" from
 * ConfirmBookOrderActivity) through balanceOrder. A paid order returns RESULT_OK with
 * "result" = "true"; an unpaid one opens the QR page on its pay_url and passes that page's result
 * back.
 */
public class PaymentMethodActivity extends MyActivity {

	/**
	 * PAYMENT_BALANCE_DATA tags the balanceOrder reply and BARCODE_PAY tags the QR page's activity
	 * result; USERLOGIN is also passed to balanceOrder.
	 */
	public static final int PAYMENT_BALANCE_DATA = 0x6201;
	public static final int USERLOGIN = 0x6202;
	public static final int BARCODE_PAY = 0x6203;

	String order_id, bookSize, total_price, payPath;
	OrderInterfaceService orderInterfaceService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentmethod);
		order_id = getIntent().getStringExtra("order_id");
		bookSize = getIntent().getStringExtra("bookSize");
		total_price = getIntent().getStringExtra("total_price");
		payPath = getIntent().getStringExtra("payPath");
		((TextView) findViewById(R.id.paymentmethod_textView_price)).setText("商品总价：￥" + total_price);
		orderInterfaceService = new OrderInterfaceService() {
			public void handlerLoginInfo(HandleResult hr, int what) {
				// The service may deliver other tags; only the balanceOrder reply is handled.
				if (what != PAYMENT_BALANCE_DATA) {
					return;
				}
				payOrder(PaymentMethodActivity.this, hr, BARCODE_PAY);
			}
		};
	}

	/**
	 * An order's reply: paid returns "true" to the caller, unpaid opens the QR page under
	 * requestCode; failures toast.
	 */
	static void payOrder(Activity act, HandleResult hr, int requestCode) {
		if ("true".equals(hr.getIsDownloaduccess())) {
			OrderTemp orderTemp = hr.getOrderTemp();
			// A pay_status of "2" counts as already paid, so the caller closes without showing the
			// QR page.
			if ("2".equals(orderTemp.pay_status)) {
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				act.setResult(Activity.RESULT_OK, intent);
				act.finish();
			} else {
				// Any other status needs payment: the QR page gets the order's pay_url and
				// orderId, and its result comes back under requestCode.
				Intent intent = new Intent(act, EditpageResourceBarCodePayActivity.class);
				intent.putExtra("pay_url", orderTemp.pay_url);
				intent.putExtra("order_id", orderTemp.orderId);
				act.startActivityForResult(intent, requestCode);
			}
		} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
			Toast.makeText(act.getApplicationContext(), "链接服务器失败！", Toast.LENGTH_SHORT).show();
		} else if ("errors".equals(hr.getIsDownloaduccess())) {
			Toast.makeText(act.getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
		} else {
			// Any other outcome toasts the text the reply carries in groupName.
			Toast.makeText(act.getApplicationContext(), hr.getGroupName(), Toast.LENGTH_SHORT).show();
		}
	}

	public void PaymentMethodClick(View v) {
		orderInterfaceService.balanceOrder(this, order_id, PAYMENT_BALANCE_DATA, false, USERLOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful QR payment closes this screen, and its data passes to the caller as
		// is.
		if (requestCode == BARCODE_PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
