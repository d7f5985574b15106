package com.dorvoria.longlongago.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvoria.longlongago.R;

/**
 * 下单成功: shows the paid amount "price" of the print order ("choiceNum" as the caller passes
 * it); its button returns RESULT_OK, which closes ConfirmBookOrderActivity too.
 */
public class BookOrderSuccessActivity extends MyActivity {

	String choiceNum, price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookordersuccess);
		choiceNum = getIntent().getStringExtra("choiceNum");
		price = getIntent().getStringExtra("price");
		((TextView) findViewById(R.id.bookordersuccess_textView)).setText("下单成功！支付金额：￥" + price);
	}

	public void BookOrderSuccessClick(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
