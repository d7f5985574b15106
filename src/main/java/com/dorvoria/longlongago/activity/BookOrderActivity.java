package com.dorvoria.longlongago.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.OrderTemp;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;

import java.math.BigDecimal;
import java.util.List;

/**
 * 印刷订单: the print form for the works "work_ids" chosen in MyLibraryActivity, with a price
 * choice from orderTemps (getPrintWorksPrice, set by MyLibraryActivity before it starts this
 * screen). With every field filled it opens ConfirmBookOrderActivity; that page's RESULT_OK
 * closes this one.
 */
public class BookOrderActivity extends MyActivity {

	public static final int BOOKORDER_CONFIRM = 0x6401;

	/**
	 * Static: MyLibraryActivity sets it before startActivity.
	 */
	public static List<OrderTemp> orderTemps;

	private EditText bookorder_editText_name, bookorder_editText_address, bookorder_editText_phone,
			bookorder_editText_num, bookorder_editText_message;
	private RadioGroup bookorder_radioGroup_price;
	String work_ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookorder);
		work_ids = getIntent().getStringExtra("work_ids");
		bookorder_editText_name = (EditText) findViewById(R.id.bookorder_editText_name);
		bookorder_editText_address = (EditText) findViewById(R.id.bookorder_editText_address);
		bookorder_editText_phone = (EditText) findViewById(R.id.bookorder_editText_phone);
		bookorder_editText_num = (EditText) findViewById(R.id.bookorder_editText_num);
		bookorder_editText_message = (EditText) findViewById(R.id.bookorder_editText_message);
		bookorder_radioGroup_price = (RadioGroup) findViewById(R.id.bookorder_radioGroup_price);
		// One choice per price, the first chosen.
		for (int i = 0; i < orderTemps.size(); i++) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText("单价：￥" + orderTemps.get(i).pay_price);
			bookorder_radioGroup_price.addView(radioButton);
			radioButton.setChecked(i == 0);
		}
	}

	public void BookOrderClick(View v) {
		String name = bookorder_editText_name.getText().toString().trim();
		String address = bookorder_editText_address.getText().toString().trim();
		String phone = bookorder_editText_phone.getText().toString().trim();
		String num = bookorder_editText_num.getText().toString().trim();
		String bookMessage = bookorder_editText_message.getText().toString().trim();
		View checked = bookorder_radioGroup_price.findViewById(bookorder_radioGroup_price.getCheckedRadioButtonId());
		if ("".equals(name)) {
			Toast.makeText(getApplicationContext(), "请输入收货人！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(address)) {
			Toast.makeText(getApplicationContext(), "请输入收货地址！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(phone)) {
			Toast.makeText(getApplicationContext(), "请输入联系电话！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(num)) {
			Toast.makeText(getApplicationContext(), "请输入数量！", Toast.LENGTH_SHORT).show();
		} else if (checked == null) {
			Toast.makeText(getApplicationContext(), "请选择价格！", Toast.LENGTH_SHORT).show();
		} else {
			OrderTemp orderTemp = orderTemps.get(bookorder_radioGroup_price.indexOfChild(checked));
			// The pages of all chosen works together.
			SaveOnePageStoryService pageService = new SaveOnePageStoryService(getApplicationContext());
			int pages = 0;
			for (String oneBookId : work_ids.split(",")) {
				pages += pageService.getSaveOnePageStoryByBookId(oneBookId).size();
			}
			// The price reply names no goods and no size, so goods_id and bookSize stay unset
			// (ConfirmBookOrderActivity then shows A4).
			Intent intent = new Intent(this, ConfirmBookOrderActivity.class);
			intent.putExtra("work_ids", work_ids);
			intent.putExtra("name", name);
			intent.putExtra("address", address);
			intent.putExtra("phone", phone);
			intent.putExtra("num", num);
			intent.putExtra("price", orderTemp.pay_price);
			intent.putExtra("total_price",
					new BigDecimal(orderTemp.pay_price).multiply(new BigDecimal(num)).toPlainString());
			intent.putExtra("page_number", String.valueOf(pages));
			intent.putExtra("bookMessage", bookMessage);
			// An unpaid print order of the same works is paid instead of making a new one.
			if (orderTemp.orderId != null && orderTemp.orderId.length() != 0) {
				intent.putExtra("order_id", orderTemp.orderId);
			}
			startActivityForResult(intent, BOOKORDER_CONFIRM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BOOKORDER_CONFIRM && resultCode == RESULT_OK) {
			finish();
		}
	}
}
