package com.rd.gjd.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrelor.vo.BaseParam;

import java.util.UUID;

/**
 * Session routes of the replacement server (see StubServer): login, token refresh, password check, SMS codes,
 * registration, forgotten password and the terms page. State: s.data "users", "reset_sessions", "terms".
 */
final class SessionApi {
	static final String NAME_RULE = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![.~!@#$%^&*?]+$)[a-zA-Z0-9.~!@#$%^&*?]{4,15}$";

	private SessionApi() {
	}

	static void register(StubServer s) {
		s.on("oauth/oauth_token.html", r -> {
			JsonObject u = s.userByName(r.param("username"));
			if (r.param("username").isEmpty() || r.param("password").isEmpty())
				return StubServer.fail("请输入用户名和密码");
			if (u == null || !u.get("password").getAsString().equals(r.param("password")))
				return StubServer.fail("用户名或密码错误");
			return s.issueTokens(u);
		});
		// A refresh token stays good for the session: screens that send two requests at once refresh twice.
		s.on("oauth/refresh_token.html", r -> {
			String uid = s.refreshTokens.get(r.param("refresh_token"));
			if (uid == null || !uid.equals(r.param("uid")))
				return StubServer.envelope(4, "登录已过期，请重新登录");
			return s.issueTokens(s.userById(uid));
		});
		s.on("oauth/checkpassword.html", r -> {
			JsonObject u = s.userById(r.param("uid"));
			return u != null && u.get("password").getAsString().equals(r.param("password")) ? StubServer.ok()
					: StubServer.fail("密码不正确");
		});
		s.on(BaseParam.URL_PHONE_CODE, r -> {
			String phone = r.param("pwd_identify"), type = codeType(r.param("type"));
			JsonObject owner = s.find("users", "phone", phone);
			if (!phone.matches("^1\\d{10}$"))
				return StubServer.fail("手机号码格式不正确");
			if (type.equals("register") && owner != null)
				return StubServer.fail("该手机号码已被注册");
			if ((type.equals("userpwd") || type.equals("paypwd")) && owner == null)
				return StubServer.fail("该手机号码未被注册");
			if (type.equals("realphone") && owner != null && owner.get("phone_status").getAsInt() == 1)
				return StubServer.fail("该手机号码已被认证");
			s.sendCode(phone, type);
			return StubServer.envelope(1, "验证码已发送");
		});
		s.on("oauth/checkuser.html", r -> {
			String msg = checkName(s, r.param("username"));
			if (msg == null && !r.param("inviter").isEmpty() && s.userByName(r.param("inviter")) == null)
				msg = "推荐人不存在";
			return msg == null ? StubServer.ok() : StubServer.fail(msg);
		});
		s.on(BaseParam.URL_REGISTER, r -> {
			String phone = r.param("phone"), password = r.param("password"), msg = checkName(s, r.param("username"));
			if (msg == null && !r.param("inviter").isEmpty() && s.userByName(r.param("inviter")) == null)
				msg = "推荐人不存在";
			if (msg == null && !passwordOk(password))
				msg = "密码为8-16位字母加数字或特殊符号";
			if (msg == null && s.find("users", "phone", phone) != null)
				msg = "该手机号码已被注册";
			if (msg == null && !s.checkCode(phone, "register", r.param("phone_code")))
				msg = "验证码错误";
			if (msg != null)
				return StubServer.fail(msg);
			int uid = 0;
			for (JsonElement e : s.array("users"))
				uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsInt());
			JsonObject u = new JsonObject();
			u.addProperty("uid", String.valueOf(uid + 1));
			u.addProperty("username", r.param("username"));
			u.addProperty("password", password);
			u.addProperty("paypassword", password);
			u.addProperty("inviter", r.param("inviter"));
			u.addProperty("phone", phone);
			u.addProperty("phone_status", 0);
			u.addProperty("realname", "");
			u.addProperty("card_id", "");
			u.addProperty("name_status", 0);
			u.addProperty("email", "");
			u.addProperty("email_status", 0);
			u.addProperty("usemoney", "0.00");
			u.addProperty("nousemoney", "0.00");
			u.addProperty("avatar_url", "");
			s.array("users").add(u);
			return StubServer.envelope(1, "注册成功");
		});
		s.on("common/checkcode.html", r -> {
			String phone = r.param("phone"), type = codeType(r.param("type"));
			if ((type.equals("userpwd") || type.equals("paypwd")) && s.find("users", "phone", phone) == null)
				return StubServer.fail("该手机号码未被注册");
			if (!s.checkCode(phone, type, r.param("phone_code")))
				return StubServer.fail("验证码错误");
			String id = UUID.randomUUID().toString().replace("-", "");
			JsonObject session = new JsonObject();
			session.addProperty("phone", phone);
			session.addProperty("type", type);
			sessions(s).add(id, session);
			JsonObject o = StubServer.ok();
			o.addProperty("session_id", id);
			return o;
		});
		s.on("oauth/resetpassword.html", r -> {
			JsonObject session = sessions(s).getAsJsonObject(r.param("session_id"));
			JsonObject u = session == null ? null : s.find("users", "phone", session.get("phone").getAsString());
			if (u == null)
				return StubServer.fail("验证已失效，请重新获取验证码");
			if (!r.param("newpswd").equals(r.param("conf_pwd")))
				return StubServer.fail("两次输入的密码不一致");
			if (!passwordOk(r.param("newpswd")))
				return StubServer.fail("密码为8-16位字母加数字或特殊符号");
			u.addProperty(session.get("type").getAsString().equals("paypwd") ? "paypassword" : "password",
					r.param("newpswd"));
			sessions(s).remove(r.param("session_id"));
			return StubServer.envelope(1, "修改成功");
		});
		s.on("mobile/webview/legalB.html", r -> {
			JsonObject t = s.data.getAsJsonObject("terms");
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
					.append(t.get("title").getAsString()).append("</title></head><body><h3>")
					.append(t.get("title").getAsString()).append("</h3>");
			for (JsonElement p : t.getAsJsonArray("paragraphs"))
				html.append("<p>").append(p.getAsString()).append("</p>");
			return html.append("</body></html>").toString();
		});
	}

	/** RegisterAct asks for its code with an empty type: that is the registration code. */
	private static String codeType(String type) {
		return type.isEmpty() ? "register" : type;
	}

	/** The refusal for a new user name, or null when it may be taken. */
	private static String checkName(StubServer s, String name) {
		if (!name.matches(NAME_RULE))
			return "用户名由4-15位字母、数字组合";
		return s.userByName(name) != null ? "该用户名已被注册" : null;
	}

	/** 8 to 16 characters of at least two kinds: letters, digits, others (the app's rule). */
	static boolean passwordOk(String p) {
		int kinds = (p.matches(".*[A-Za-z].*") ? 1 : 0) + (p.matches(".*[0-9].*") ? 1 : 0)
				+ (p.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
		return kinds >= 2 && p.length() >= 8 && p.length() <= 16;
	}

	/**
	 * session_id (from common/checkcode.html) -> phone and code type, spent by oauth/resetpassword.html,
	 * which sets the pay password for a "paypwd" session and the login password otherwise.
	 */
	private static JsonObject sessions(StubServer s) {
		if (!s.data.has("reset_sessions"))
			s.data.add("reset_sessions", new JsonObject());
		return s.data.getAsJsonObject("reset_sessions");
	}
}
