/*
 * Renewal dialog that shows an HTML reminder and one button per package in the static mUserReNews
 * list, which must be filled before launch. Tapping a button only changes clickPosition and
 * restyles the row; onRemendMessageClick then requests accountRenewals for that package. The reply
 * either finishes at once with result "true" when the order's pay_status is "2", or opens
 * EditpageResourceBarCodePayActivity and passes its "true" result back. The "rest_days" extra,
 * parsed as an int, decides whether the back key and the QR result can close the dialog.
 */
package com.dorvoria.longlongago.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.OrderTemp;
import com.dorvoria.longlongago.domain.UserReNew;
import com.dorvoria.longlongago.interfaceserver.EditPageInterfaceService;
import com.dorvoria.longlongago.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户余额的充值
 */
public class RemendMessageActivity extends MyActivity {

	/**
	 * REMENDMESSAGE_PAY comes back as "what" in the callback, BARCODE_PAY keys the QR screen
	 * result, USERLOGIN is handed to the service.
	 */
	public static final int REMENDMESSAGE_PAY = 0x0600;
	public static final int USERLOGIN = 0x0601;
	public static final int BARCODE_PAY = 0x0602;
	private TextView remendmessage_message_textView1;
	private LinearLayout remendmessage_price_linearLayout;
	private String remind_context;
	WebView remendmessage_message_webView;
	/**
	 * Read in addPriceButton and onRemendMessageClick; if it is null when onCreate runs,
	 * addPriceButton throws.
	 */
	public static List<UserReNew> mUserReNews;
	EditPageInterfaceService mEditPageInterfaceService;
	public String rest_days;
	OrderTemp mOrderTemp;
	int mMargin = 0;
	/**
	 * Index of the selected package; starting at 0 means the first button is selected before any
	 * tap.
	 */
	private int clickPosition = 0;
	/**
	 * Filled in the same order as mUserReNews, so button i stands for package i.
	 */
	List<Button> listButton = new ArrayList<Button>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remendmessage);
		StringUtils.updataScreenLogin(this, 0.62f, 0.55f);

		// 设置点击别的地方不进行清空
		this.setFinishOnTouchOutside(false);

		remendmessage_message_textView1 = (TextView) this
				.findViewById(R.id.remendmessage_message_textView1);
		remendmessage_price_linearLayout = (LinearLayout) this
				.findViewById(R.id.remendmessage_price_linearLayout);
		remendmessage_message_webView = (WebView) findViewById(R.id.remendmessage_message_webView);
		remind_context = getIntent().getStringExtra("remind_context");
		rest_days = this.getIntent().getStringExtra("rest_days");
		// Must run before any click, since onRemendMessageClick uses the service it creates.
		editPageInter();

		// remind_context is HTML and is shown both in the WebView and as Spanned text below.
		remendmessage_message_webView.loadDataWithBaseURL(null, remind_context,
				"text/html", "utf-8", null);
		// 设置浏览器背景透明
		remendmessage_message_webView.setBackgroundColor(Color.TRANSPARENT);

		/**
		 * 将字符串转换为HTML格式的
		 */
		remendmessage_message_textView1.setText(Html.fromHtml(remind_context));
		Log.d("remind_context", "onCreate: " + remind_context);
		// getDimension returns pixels as a float; the cast drops the fraction.
		mMargin = (int) this.getResources().getDimension(R.dimen.x5);
		addPriceButton();

	}

	/**
	 * 添加价格的button
	 */
	private void addPriceButton() {

		// With three packages and clickPosition 0, button 0 gets the selected background and white
		// text and buttons 1 and 2 the normal background and #ff5a00 text.
		for (int i = 0; i < mUserReNews.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Button priceButton = new Button(this);
			if (i == clickPosition) {
				priceButton.setBackgroundResource(R.drawable.userremendmessage_btn_click_background);
				priceButton.setTextColor(Color.WHITE);
			} else {
				priceButton.setBackgroundResource(R.drawable.userremendmessage_btn_normal_background);
				priceButton.setTextColor(Color.parseColor("#ff5a00"));
			}

			priceButton.setText(mUserReNews.get(i).goods_name);
			priceButton.setGravity(Gravity.CENTER);
			// The tag holds the index so the click listener can recover which package was tapped.
			priceButton.setTag(i);
			lp.leftMargin = mMargin;
			lp.rightMargin = mMargin;
			// Weight 1 on every button makes them share the row width equally.
			lp.weight = 1.0f;
			priceButton.setLayoutParams(lp);
			remendmessage_price_linearLayout.addView(priceButton);
			listButton.add(priceButton);
		}
		// Listeners are attached only after all buttons exist in listButton.
		clickButtonStatus();
	}

	/**
	 * 点击button之后状态改变
	 */
	public void clickButtonStatus() {
		for (int i = 0; i < listButton.size(); i++) {
			final Button btn = listButton.get(i);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebuilds the index from the Integer tag via its string form.
					clickPosition = Integer.parseInt(v.getTag().toString());
					changeButtonStatus();
				}
			});
		}

	}

	/**
	 * 被点中的按钮设置为选中样式，其余恢复普通样式
	 */
	public void changeButtonStatus() {
		// Restyles every button, so exactly one shows the selected look after a tap.
		for (int i = 0; i < listButton.size(); i++) {
			if (i == clickPosition) {
				listButton
						.get(i)
						.setBackgroundResource(
								R.drawable.userremendmessage_btn_click_background);
				listButton.get(i).setTextColor(Color.WHITE);
			} else {
				listButton
						.get(i)
						.setBackgroundResource(
								R.drawable.userremendmessage_btn_normal_background);
				listButton
						.get(i)
						.setTextColor(
								Color.parseColor("#ff5a00"));

			}
		}
		remendmessage_price_linearLayout.invalidate();
	}

	/**
	 * 编辑页提交接口
	 */
	private void editPageInter() {
		// 设置下载的接口
		mEditPageInterfaceService = new EditPageInterfaceService() {
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case REMENDMESSAGE_PAY:
					if ("true".equals(hr.getIsDownloaduccess())) {
						mOrderTemp = hr.getOrderTemp();
						// pay_status "2" returns "true" straight away; any other value goes on to
						// the QR payment screen.
						if ("2".equals(mOrderTemp.pay_status)) {
							Intent i = new Intent();
							i.putExtra("result", "true");
							setResult(RESULT_OK, i);
							finish();
						} else {
							isBarCode();
						}
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！",
								Toast.LENGTH_SHORT).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {

						Toast.makeText(getApplicationContext(),
								"链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
								hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};

	}

	/**
	 * 二维码支付
	 */
	public void isBarCode() {
		Intent i = new Intent(RemendMessageActivity.this,
				EditpageResourceBarCodePayActivity.class);
		// Hands over the payment URL and order id from the order in the last reply.
		i.putExtra("pay_url", mOrderTemp.pay_url);
		i.putExtra("order_id", mOrderTemp.orderId);
		startActivityForResult(i, BARCODE_PAY);
	}

	/**
	 * 点击支付查询的按钮进行
	 */
	public void onRemendMessageClick(View v) {
		// Sends the goods_id of the package at clickPosition.
		mEditPageInterfaceService.accountRenewals(RemendMessageActivity.this,
				mUserReNews.get(clickPosition).goods_id, "0", REMENDMESSAGE_PAY,
				false, USERLOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BARCODE_PAY:
			if (resultCode == Activity.RESULT_OK) {
				// Integer.parseInt throws NumberFormatException if "rest_days" is missing or not a
				// number.
				int d = Integer.parseInt(rest_days);
				// With rest_days "-3" a successful QR payment leaves the dialog open; with "0" or
				// more and result "true" it finishes with "true".
				if (d >= 0) {
					String result = data.getStringExtra("result");
					if ("true".equals(result)) {
						Intent i = new Intent();
						i.putExtra("result", "true");
						setResult(RESULT_OK, i);
						finish();
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			int d = Integer.parseInt(rest_days);
			// 小于0点击返回键什么操作都不执行！否则进行下一步
			if (d < 0) {
				return false;
			}
			Intent i = new Intent();
			// The "false" result is set before leftBtnClick, so the caller receives it when the
			// dialog closes.
			i.putExtra("result", "false");
			setResult(RESULT_OK, i);
			leftBtnClick(null);

			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
