package com.rd.gjd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes of the "more" area: notices, the help centre (notice/list.html with its "notice" category), a notice's
 * content, and the user's site messages (list, delete one or all). State (data.json): "notices", "help" (with
 * "notice": xszn / cjwt), "messages" (uid; addtime in seconds, sent in ms as the app reads it).
 */
final class MoreApi {

	private static final int PAGE_SIZE = 10;

	private MoreApi() {
	}

	static void register(StubServer s) {
		s.on("notice/list.html", r -> {
			String kind = r.param("notice");
			List<JsonObject> items = new ArrayList<>();
			for (JsonElement e : s.array(kind.isEmpty() ? "notices" : "help"))
				if (kind.isEmpty() || kind.equals(e.getAsJsonObject().get("notice").getAsString()))
					items.add(e.getAsJsonObject());
			if (kind.isEmpty())
				items.sort((a, b) -> Long.compare(b.get("addtime").getAsLong(), a.get("addtime").getAsLong()));
			JsonArray list = new JsonArray();
			for (JsonElement e : StubServer.page(array(items), r.intParam("page", 1), PAGE_SIZE)) {
				JsonObject n = e.getAsJsonObject(), row = new JsonObject();
				for (String k : new String[] { "id", "title", "addtime" })
					row.add(k, n.get(k));
				list.add(row);
			}
			JsonObject o = StubServer.ok();
			o.add("notice_list", list);
			return o;
		});
		s.on("notice/getcontent.html", r -> {
			JsonObject n = s.find("notices", "id", r.param("id"));
			if (n == null)
				n = s.find("help", "id", r.param("id"));
			if (n == null)
				return StubServer.fail("内容不存在");
			JsonObject o = StubServer.ok();
			for (String k : new String[] { "id", "title", "content", "addtime" })
				o.add(k, n.get(k));
			return o;
		});
		s.on("notice/message.html", r -> {
			String uid = r.user().get("uid").getAsString();
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : s.array("messages"))
				if (uid.equals(e.getAsJsonObject().get("uid").getAsString()))
					mine.add(e.getAsJsonObject());
			mine.sort((a, b) -> Long.compare(b.get("addtime").getAsLong(), a.get("addtime").getAsLong()));
			JsonArray list = new JsonArray();
			for (JsonElement e : StubServer.page(array(mine), r.intParam("page", 1), PAGE_SIZE)) {
				JsonObject m = e.getAsJsonObject(), row = new JsonObject();
				for (String k : new String[] { "id", "title", "content" })
					row.add(k, m.get(k));
				row.addProperty("addtime", m.get("addtime").getAsLong() * 1000L);
				list.add(row);
			}
			JsonObject o = StubServer.ok();
			o.add("msgList", list);
			return o;
		});
		// id = a message id, or "all" for all the user's messages
		s.on("notice/delmess.html", r -> {
			String uid = r.user().get("uid").getAsString(), id = r.param("id");
			int removed = 0;
			JsonArray messages = s.array("messages");
			for (int i = messages.size() - 1; i >= 0; i--) {
				JsonObject m = messages.get(i).getAsJsonObject();
				if (uid.equals(m.get("uid").getAsString()) && (id.equals("all") || id.equals(m.get("id").getAsString()))) {
					messages.remove(i);
					removed++;
				}
			}
			return removed > 0 || id.equals("all") ? StubServer.ok() : StubServer.fail("信息不存在");
		});
	}

	private static JsonArray array(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}
}
