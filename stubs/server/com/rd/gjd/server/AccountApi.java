/*
 * Registers the account routes on StubServer. Each handler takes a request r, finds the caller
 * through r.user(), reads or changes the shared JSON arrays in s.data, and returns an object built
 * by StubServer.ok, fail or envelope. Three helpers are shared: cards filters bound cards by uid,
 * order appends a pending order numbered by s.nextId, and records pages one user's orders. The
 * recharge and withdrawal routes only create orders and return the payment provider's parameters,
 * including the server's RSA pair. No route here changes usemoney or nousemoney.
 */
package com.rd.gjd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrelor.vo.BaseParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes of the account area: the overview (basic, realinfo), the avatar upload, recharge and withdrawal orders
 * and their records, and the user's bank cards.
 * State (data.json): users' "usemoney"/"nousemoney"/"avatar_url" (avatar_url holds "files/NAME" of an upload);
 * "collections" (shared: capital + interest due, status 0 due / 1 received); "cards" (bound bank cards);
 * "banks" (the bank catalogue: id = bank code, name); "areas" (region tree: id, name, bank_nid, parent = the
 * parent's bank_nid, 0 for provinces); "recharges" and "cashes" (orders: pending 0, done 1, failed 2).
 * The payment provider's keys are an RSA pair made when the server starts; recharge and withdrawal orders stay
 * pending, as the provider's stand-in never confirms a payment.
 */
final class AccountApi {

	/**
	 * Rows per page that records passes to StubServer.page.
	 */
	private static final int PAGE_SIZE = 10;

	private AccountApi() {
	}

	static void register(StubServer s) {

		s.on("account/basic.html", r -> {
			JsonObject u = r.user();
			// the invest screen asks without "fields": it needs a pay password first
			if (!r.params.containsKey("fields") && u.get("paypassword").getAsString().isEmpty())
				return StubServer.envelope(10, "您还未设置交易密码，请先设置交易密码");
			String uid = u.get("uid").getAsString();
			// Unreceived collections (status 0) add capital plus interest to due, and received
			// ones add only interest to earned. For example, usemoney 100, nousemoney 50 and one
			// due collection of capital 1000 and interest 12 give acc_total 1162.
			double due = 0, earned = 0;
			for (JsonElement e : s.array("collections")) {
				JsonObject c = e.getAsJsonObject();
				if (!c.get("uid").getAsString().equals(uid))
					continue;
				if (c.get("status").getAsInt() == 0)
					due += StubServer.num(c, "capital") + StubServer.num(c, "interest");
				else
					earned += StubServer.num(c, "interest");
			}
			double use = StubServer.num(u, "usemoney"), frozen = StubServer.num(u, "nousemoney");
			JsonObject o = StubServer.ok();
			o.addProperty("username", u.get("username").getAsString());
			o.addProperty("acc_total", StubServer.money(use + frozen + due));
			// investTotal carries the same sum as acc_total.
			o.addProperty("investTotal", StubServer.money(use + frozen + due));
			o.addProperty("acc_usemoney", StubServer.money(use));
			o.addProperty("acc_nousemoney", StubServer.money(frozen));
			o.addProperty("acc_collectInterest", StubServer.money(due));
			o.addProperty("acc_yesinterest", StubServer.money(earned));
			o.addProperty("bank_num", cards(s, uid).size());
			String avatar = u.has("avatar_url") ? u.get("avatar_url").getAsString() : "";
			// avatar_url is stored relative, as "files/NAME", and is prefixed with the server's
			// base URL here; with no avatar it stays empty rather than becoming the bare base URL.
			o.addProperty("avatar_url", avatar.isEmpty() ? "" : s.baseUrl() + avatar);
			return o;
		});
		s.on("account/realinfo.html", r -> {
			JsonObject u = r.user();
			JsonObject info = new JsonObject();
			// Fields are copied as stored; a key the user lacks is added by Gson as JSON null.
			for (String k : new String[] { "username", "realname", "card_id", "name_status", "phone", "phone_status",
					"email", "email_status" })
				info.add(k, u.get(k));
			JsonObject o = StubServer.ok();
			o.add("real_info", info);
			return o;
		});
		s.on("account/toimage.html", r -> {
			JsonObject u = r.user();
			byte[] photo = r.files.get("photo");
			if (photo == null || photo.length == 0)
				return StubServer.fail("请选择头像图片");
			// The name includes nanoTime, so each upload gets a new file name and a new avatar
			// URL.
			String name = "avatar_" + u.get("uid").getAsString() + "_" + System.nanoTime() + ".jpg";
			s.uploads.put(name, photo);
			u.addProperty("avatar_url", "files/" + name);
			return StubServer.ok();
		});

		// Recharge and withdrawal records share records and differ only in the data array and the
		// response field.
		s.on(BaseParam.URL_RechargeRecord, r -> records(s, r, "recharges", "recharge_list"));
		s.on(BaseParam.URL_WITHDRAWAL, r -> records(s, r, "cashes", "cash_list"));

		s.on("invest/banklist.html", r -> {
			JsonObject u = r.user();
			JsonArray list = new JsonArray();
			for (JsonObject c : cards(s, u.get("uid").getAsString())) {
				JsonObject row = new JsonObject();
				for (String k : new String[] { "id", "bank_name", "bank_account", "bank_code", "branch", "provice", "city" })
					row.add(k, c.get(k));
				list.add(row);
			}
			// With no bound card, res_code 5 still carries an empty bank_list and the balance.
			JsonObject o = list.size() == 0 ? StubServer.envelope(5, "请先绑定银行卡") : StubServer.ok();
			o.add("bank_list", list);
			o.addProperty("use_money", u.get("usemoney").getAsString());
			return o;
		});
		s.on("invest/torecharge.html", r -> {
			JsonObject u = r.user();
			double money = amount(r.param("money"));
			// The negated test also rejects NaN, and amount turns unparsable text into 0, which is
			// rejected too; "1" fails and "1.01" passes.
			if (!(money > 1))
				return StubServer.fail("充值金额必须大于1元");
			JsonObject order = order(s, u, "recharges", money);
			order.addProperty("type", "1");
			JsonObject o = StubServer.ok();
			// The provider account is "m" followed by the uid, and the platform account comes from
			// the authorize object in data.json.
			o.addProperty("RechargeMoneymoremore", "m" + u.get("uid").getAsString());
			o.addProperty("PlatformMoneymoremore", s.data.getAsJsonObject("authorize").get("platform").getAsString());
			o.addProperty("OrderNo", order.get("order_no").getAsString());
			o.addProperty("Amount", order.get("money").getAsString());
			o.addProperty("NotifyURL", s.baseUrl() + "invest/rechargeNotify.html");
			// The server's own key pair goes back with the order so that the client can sign and
			// encrypt the provider request.
			o.addProperty("PrivateKey", s.privateKey);
			o.addProperty("PublicKey", s.publicKey);
			return o;
		});
		s.on("invest/tonewcash.html", r -> {
			JsonObject u = r.user();
			String uid = u.get("uid").getAsString();
			// The card must exist and belong to the caller; another user's card id gets the same
			// message as a missing one.
			JsonObject card = s.find("cards", "id", r.param("bank_id"));
			if (card == null || !card.get("uid").getAsString().equals(uid))
				return StubServer.fail("请选择银行卡");
			double money = amount(r.param("money"));
			if (!(money > 1))
				return StubServer.fail("提现金额必须大于1元");
			// The amount is checked against usemoney but not deducted, because the order stays
			// pending.
			if (money > StubServer.num(u, "usemoney"))
				return StubServer.fail("提现金额不能大于可用余额");
			JsonObject order = order(s, u, "cashes", money);
			// order() stores the amount as "money", but withdrawal records use total, fee and
			// credited; with the fee fixed at zero, credited equals total.
			order.add("total", order.remove("money"));
			order.addProperty("fee", "0.00");
			order.add("credited", order.get("total"));
			order.addProperty("bank_id", card.get("id").getAsInt());
			order.addProperty("bank_name", card.get("bank_name").getAsString());
			order.addProperty("account", card.get("bank_account").getAsString());
			JsonObject o = StubServer.ok();
			o.addProperty("WithdrawMoneymoremore", "m" + uid);
			o.addProperty("PlatformMoneymoremore", s.data.getAsJsonObject("authorize").get("platform").getAsString());
			o.addProperty("OrderNo", order.get("order_no").getAsString());
			o.addProperty("Amount", order.get("total").getAsString());
			o.addProperty("FeePercent", "0");
			o.addProperty("CardType", "0");
			o.addProperty("BankCode", card.get("bank_code").getAsString());
			o.addProperty("Province", card.get("provice").getAsString());
			o.addProperty("City", card.get("city").getAsString());
			o.addProperty("NotifyURL", s.baseUrl() + "invest/cashNotify.html");
			o.addProperty("PrivateKey", s.privateKey);
			o.addProperty("PublicKey", s.publicKey);
			return o;
		});

		s.on(BaseParam.URL_INIT_ADD_BANK, r -> {
			// The result of r.user() is not read; the call is made so that this route goes through
			// the same user lookup as the other routes.
			r.user();
			JsonObject o = StubServer.ok();
			o.add("bank_list", s.array("banks"));
			return o;
		});
		s.on("common/arealist.html", r -> {
			String type = r.param("type");
			// Type "p" lists provinces, whose parent is "0". Any other type lists the areas whose
			// parent equals id, the parent's bank_nid. For example, type "c" with a province's
			// bank_nid returns its cities under city_list.
			String parent = type.equals("p") ? "0" : r.param("id");
			JsonArray list = new JsonArray();
			for (JsonElement e : s.array("areas"))
				if (e.getAsJsonObject().get("parent").getAsString().equals(parent))
					list.add(e);
			JsonObject o = StubServer.ok();
			o.add(type.equals("p") ? "province_list" : type.equals("c") ? "city_list" : "area_list", list);
			return o;
		});
		s.on(BaseParam.URL_ADD_BANK, r -> {
			JsonObject u = r.user();
			String uid = u.get("uid").getAsString();
			// Binding a card needs real-name status 1.
			if (u.get("name_status").getAsInt() != 1)
				return StubServer.fail("请先进行实名认证");
			String account = r.param("bank_account");
			// The card number must be 15 to 19 digits only, so spaces or dashes are rejected.
			if (!account.matches("\\d{15,19}"))
				return StubServer.fail("请输入正确的银行卡号");
			JsonObject bank = s.find("banks", "id", r.param("bank_code"));
			if (bank == null)
				return StubServer.fail("请选择开户银行");
			JsonObject pro = s.find("areas", "id", r.param("pro_code"));
			JsonObject city = s.find("areas", "id", r.param("city_code"));
			JsonObject area = s.find("areas", "id", r.param("area_code"));
			// Province, city and area must form a chain: the province's parent is "0", the city's
			// parent is the province's bank_nid, and the area's parent is the city's bank_nid.
			// These are compared as Gson JSON values, so a string "12" does not equal a number 12.
			if (pro == null || city == null || area == null || !pro.get("parent").getAsString().equals("0")
					|| !city.get("parent").equals(pro.get("bank_nid")) || !area.get("parent").equals(city.get("bank_nid")))
				return StubServer.fail("请选择开户地区");
			// Card numbers are unique across all users; the message tells apart the caller's own
			// duplicate from another user's.
			JsonObject taken = s.find("cards", "bank_account", account);
			if (taken != null)
				return StubServer.fail(taken.get("uid").getAsString().equals(uid) ? "该银行卡已绑定" : "该银行卡已被其他用户绑定");
			JsonObject c = new JsonObject();
			c.addProperty("id", s.nextId("cards"));
			c.addProperty("uid", uid);
			c.add("bank_code", bank.get("id"));
			c.add("bank_name", bank.get("name"));
			// The branch is filled with the bank name. "provice" is the key that banklist and
			// tonewcash read back, so it must keep that spelling.
			c.add("branch", bank.get("name"));
			c.addProperty("bank_account", account);
			c.add("pro_code", pro.get("id"));
			c.add("city_code", city.get("id"));
			c.add("area_code", area.get("id"));
			c.add("provice", pro.get("name"));
			c.add("city", city.get("name"));
			c.addProperty("addtime", StubServer.now());
			s.array("cards").add(c);
			return StubServer.ok();
		});
		s.on("invest/bankcancel.html", r -> {
			JsonObject u = r.user();
			JsonObject c = s.find("cards", "id", r.param("bankId"));
			// Unbinding needs the id, the owner and the account number to match.
			if (c == null || !c.get("uid").getAsString().equals(u.get("uid").getAsString())
					|| !c.get("bank_account").getAsString().equals(r.param("bankAccount")))
				return StubServer.fail("银行卡不存在");
			// Gson's JsonArray.remove drops the first element that equals c, which is the stored
			// card found above.
			s.array("cards").remove(c);
			return StubServer.envelope(1, "解绑成功");
		});
	}

	/** The user's bound cards. */
	static List<JsonObject> cards(StubServer s, String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.array("cards"))
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid))
				out.add(e.getAsJsonObject());
		return out;
	}

	/**
	 * An unparsable amount becomes 0, which the callers' greater-than-1 checks reject.
	 */
	private static double amount(String money) {
		try {
			return Double.parseDouble(money);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Records a pending order of the user in the array at key. */
	private static JsonObject order(StubServer s, JsonObject u, String key, double money) {
		JsonObject o = new JsonObject();
		int id = s.nextId(key);
		o.addProperty("id", id);
		o.addProperty("uid", u.get("uid").getAsString());
		o.addProperty("order_no", key.substring(0, 1).toUpperCase() + StubServer.now() + id);
		o.addProperty("money", StubServer.money(money));
		o.addProperty("addtime", StubServer.now());
		o.addProperty("status", 0);
		s.array(key).add(o);
		return o;
	}

	/** A page of the user's orders at key, newest first; res_code 5 when there are none on the page. */
	private static JsonObject records(StubServer s, StubServer.Req r, String key, String field) {
		String uid = r.user().get("uid").getAsString();
		JsonArray mine = new JsonArray();
		JsonArray all = s.array(key);
		// The array is walked from the end because orders are appended, so the newest order comes
		// first on page 1.
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).getAsJsonObject().get("uid").getAsString().equals(uid))
				mine.add(all.get(i));
		JsonArray rows = StubServer.page(mine, r.intParam("page", 1), PAGE_SIZE);
		// An empty page, including one past the last order, gives res_code 5 with an empty list.
		JsonObject o = rows.size() == 0 ? StubServer.envelope(5, "暂无数据") : StubServer.ok();
		o.add(field, rows);
		return o;
	}
}
