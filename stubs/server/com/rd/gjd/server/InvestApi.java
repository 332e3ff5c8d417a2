package com.rd.gjd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrelor.vo.BaseParam;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Routes of the invest area: home banners and featured bid, the bid list, a bid's detail and tender records, the
 * payment provider's authorisation check, placing an investment, and the update check of the pgyer replacement.
 * State (data.json): "bids" (a bid's invested sum is the sum of its "tenders"), "banners", "tenders",
 * "collections" (repayment plan rows), "fundlog" (a "-" row per investment), "authorize" (the provider's platform account; the users who authorised it; the provider's keys are an RSA pair
 * made when the server starts),
 * "app_version" (the newest published version; the files in stubs/server/app/ are served at app/NAME).
 */
final class InvestApi {

	private static final int PAGE_SIZE = 5;

	private InvestApi() {
	}

	static void register(StubServer s) {
		s.on("invest/indexImage.html", r -> {
			JsonObject o = StubServer.ok();
			JsonArray images = new JsonArray(), clicks = new JsonArray();
			for (JsonElement e : s.array("banners")) {
				JsonObject b = e.getAsJsonObject();
				images.add(s.baseUrl() + "img/" + b.get("image").getAsString());
				clicks.add(b.has("page") ? s.baseUrl() + "invest/banner.html?id=" + b.get("id").getAsString() : "");
			}
			o.add("image_array", images);
			o.add("image_click_url", clicks);
			return o;
		});
		s.on("invest/banner.html", r -> {
			JsonObject b = s.find("banners", "id", r.param("id"));
			return b == null || !b.has("page") ? null : "<html><body>" + b.get("page").getAsString() + "</body></html>";
		});
		s.on("invest/index.html", r -> {
			// the recommended open bid, else the first open one, else the first bid
			JsonObject first = null;
			for (JsonElement e : s.array("bids")) {
				JsonObject b = e.getAsJsonObject();
				if (open(s, b) && b.has("recommend_status") && b.get("recommend_status").getAsInt() == 1)
					return featured(s, b);
				if (open(s, b) && first == null)
					first = b;
			}
			if (first == null && s.array("bids").size() > 0)
				first = s.array("bids").get(0).getAsJsonObject();
			return first == null ? StubServer.fail("暂无可投标的") : featured(s, first);
		});
		s.on("invest/list.html", r -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : StubServer.page(s.array("bids"), r.intParam("page", 1), PAGE_SIZE))
				rows.add(product(s, e.getAsJsonObject(), false));
			JsonObject o = StubServer.ok();
			o.add("invest_list", rows);
			return o;
		});
		s.on("invest/getcontent.html", r -> {
			JsonObject b = s.find("bids", "id", r.param("id"));
			if (b == null)
				return StubServer.fail("标的不存在");
			JsonObject o = StubServer.ok();
			o.add("content", product(s, b, true));
			return o;
		});
		s.on("invest/tenderlist.html", r -> {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			JsonArray rows = new JsonArray();
			for (JsonElement e : s.array("tenders")) {
				JsonObject t = e.getAsJsonObject();
				if (!t.get("bid_id").getAsString().equals(r.param("bid")))
					continue;
				JsonObject row = new JsonObject();
				row.addProperty("username", t.get("username").getAsString());
				row.addProperty("addtime", f.format(new Date(t.get("addtime").getAsLong() * 1000L)));
				row.addProperty("tender_account", t.get("account").getAsString());
				row.addProperty("money", t.get("account").getAsString());
				rows.add(row);
			}
			JsonArray newestFirst = new JsonArray();
			for (int i = rows.size() - 1; i >= 0; i--)
				newestFirst.add(rows.get(i));
			JsonObject o = StubServer.ok();
			o.add("tender_list", newestFirst);
			return o;
		});
		// BaseParam.Shuangqian_TO_INVEST: 0 = the user has authorised the provider already, go on investing;
		// 1 = authorisation needed, with what the provider's SDK is started with.
		s.on(BaseParam.Shuangqian_TO_INVEST, r -> {
			JsonObject u = r.user();
			JsonObject p = s.data.getAsJsonObject("authorize");
			for (JsonElement e : p.getAsJsonArray("authorized_uids"))
				if (e.getAsString().equals(u.get("uid").getAsString()))
					return StubServer.fail("已授权");
			JsonObject o = StubServer.envelope(1, "需要进行授权");
			o.addProperty("MoneymoremoreId", "m" + u.get("uid").getAsString());
			o.addProperty("PlatformMoneymoremore", p.get("platform").getAsString());
			o.addProperty("AuthorizeTypeOpen", "1,2,3");
			o.addProperty("AuthorizeTypeClose", "");
			o.addProperty("NotifyURL", s.baseUrl() + "invest/authorizeNotify.html");
			o.addProperty("PrivateKey", s.privateKey);
			o.addProperty("PublicKey", s.publicKey);
			return o;
		});
		s.on("invest/toinvest.html", r -> invest(s, r, r.user()));
		s.on("app/version.html", r -> {
			JsonObject v = s.data.getAsJsonObject("app_version");
			JsonObject o = StubServer.ok();
			for (String k : new String[] { "versionName", "versionCode", "releaseNote" })
				o.add(k, v.get(k));
			o.addProperty("downloadURL", s.baseUrl() + "app/" + v.get("file").getAsString());
			return o;
		});
		File[] packages = new File("stubs/server/app").listFiles();
		for (File f : packages == null ? new File[0] : packages)
			s.on("app/" + f.getName(), r -> new StubServer.Raw(Files.readAllBytes(f.toPath()),
					"application/vnd.android.package-archive"));
	}

	private static JsonObject featured(StubServer s, JsonObject bid) {
		JsonObject o = StubServer.ok();
		o.add("borrow", product(s, bid, false));
		return o;
	}

	static double invested(StubServer s, JsonObject bid) {
		double sum = 0;
		for (JsonElement e : s.array("tenders"))
			if (e.getAsJsonObject().get("bid_id").getAsString().equals(bid.get("id").getAsString()))
				sum += StubServer.num(e.getAsJsonObject(), "account");
		return sum;
	}

	private static boolean open(StubServer s, JsonObject bid) {
		return bid.get("status").getAsInt() == 1 && invested(s, bid) < StubServer.num(bid, "account");
	}

	/** The bid as the app's ProductVo: its own fields (not the directional password) and the computed ones. */
	private static JsonObject product(StubServer s, JsonObject bid, boolean detail) {
		JsonObject p = bid.deepCopy();
		p.remove("mb_pwd");
		p.remove("images");
		double account = StubServer.num(bid, "account"), yes = invested(s, bid), other = Math.max(0, account - yes);
		p.addProperty("other", StubServer.money(other));
		p.addProperty("scale", Math.floor(yes * 10000 / account) / 100);
		if (bid.get("biao_type").getAsInt() == 4)
			p.addProperty("lave_flow", (int) (other / StubServer.num(bid, "min_flow_money")));
		if (detail) {
			JsonArray imgs = new JsonArray();
			if (bid.has("images"))
				for (JsonElement e : bid.getAsJsonArray("images"))
					imgs.add(s.baseUrl() + "img/" + e.getAsString());
			p.add("img_array", imgs);
		} else
			p.remove("content");
		return p;
	}

	private static Object invest(StubServer s, StubServer.Req r, JsonObject user) {
		JsonObject bid = s.find("bids", "id", r.param("id"));
		if (bid == null || !open(s, bid))
			return StubServer.fail("该标已不可投");
		if (bid.get("is_mb").getAsInt() == 1 && !bid.get("mb_pwd").getAsString().equals(r.param("pwd")))
			return StubServer.fail("定向密码错误");
		double money;
		try {
			money = Double.parseDouble(r.param("money"));
		} catch (NumberFormatException e) {
			return StubServer.fail("投资金额有误");
		}
		double other = StubServer.num(bid, "account") - invested(s, bid);
		if (bid.get("biao_type").getAsInt() == 4) {
			int count = r.intParam("count", 0), lave = (int) (other / StubServer.num(bid, "min_flow_money"));
			if (count < 1 || count > lave)
				return StubServer.fail("认购份数超出剩余份数");
			money = count * StubServer.num(bid, "min_flow_money");
		}
		if (money <= 0)
			return StubServer.fail("投资金额有误");
		if (money > StubServer.num(user, "usemoney"))
			return StubServer.fail("可用余额不足");
		if (money > other)
			return StubServer.fail("剩余可投金额不足");
		if (money < Math.min(StubServer.num(bid, "lowest_account"), other))
			return StubServer.fail("投资金额低于最低起投金额");

		user.addProperty("usemoney", StubServer.money(StubServer.num(user, "usemoney") - money));
		long now = StubServer.now();
		boolean byDay = bid.get("isday").getAsInt() == 1;
		int periods = byDay ? 1 : bid.get("time_limit").getAsInt();
		double apr = bid.get("apr").getAsDouble() / 100;
		// interest monthly (by day: once at the end), the capital with the last instalment
		double each = byDay ? money * apr * bid.get("time_limit_day").getAsInt() / 365 : money * apr / 12;
		JsonObject t = new JsonObject();
		int tenderId = s.nextId("tenders");
		t.addProperty("id", tenderId);
		t.addProperty("uid", user.get("uid").getAsString());
		t.addProperty("username", user.get("username").getAsString());
		t.addProperty("bid_id", bid.get("id").getAsInt());
		t.addProperty("title", bid.get("title").getAsString());
		t.addProperty("account", StubServer.money(money));
		t.addProperty("interest", StubServer.money(Math.round(each * 100) / 100.0 * periods));
		t.addProperty("addtime", now);
		s.array("tenders").add(t);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now * 1000L);
		for (int i = 1; i <= periods; i++) {
			if (byDay)
				c.add(Calendar.DAY_OF_MONTH, bid.get("time_limit_day").getAsInt());
			else
				c.add(Calendar.MONTH, 1);
			JsonObject row = new JsonObject();
			row.addProperty("id", s.nextId("collections"));
			row.addProperty("uid", user.get("uid").getAsString());
			row.addProperty("tender_id", tenderId);
			row.addProperty("bid_id", bid.get("id").getAsInt());
			row.addProperty("title", bid.get("title").getAsString());
			row.addProperty("order", i);
			row.addProperty("capital", StubServer.money(i == periods ? money : 0));
			row.addProperty("interest", StubServer.money(Math.round(each * 100) / 100.0));
			row.addProperty("repay_time", c.getTimeInMillis() / 1000L);
			row.addProperty("status", 0);
			s.array("collections").add(row);
		}
		JsonObject log = new JsonObject();
		log.addProperty("id", s.nextId("fundlog"));
		log.addProperty("uid", user.get("uid").getAsString());
		log.addProperty("type", "投资" + bid.get("title").getAsString());
		log.addProperty("symbol", "-");
		log.addProperty("money", StubServer.money(money));
		log.addProperty("addtime", now);
		s.array("fundlog").add(log);
		JsonObject o = StubServer.envelope(1, "投资成功");
		o.addProperty("money", StubServer.money(money));
		return o;
	}
}
