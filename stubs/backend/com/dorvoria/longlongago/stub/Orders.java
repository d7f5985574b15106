/*
 * Part of the stand-in for the app's own backend, which cannot be had here (see Backend).
 */
package com.dorvoria.longlongago.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders and competitions. Every order (renewal, print, competition entry) is created unpaid with
 * a pay_url; only markPaid, a test-only call, pays one (and a paid renewal extends the account).
 * Functions: findOrderById, balanceOrder, accountRenewals, createPrintOrder, getPrintWorksPrice,
 * getMatchs, getMatchStatus, competeOrder.
 */
class Orders {

	/** One order. payStatus "1" unpaid, "2" paid. */
	static final class Order {
		String orderId;
		String type;
		String userId;
		String payStatus = "1";
		String price;
		String payUrl;
		String competeId = "";
		String goodsId = "";
		String workId = "";
		Set<String> workIds = new HashSet<String>();
		Map<String, Object> details = new LinkedHashMap<String, Object>();
	}

	/** One competition; open until a test closes it. */
	static final class Competition {
		String id;
		String name;
		String price;
		boolean open = true;
	}

	/** Print price of one copy: a base for up to BASE_PAGES pages, then one yuan a page. */
	static final int BASE_PRICE = 20;
	static final int BASE_PAGES = 12;

	private final Backend backend;
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final Map<String, Competition> competitions = new LinkedHashMap<String, Competition>();

	Orders(Backend backend) {
		this.backend = backend;
	}

	private Order newOrder(String type, Accounts.Account user, String price) {
		Order o = new Order();
		o.orderId = backend.newId();
		o.type = type;
		o.userId = user.userId;
		o.price = price;
		o.payUrl = "http://" + Backend.API_HOST + "/pay?order_id=" + o.orderId;
		orders.put(o.orderId, o);
		backend.log("order " + o.orderId + " (" + type + ", " + price + " yuan) created unpaid for " + user.userId);
		return o;
	}

	private static Map<String, Object> orderData(Order o) {
		return Json.obj("order_id", o.orderId, "order_type", o.type, "pay_status", o.payStatus, "pay_price", o.price,
				"pay_url", o.payUrl, "compete_id", o.competeId);
	}

	/** The caller's order named by order_id; code 4 when it is unknown or someone else's. */
	private Order own(Backend.Call c) {
		Order o = orders.get(c.need("order_id", 4));
		if (o == null || !o.userId.equals(c.user.userId)) {
			throw new Backend.Refusal(4, "订单不存在");
		}
		return o;
	}

	void markPaid(String orderId) {
		Order o = orders.get(orderId);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		if ("2".equals(o.payStatus)) {
			return;
		}
		o.payStatus = "2";
		backend.log("order " + orderId + " paid");
		if ("renewal".equals(o.type)) {
			backend.accounts.extend(backend.accounts.byId.get(o.userId), Accounts.goods(o.goodsId).days);
		}
	}

	String payPage(String orderId) {
		Order o = orderId == null ? null : orders.get(orderId);
		if (o == null) {
			return "订单不存在";
		}
		return "订单 " + o.orderId + "：" + ("2".equals(o.payStatus) ? "已支付" : "未支付") + "，￥" + o.price;
	}

	String openCompetition(String name, String price) {
		Competition m = new Competition();
		m.id = backend.newId();
		m.name = name;
		m.price = price;
		competitions.put(m.id, m);
		return m.id;
	}

	void closeCompetition(String id) {
		Competition m = competitions.get(id);
		if (m == null) {
			throw new IllegalArgumentException("no competition " + id);
		}
		m.open = false;
	}

	private List<Competition> open() {
		List<Competition> l = new ArrayList<Competition>();
		for (Competition m : competitions.values()) {
			if (m.open) {
				l.add(m);
			}
		}
		return l;
	}

	private static Set<String> ids(String commaSeparated) {
		Set<String> s = new HashSet<String>();
		for (String id : Arrays.asList(commaSeparated.split(","))) {
			if (id.trim().length() > 0) {
				s.add(id.trim());
			}
		}
		return s;
	}

