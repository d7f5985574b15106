/*
 * Part of the stand-in for the app's own backend, which cannot be had here (see Backend).
 */
package com.dorvoria.longlongago.stub;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts: SMS codes (written to the log in place of an SMS gateway), registration, login with a
 * new token each time, daily sign-in, and the renewal reminder computed from each account's
 * paid-until date. Functions: getSmsCode, register, login, everyDayReportStatus, everyDayReport,
 * getRemindMessage.
 */
class Accounts {

	/** One account. paidUntil is the last paid day; a new account's is the day before it was made. */
	static final class Account {
		String userId;
		String phone;
		String password;
		String token;
		String nickname;
		String headImg = "";
		int points;
		final Set<LocalDate> signDays = new HashSet<LocalDate>();
		LocalDate paidUntil;
	}

	/** A renewal offer: goods id, button text, price in yuan and the days it adds. */
	static final class Goods {
		final String id;
		final String name;
		final String price;
		final int days;

		Goods(String id, String name, String price, int days) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.days = days;
		}
	}

	/** The renewal offers (the stand-in's price list). */
	static final List<Goods> GOODS = new ArrayList<Goods>();
	static {
		GOODS.add(new Goods("renew_1m", "一个月 ￥30", "30", 30));
		GOODS.add(new Goods("renew_3m", "三个月 ￥80", "80", 90));
		GOODS.add(new Goods("renew_12m", "一年 ￥288", "288", 365));
	}

	/** The reminder is due when this many days or fewer are left. */
	static final int REMIND_DAYS = 7;

	private final Backend backend;
	private final SecureRandom random = new SecureRandom();
	final Map<String, Account> byPhone = new LinkedHashMap<String, Account>();
	final Map<String, Account> byId = new HashMap<String, Account>();
	private final Map<String, Account> byToken = new HashMap<String, Account>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();

	Accounts(Backend backend) {
		this.backend = backend;
	}

	Account byToken(String token) {
		return token == null ? null : byToken.get(token);
	}

	static Goods goods(String id) {
		for (Goods g : GOODS) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	int restDays(Account a) {
		return (int) ChronoUnit.DAYS.between(backend.today(), a.paidUntil);
	}

	/** Adds paid days to an account, counted from today when it has expired. */
	void extend(Account a, int days) {
		LocalDate from = a.paidUntil.isBefore(backend.today()) ? backend.today() : a.paidUntil;
		a.paidUntil = from.plusDays(days);
		backend.log("account " + a.userId + " paid until " + a.paidUntil);
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private String newToken(Account a) {
		if (a.token != null) {
			byToken.remove(a.token);
		}
		a.token = UUID.randomUUID().toString().replace("-", "");
		byToken.put(a.token, a);
		return a.token;
	}

	private static Map<String, Object> userData(Account a) {
		return Json.obj("user_id", a.userId, "token", a.token, "phone", a.phone, "nickname", a.nickname, "head_img",
				a.headImg);
	}

	void register() {
		backend.fn("getSmsCode", false, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String phone = c.need("phone", 4);
				if (!isPhone(phone)) {
					throw new Backend.Refusal(4, "手机号格式不正确");
				}
				if (byPhone.containsKey(phone)) {
					throw new Backend.Refusal(4, "该手机号已注册");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(phone, code);
				backend.log("SMS to " + phone + ": code " + code);
				return new Backend.Reply(2, "验证码已发送", null);
			}
		});
		backend.fn("register", false, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String phone = c.str("phone");
				String code = c.str("code");
				String password = c.str("password");
				if (phone == null || phone.trim().length() == 0) {
					throw new Backend.Refusal(4, "请输入手机号");
				}
				if (code == null || code.trim().length() == 0) {
					throw new Backend.Refusal(4, "请输入验证码");
				}
				if (password == null || password.length() == 0) {
					throw new Backend.Refusal(4, "请输入密码");
				}
				phone = phone.trim();
				if (byPhone.containsKey(phone)) {
					throw new Backend.Refusal(4, "该手机号已注册");
				}
				if (!code.trim().equals(smsCodes.get(phone))) {
					throw new Backend.Refusal(4, "验证码错误");
				}
				smsCodes.remove(phone);
				Account a = new Account();
				a.userId = backend.newId();
				a.phone = phone;
				a.password = password;
				a.nickname = phone;
				a.paidUntil = backend.today().minusDays(1);
				byPhone.put(phone, a);
				byId.put(a.userId, a);
				newToken(a);
				backend.log("registered account " + a.userId + " for " + phone);
				return Backend.ok("注册成功", userData(a));
			}
		});
		backend.fn("login", false, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				String phone = c.need("phone", 4);
				String password = c.str("password");
				Account a = byPhone.get(phone);
				if (a == null || password == null || !a.password.equals(password)) {
					throw new Backend.Refusal(4, "手机号或密码错误");
				}
				newToken(a);
				return Backend.ok("登录成功", userData(a));
			}
		});
		backend.fn("everyDayReportStatus", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				boolean signed = c.user.signDays.contains(backend.today());
				return Backend.ok(Json.obj("is_sign", signed ? "1" : "0"));
			}
		});
		backend.fn("everyDayReport", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				if (!c.user.signDays.add(backend.today())) {
					throw new Backend.Refusal(0, "今天已经签到过了");
				}
				c.user.points += 10;
				return Backend.ok("签到成功", Json.obj("points", String.valueOf(c.user.points)));
			}
		});
		backend.fn("getRemindMessage", true, new Backend.Fn() {
			@Override
			public Backend.Reply call(Backend.Call c) {
				int rest = restDays(c.user);
				List<Object> goods = new ArrayList<Object>();
				String text = "";
				if (rest <= REMIND_DAYS) {
					for (Goods g : GOODS) {
						goods.add(Json.obj("goods_id", g.id, "goods_name", g.name));
					}
					if (rest < 0) {
						text = "<p>您的账号已到期，续费后可继续使用。</p>";
					} else {
						text = "<p>您的账号还有 <font color=\"#ff5a00\">" + rest + "</font> 天到期，请及时续费。</p>";
					}
				}
				return Backend.ok(Json.obj("rest_days", String.valueOf(rest), "remind_context", text, "goods", goods));
			}
		});
	}
}
