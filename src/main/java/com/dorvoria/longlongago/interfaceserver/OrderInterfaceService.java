package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;

import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.BookOrder;
import com.dorvoria.longlongago.util.CrashTyCatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Print orders: the cover upload, creating an order and paying an existing one. Orders come back
 * in getOrderTemp(). Every outcome goes to handlerLoginInfo with the caller's what value.
 */
public abstract class OrderInterfaceService extends InterfaceService {

	/**
	 * 创建印刷订单 (createPrintOrder): the unpaid order in getOrderTemp().
	 */
	public void createPrintOrder(Activity act, BookOrder bookOrder, final int what, boolean showDialog,
			final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_ids", bookOrder.oneBookId);
			params.put("goods_id", bookOrder.goods_id);
			params.put("real_name", bookOrder.realName);
			params.put("address", bookOrder.address);
			params.put("phone", bookOrder.phone);
			params.put("book_size", bookOrder.bookSize);
			params.put("book_num", bookOrder.bookNum);
			params.put("book_price", bookOrder.bookPrice);
			params.put("total_price", bookOrder.booktotal_price);
			params.put("page_number", bookOrder.page_number);
			params.put("book_message", bookOrder.bookMessage);
			params.put("book_express", bookOrder.bookExpress);
			params.put("cover_pic", bookOrder.cover_pic);
			params.put("cover_name", bookOrder.cover_name);
			params.put("cover_title", bookOrder.cover_title);
			params.put("cover_author", bookOrder.cover_author);
			params.put("user_id", bookOrder.loginId);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "createPrintOrder", params, what, showDialog, USERLOGIN, EditPageInterfaceService.ORDER);
	}

	/**
	 * 支付已有订单 (balanceOrder): the order's payment state and URL in getOrderTemp().
	 */
	public void balanceOrder(Activity act, String orderId, final int what, boolean showDialog,
			final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("order_id", orderId);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "balanceOrder", params, what, showDialog, USERLOGIN, EditPageInterfaceService.ORDER);
	}

	/**
	 * 上传文件: puts the local file uploadFilePath on the storage host under the key objectKey;
	 * "true" with the file's URL in groupName, "Nullfalse" when the upload failed. The upload is
	 * MagicResourcesImgsInterfaceService's, reporting to this service's handlerLoginInfo.
	 */
	public void uploadFile(Activity act, String objectKey, String uploadFilePath, int what, boolean showDialog) {
		new MagicResourcesImgsInterfaceService() {
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				OrderInterfaceService.this.handlerLoginInfo(hr, what);
			}
		}.uploadFile(act, objectKey, uploadFilePath, what, showDialog);
	}
}
