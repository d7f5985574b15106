/*
 * Shows a payment QR code built from the pay_url extra and waits up to about 60 seconds for the
 * order to be paid. A background thread posts message 1 every 3 seconds, and the handler turns it
 * into a findOrderById query whose answer the service callback checks; message 2 drives a
 * one-second countdown on the same handler. The isContinue flag ties these together: a paid order,
 * the timeout, the left button or onDestroy clears it, which ends the polling loop and the
 * countdown. The caller gets RESULT_OK with "result" "true" when paid and "false" otherwise.
 */
package com.dorvoria.longlongago.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.interfaceserver.EditPageInterfaceService;
import com.zxing.encoding.EncodingHandler;

public class EditpageResourceBarCodePayActivity extends MyActivity {
	private ImageView editpage_res_barcode_imageView;
	private TextView editpage_res_barcode_textView;
	/**
	 * Seconds left in the countdown; each tick lowers it by one.
	 */
	private int recLen = 60;
	/**
	 * Shared by the polling thread, the countdown and the payment callback; once false, the
	 * callback sends no further result.
	 */
	private boolean isContinue = true;//是否继续
	public static final int USERLOGIN = 13056;
	public static final int GET_PAYMESSAGE = 13057;
	
	EditPageInterfaceService mEditPageInterfaceService ;
	
	private String pay_url;//支付地址
	private String order_id;//订单id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editpage_res_barcode);
		
		editpage_res_barcode_imageView = (ImageView) findViewById(R.id.editpage_res_barcode_imageView);
		editpage_res_barcode_textView = (TextView) findViewById(R.id.editpage_res_barcode_textView);
		
		pay_url = getIntent().getStringExtra("pay_url");
		order_id = getIntent().getStringExtra("order_id");
		
		editpage_res_barcode_textView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/HappyZcool.ttf"));
		
		try {
			// A null or empty pay_url leaves the image blank, yet polling and the countdown still
			// start.
			if(pay_url != null && !"".equals(pay_url)){  
				// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小  
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(pay_url, (int)getResources().getDimension(R.dimen.x145)); 
				editpage_res_barcode_imageView.setImageBitmap(qrCodeBitmap);
				editpage_res_barcode_imageView.setBackgroundColor(Color.WHITE);
			}
		} catch (WriterException e) {
			// An encoding failure is only logged; the screen stays open without a code.
			e.printStackTrace();
		}
		
		mEditPageInterfaceService = new EditPageInterfaceService() {
			
			@Override
			public void handlerLoginInfo(HandleResult handleResult, int what) {
				switch (what) {
				case GET_PAYMESSAGE:
					// Success needs a "true" status and pay_status "2"; the isContinue check keeps
					// a late answer from finishing the activity again after a timeout or back
					// press.
					if(isContinue && "true".equals(handleResult.getIsDownloaduccess())
							&& "2".equals(handleResult.getOrderTemp().pay_status)){
						isContinue = false;
						Intent intent = new Intent();
						intent.putExtra("result", "true");
						setResult(RESULT_OK, intent);
						finish();
					}
					
					break;

				default:
					break;
				}
			}
		};
		
		new ScreenShotThread().start();
		
		// First countdown tick, one second from now.
		Message message = handler.obtainMessage(2);
		handler.sendMessageDelayed(message, 1000);
	}
	
	//支付失败时返回结果并关闭页面
	private void failPayReturn(){
		isContinue = false;
		Intent intent = new Intent();
		intent.putExtra("result", "false");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	class ScreenShotThread extends Thread {
		@Override
		public void run() {
			// The flag is checked only between sleeps, so the thread leaves the loop within about
			// 3 seconds of it clearing.
			while(isContinue){
				try {
					sleep(1000 * 3);// 每3秒查询一次订单状态
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity and
	 * handles both message kinds there.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 倒计时
				recLen--;
				// Trace: starting at 60, the first tick one second after onCreate leaves 59; the
				// sixtieth tick, about 60 seconds in, leaves 0 and reports failure.
				if (recLen > 0) {
					if (isContinue){
						Message message = handler.obtainMessage(2);
						handler.sendMessageDelayed(message, 1000);
					}else{
						// Once payment has ended the countdown stops rescheduling; forcing 0 marks
						// it spent.
						recLen = 0;
					}
		        }else{
		        	failPayReturn();
			     }
				break;
			case 1:
				// GET_PAYMESSAGE is the request code the callback in onCreate matches to check the
				// payment state.
				mEditPageInterfaceService.findOrderById(EditpageResourceBarCodePayActivity.this, order_id, GET_PAYMESSAGE,false,USERLOGIN);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	public void leftBtnClick(View v) {
		// Leaving through the left button counts as an unpaid order.
		failPayReturn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown rescheduling and lets the polling thread leave its loop.
		isContinue = false;
	}
}