	/** Price of one printed copy of these works, or a refusal with the code when one is not on the server. */
	private int unitPrice(Backend.Call c, Set<String> workIds, int code) {
		if (workIds.isEmpty()) {
			throw new Backend.Refusal(code, "请选择作品");
		}
		int pages = 0;
		for (String id : workIds) {
			Works.Work w = backend.works.own(c.user, id);
			if (w == null) {
				throw new Backend.Refusal(code, "作品未上传：" + id);
			}
			pages += w.pageCount();
		}
		return BASE_PRICE + Math.max(0, pages - BASE_PAGES);
	}

	void register() {
		backend.fn("findOrderById", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				return Backend.ok(orderData(own(c)));
			}
		});
		backend.fn("balanceOrder", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				return Backend.ok(orderData(own(c)));
			}
		});
		backend.fn("accountRenewals", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				Accounts.Goods g = Accounts.goods(c.need("goods_id", 4));
				if (g == null) {
					throw new Backend.Refusal(4, "没有这个续费项目");
				}
				Order o = newOrder("renewal", c.user, g.price);
				o.goodsId = g.id;
				return Backend.ok(orderData(o));
			}
		});
		backend.fn("getPrintWorksPrice", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				Set<String> workIds = ids(c.need("work_ids", 5));
				int price = unitPrice(c, workIds, 5);
				Order found = null;
				for (Order o : orders.values()) {
					if ("print".equals(o.type) && "1".equals(o.payStatus) && o.userId.equals(c.user.userId)
							&& o.workIds.equals(workIds)) {
						found = o;
					}
				}
				List<Object> data = new ArrayList<Object>();
				data.add(Json.obj("order_id", found == null ? "" : found.orderId, "pay_status",
						found == null ? "" : found.payStatus, "pay_url", found == null ? "" : found.payUrl, "pay_price",
						String.valueOf(price), "compete_id", ""));
				return Backend.ok(data);
			}
		});
		backend.fn("createPrintOrder", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				Set<String> workIds = ids(c.need("work_ids", 7));
				String[] required = { "real_name", "address", "phone", "book_num" };
				String[] names = { "收货人", "收货地址", "联系电话", "数量" };
				for (int i = 0; i < required.length; i++) {
					String v = c.str(required[i]);
					if (v == null || v.trim().length() == 0) {
						throw new Backend.Refusal(7, "请填写" + names[i]);
					}
				}
				int num;
				try {
					num = Integer.parseInt(c.str("book_num").trim());
				} catch (NumberFormatException e) {
					throw new Backend.Refusal(7, "数量不对");
				}
				if (num < 1) {
					throw new Backend.Refusal(7, "数量不对");
				}
				int price = unitPrice(c, workIds, 7) * num;
				Order o = newOrder("print", c.user, String.valueOf(price));
				o.workIds = workIds;
				o.details.putAll(c.params);
				return Backend.ok(orderData(o));
			}
		});
		backend.fn("getMatchs", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				List<Object> data = new ArrayList<Object>();
				for (Competition m : open()) {
					data.add(Json.obj("compete_id", m.id, "compete_name", m.name, "pay_price", m.price));
				}
				if (data.isEmpty()) {
					throw new Backend.Refusal(0, "现在没有比赛");
				}
				return Backend.ok(data);
			}
		});
		backend.fn("getMatchStatus", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				return Backend.ok(Json.obj("is_match", open().isEmpty() ? "0" : "1"));
			}
		});
		backend.fn("competeOrder", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String workId = c.need("work_id", 5);
				if (backend.works.own(c.user, workId) == null) {
					throw new Backend.Refusal(5, "作品未上传");
				}
				Competition m = competitions.get(c.need("compete_id", 4));
				if (m == null || !m.open) {
					throw new Backend.Refusal(4, "没有这个比赛");
				}
				for (Order o : orders.values()) {
					if ("compete".equals(o.type) && "2".equals(o.payStatus) && m.id.equals(o.competeId)
							&& workId.equals(o.workId)) {
						throw new Backend.Refusal(4, "该作品已参加这个比赛");
					}
				}
				Order o = newOrder("compete", c.user, m.price);
				o.competeId = m.id;
				o.workId = workId;
				return Backend.ok(orderData(o));
			}
		});
	}
}
