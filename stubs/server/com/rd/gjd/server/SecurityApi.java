package com.rd.gjd.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * Routes of the account-security area (see StubServer): phone, real-name and email verification and the
 * password changes of a logged-in user. account/realinfo.html is AccountApi's; the SMS codes, the code check and
 * the reset by code are SessionApi's.
 * State (data.json): the users' phone / phone_status, realname / card_id / name_status, email / email_status,
 * password and paypassword; "realname_pending" (uid -> {realname, card_id}): a real-name request waiting for the
 * payment provider's account registration, which only the provider confirms (its stand-in never does).
 */
final class SecurityApi {
	private static final String ID_RULE = "^(\\d{14}|\\d{17})(\\d|X)$";
	/** EmailAuthen's rule. */
	private static final String EMAIL_RULE = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

	private SecurityApi() {
	}

	static void register(StubServer s) {

		s.on("account/realphone.html", r -> {
			JsonObject u = r.user();
			String phone = r.param("phone");
			if (!phone.matches("^1\\d{10}$"))
				return StubServer.fail("手机号码格式不正确");
			if (heldByOther(s, u, "phone", phone))
				return StubServer.fail("该手机号码已被其他用户使用");
			if (!s.checkCode(phone, "realphone", r.param("phone_code")))
				return StubServer.fail("验证码错误");
			u.addProperty("phone", phone);
			u.addProperty("phone_status", 1);
			return StubServer.envelope(1, "认证成功");
		});
		s.on("account/realname.html", r -> {
			JsonObject u = r.user();
			String name = r.param("realname"), card = r.param("card_id");
			if (u.get("phone_status").getAsInt() != 1)
				return StubServer.fail("请先进行手机认证");
			if (u.get("name_status").getAsInt() == 1)
				return StubServer.fail("已实名认证");
			if (!name.matches("^[\u4e00-\u9fa5]+$") || !card.matches(ID_RULE))
				return StubServer.fail("请输入正确的姓名和身份证号");
			if (heldByOther(s, u, "card_id", card))
				return StubServer.envelope(5, "该身份证号已被其他用户认证");
			JsonObject pending = new JsonObject();
			pending.addProperty("realname", name);
			pending.addProperty("card_id", card);
			if (!s.data.has("realname_pending"))
				s.data.add("realname_pending", new JsonObject());
			s.data.getAsJsonObject("realname_pending").add(u.get("uid").getAsString(), pending);
			// what the app hands to the provider's account registration
			JsonObject o = StubServer.ok();
			o.addProperty("PrivateKey", s.privateKey);
			o.addProperty("PublicKey", s.publicKey);
			o.addProperty("PlatformMoneymoremore", s.data.getAsJsonObject("authorize").get("platform").getAsString());
			o.addProperty("LoanPlatformAccount", u.get("username").getAsString());
			o.addProperty("Mobile", u.get("phone").getAsString());
			o.addProperty("IdentificationNo", card);
			return o;
		});
		s.on("account/email.html", r -> {
			JsonObject u = r.user();
			String email = r.param("email");
			if (!email.matches(EMAIL_RULE))
				return StubServer.fail("请输入正确的邮箱");
			JsonObject holder = s.find("users", "email", email);
			if (holder != null && holder != u && holder.get("email_status").getAsInt() == 1)
				return StubServer.fail("该邮箱已被其他用户使用");
			// 2: waiting for the user to open the mail (no mail is sent here), 1 would be verified
			u.addProperty("email", email);
			u.addProperty("email_status", 2);
			return StubServer.envelope(1, "认证邮件已发送至" + email + "，请登录邮箱完成认证");
		});
		s.on("account/resetpassword.html", r -> {
			JsonObject u = r.user();
			String field = r.param("type").equals("userpwd") ? "password"
					: r.param("type").equals("paypwd") ? "paypassword" : null;
			if (field == null)
				return StubServer.fail("参数错误");
			String current = u.get(field).getAsString();
			// a user without a pay password yet confirms with the login password
			if (current.isEmpty())
				current = u.get("password").getAsString();
			if (!current.equals(r.param("pswd")))
				return StubServer.fail(field.equals("password") ? "原登录密码不正确" : "原交易密码不正确");
			if (!SessionApi.passwordOk(r.param("newpswd")))
				return StubServer.fail("密码为8-16位字母加数字或特殊符号");
			u.addProperty(field, r.param("newpswd"));
			return StubServer.envelope(1, "修改成功");
		});
	}

	/** Whether a user other than u has value in field. */
	private static boolean heldByOther(StubServer s, JsonObject u, String field, String value) {
		for (JsonElement e : s.array("users")) {
			JsonObject o = e.getAsJsonObject();
			if (o != u && o.has(field) && o.get(field).getAsString().equals(value))
				return true;
		}
		return false;
	}
}
