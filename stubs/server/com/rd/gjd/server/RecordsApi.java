package com.rd.gjd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Routes of the records area: the repayment plan (due / received), the user's investments, the fund log and a
 * tender's loan contract. State (data.json): "tenders" and "collections" (written by InvestApi when a user
 * invests), "fundlog" (uid, type, symbol, money, addtime), "bids".
 */
final class RecordsApi {

	private static final int PAGE_SIZE = 10;

	private RecordsApi() {
	}

	static void register(StubServer s) {
		s.on("sitelog/collectionlist.html", r -> {
			String uid = r.user().get("uid").getAsString();
			int status = r.intParam("status", 0);
			// due: the next repayment first; received: the latest first
			List<JsonObject> rows = rows(s, "collections", c -> uid.equals(c.get("uid").getAsString())
					&& c.get("status").getAsInt() == status,
					Comparator.comparingLong(c -> (status == 0 ? 1 : -1) * c.get("repay_time").getAsLong()));
			JsonArray list = new JsonArray();
			for (JsonElement e : StubServer.page(array(rows), r.intParam("page", 1), PAGE_SIZE))
				list.add(collected(s, e.getAsJsonObject()));
			JsonObject o = list.size() == 0 ? StubServer.envelope(5, "暂无数据") : StubServer.ok();
			o.add("collection_list", list);
			return o;
		});
		// BaseParam.URL_INVESTMENTRECORD (InvestRecard)
		s.on("sitelog/investlist.html", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : StubServer.page(tenders(s, r.user()), r.intParam("page", 1), PAGE_SIZE)) {
				JsonObject t = e.getAsJsonObject(), row = new JsonObject();
				for (String k : new String[] { "id", "bid_id", "title", "account", "interest", "addtime" })
					row.add(k, t.get(k));
				list.add(row);
			}
			JsonObject o = StubServer.ok();
			o.add("invest_list", list);
			return o;
		});
		// BaseParam.URL_INVESTMENTRECORD1 (InvestmentRecordAct)
		s.on("sitelog/tenderlist.html", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : StubServer.page(tenders(s, r.user()), r.intParam("page", 1), PAGE_SIZE)) {
				JsonObject t = e.getAsJsonObject(), row = new JsonObject();
				row.add("id", t.get("id"));
				row.add("borrow_name", t.get("title"));
				row.add("account", t.get("account"));
				row.add("interest", t.get("interest"));
				row.add("addtime", t.get("addtime"));
				list.add(row);
			}
			JsonObject o = list.size() == 0 ? StubServer.envelope(5, "暂无数据") : StubServer.ok();
			o.add("tender_list", list);
			return o;
		});
		s.on("sitelog/log.html", r -> {
			String uid = r.user().get("uid").getAsString();
			List<JsonObject> rows = rows(s, "fundlog", f -> uid.equals(f.get("uid").getAsString()),
					Comparator.comparingLong(f -> -f.get("addtime").getAsLong()));
			JsonArray list = new JsonArray();
			for (JsonElement e : StubServer.page(array(rows), r.intParam("page", 1), PAGE_SIZE)) {
				JsonObject f = e.getAsJsonObject(), row = new JsonObject();
				for (String k : new String[] { "type", "symbol", "money", "addtime" })
					row.add(k, f.get(k));
				list.add(row);
			}
			JsonObject o = StubServer.ok();
			o.add("cashlog_list", list);
			return o;
		});
		// InvestTotails: a plain GET (id = the repayment row, borrowId = the bid); the body is the contract as PDF.
		s.on("borrow/protocol.html", r -> {
			StubServer.Raw none = new StubServer.Raw(null, null);
			JsonObject user;
			try {
				user = r.user();
			} catch (StubServer.Answer a) {
				return none;
			}
			JsonObject c = s.find("collections", "id", r.param("id"));
			if (c == null || !c.get("uid").getAsString().equals(user.get("uid").getAsString())
					|| !c.get("bid_id").getAsString().equals(r.param("borrowId")))
				return none;
			JsonObject t = s.find("tenders", "id", c.get("tender_id").getAsString());
			JsonObject bid = s.find("bids", "id", c.get("bid_id").getAsString());
			return new StubServer.Raw(contract(user, t, bid), "application/pdf");
		});
	}

	/** The user's investments, the latest first. */
	private static JsonArray tenders(StubServer s, JsonObject user) {
		String uid = user.get("uid").getAsString();
		return array(rows(s, "tenders", t -> uid.equals(t.get("uid").getAsString()),
				Comparator.comparingLong(t -> -t.get("addtime").getAsLong())));
	}

	private static List<JsonObject> rows(StubServer s, String key, Predicate<JsonObject> which, Comparator<JsonObject> order) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.array(key))
			if (which.test(e.getAsJsonObject()))
				out.add(e.getAsJsonObject());
		out.sort(order);
		return out;
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	/** A repayment row as the app's CollectedVo. */
	private static JsonObject collected(StubServer s, JsonObject c) {
		JsonObject t = s.find("tenders", "id", c.get("tender_id").getAsString());
		JsonObject bid = s.find("bids", "id", c.get("bid_id").getAsString());
		JsonObject o = new JsonObject();
		o.add("id", c.get("id"));
		o.add("tender_id", c.get("tender_id"));
		o.add("borrow_id", c.get("bid_id"));
		o.add("borrow_name", c.get("title"));
		o.addProperty("borrow_username", bid == null ? "" : bid.get("username").getAsString());
		o.addProperty("apr", bid == null ? "" : String.valueOf(bid.get("apr").getAsDouble()));
		o.addProperty("order", c.get("order").getAsString());
		o.add("capital", c.get("capital"));
		o.add("interest", c.get("interest"));
		o.addProperty("repay_account", StubServer.money(StubServer.num(c, "capital") + StubServer.num(c, "interest")));
		o.add("repay_time", c.get("repay_time"));
		o.addProperty("tenderTime", t == null ? 0 : t.get("addtime").getAsLong() * 1000L);
		o.add("status", c.get("status"));
		return o;
	}

	/** A one-page PDF (standard Type1 font, so its text is plain ASCII). */
	private static byte[] contract(JsonObject user, JsonObject t, JsonObject bid) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String[] lines = { "Loan Contract No. " + t.get("id").getAsString(),
				"Lender: " + user.get("username").getAsString(),
				"Borrower: " + bid.get("username").getAsString(),
				"Loan: " + bid.get("id").getAsString() + ", annual rate " + bid.get("apr").getAsString() + "%",
				"Amount: " + t.get("account").getAsString() + " CNY, interest " + t.get("interest").getAsString() + " CNY",
				"Signed: " + f.format(new Date(t.get("addtime").getAsLong() * 1000L)) };
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 60 780 Td 16 TL");
		for (String l : lines)
			text.append(" (").append(l.replaceAll("[()\\\\]", "")).append(") '");
		text.append(" ET");
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] at = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			at[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int a : at)
			pdf.append(String.format("%010d 00000 n \n", a));
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
