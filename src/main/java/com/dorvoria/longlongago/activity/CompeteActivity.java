package com.dorvoria.longlongago.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.interfaceserver.EditPageInterfaceService;
import com.dorvoria.longlongago.util.BitmapUtil;

/**
 * 参加比赛: shows the entry fee "compete_price" and the cover "cover_path" of the work
 * "oneBookId", and creates the entry order for competition "compete_id". A paid entry returns
 * RESULT_OK with "result" = "true"; an unpaid one opens the QR page on its pay_url and passes that
 * page's result back.
 */
public class CompeteActivity extends MyActivity {

	public static final int COMPETE_ORDER_DATA = 0x6301;
	public static final int USERLOGIN = 0x6302;
	public static final int BARCODE_PAY = 0x6303;

	String oneBookId, compete_price, compete_id, cover_path;
	EditPageInterfaceService editPageInterfaceService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compete);
		oneBookId = getIntent().getStringExtra("oneBookId");
		compete_price = getIntent().getStringExtra("compete_price");
		compete_id = getIntent().getStringExtra("compete_id");
		cover_path = getIntent().getStringExtra("cover_path");
		((TextView) findViewById(R.id.compete_textView_price)).setText("参赛费用：￥" + compete_price);
		if (cover_path != null) {
			((ImageView) findViewById(R.id.compete_imageView_cover))
					.setImageBitmap(BitmapUtil.getBitmapScale(cover_path, 5));
		}
		editPageInterfaceService = new EditPageInterfaceService() {
			public void handlerLoginInfo(HandleResult hr, int what) {
				if (what != COMPETE_ORDER_DATA) {
					return;
				}
				PaymentMethodActivity.payOrder(CompeteActivity.this, hr, BARCODE_PAY);
			}
		};
	}

	public void CompeteClick(View v) {
		editPageInterfaceService.competeOrder(this, oneBookId, compete_id, COMPETE_ORDER_DATA, false, USERLOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BARCODE_PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
