package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;

import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.OrderTemp;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dorvoria.longlongago.util.DownloadAsyncTask.ok;

/**
 * Order requests of the editing side: order state, competitions and entries, account renewal.
 * Orders come back in getOrderTemp() / getOrderTemps(). Every outcome goes to handlerLoginInfo
 * with the caller's what value.
 */
public abstract class EditPageInterfaceService extends InterfaceService {

	/**
	 * 查询订单 (findOrderById): the order's payment state in getOrderTemp().
	 */
	public void findOrderById(Activity act, String orderId, final int what, boolean showDialog,
			final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("order_id", orderId);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "findOrderById", params, what, showDialog, USERLOGIN, ORDER);
	}

	/**
	 * 获取比赛 (getMatchs): the open competitions (compete_id, pay_price) in getOrderTemps().
	 */
	public void getMatchs(Activity act, final int what, boolean showDialog, final int USERLOGIN) {
		post(act, "getMatchs", new JSONObject(), what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				JSONArray data = reply.getJSONArray("data");
				List<OrderTemp> orderTemps = new ArrayList<OrderTemp>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					OrderTemp orderTemp = new OrderTemp();
					orderTemp.compete_id = obj.getString("compete_id");
					orderTemp.pay_price = obj.getString("pay_price");
					orderTemps.add(orderTemp);
				}
				hr.setOrderTemps(orderTemps);
				return hr;
			}
		});
	}

	/**
	 * 参赛 (competeOrder): enters the work in the competition; the unpaid entry order in
	 * getOrderTemp().
	 */
	public void competeOrder(Activity act, String oneBookId, String compete_id, final int what,
			boolean showDialog, final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_id", oneBookId);
			params.put("compete_id", compete_id);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "competeOrder", params, what, showDialog, USERLOGIN, ORDER);
	}

	/**
	 * 账户续费 (accountRenewals): the unpaid renewal order in getOrderTemp().
	 */
	public void accountRenewals(Activity act, String goods_id, String pay_type, final int what,
			boolean showDialog, final int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("goods_id", goods_id);
			params.put("pay_type", pay_type);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "accountRenewals", params, what, showDialog, USERLOGIN, ORDER);
	}

	/** Reads an order object (data) into getOrderTemp(). */
	static final Parser ORDER = new Parser() {
		@Override
		public HandleResult parse(JSONObject reply) throws JSONException {
			HandleResult hr = ok(reply);
			hr.setOrderTemp(readOrder(reply.getJSONObject("data")));
			return hr;
		}
	};

	static OrderTemp readOrder(JSONObject obj) throws JSONException {
		OrderTemp orderTemp = new OrderTemp();
		orderTemp.orderId = obj.getString("order_id");
		orderTemp.pay_status = obj.getString("pay_status");
		orderTemp.pay_url = obj.getString("pay_url");
		orderTemp.pay_price = obj.getString("pay_price");
		orderTemp.compete_id = obj.optString("compete_id", "");
		return orderTemp;
	}
}
