/*
 * Drives the account-security screens reached from AccountSafeAct against the test server. Each
 * step fills a form and asserts on the toast or dialog it produces and on the server's user
 * records. The safe field holds the AccountSafeAct that safe() builds, so back() can pause and
 * resume that same instance and make it reload; safe() must run before back(). open checks that a
 * click fired an Intent for the expected class before starting it. submit types id/text pairs,
 * clears old toasts, clicks and waits for one exact toast. Users, tokens and SMS codes are read
 * and changed directly on the server between steps.
 */
package com.rd.gjd.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.money.more.activity.ControllerActivity;
import com.money.more.bean.ParamMap;
import com.rd.gjd.AppTestBase;
import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.act.account.AccountSafeAct;
import com.rd.gjd.act.account.AmendLoginpwdAct;
import com.rd.gjd.act.account.AmendPaypwdAct;
import com.rd.gjd.act.account.EmailAuthen;
import com.rd.gjd.act.account.NameAuthen;
import com.rd.gjd.act.account.Paypwdcard;
import com.rd.gjd.act.account.PhoneAuthen;
import com.rd.gjd.tools.AppTools;
import com.zenrelor.vo.BaseParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Account security: phone, real-name and email verification, password changes, finding the pay password. */
public class SecurityTest extends AppTestBase {
	/**
	 * Null until safe() runs; back() dereferences it.
	 */
	private ActivityController<AccountSafeAct> safe;

	/** AccountSafeAct (as MyAccountAct's row starts it), with realinfo loaded. */
	private AccountSafeAct safe() {
		// setup runs create, start and resume; settle then lets the realinfo request finish.
		safe = Robolectric.buildActivity(AccountSafeAct.class).setup();
		settle();
		return safe.get();
	}

	/** Back on AccountSafeAct: it loads realinfo again. */
	private AccountSafeAct back() {
		safe.pause().resume();
		settle();
		return safe.get();
	}

	/** Starts the screen that a click on the view id of a opens. */
	private static <T extends Activity> T open(Activity a, int id, Class<T> cls) {
		click(a, id);
		Intent i = next(a);
		// Fails on the wrong target before starting anything.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Fills the ids with the texts, clicks the button and waits for the toast (the server's answer). */
	private static void submit(Activity a, int button, String toast, Object... idsAndTexts) {
		// Arguments alternate Integer id, String text. An empty list types nothing, which tests
		// empty fields. Typed text stays in its field for later submits.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			type(a, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
		// Without this reset, an identical earlier toast could satisfy the wait before the server
		// answers.
		ShadowToast.reset();
		click(a, button);
		waitFor(() -> toast.equals(toast()));
	}

	private static String wrong(String code) {
		// Always differs from code. For example, "000000" gives "111111", and any other code gives
		// "000000".
		return code.equals("000000") ? "111111" : "000000";
	}

	private JsonObject user(String uid) {
		// Returns the server's live user object, so property edits change what the server answers
		// next.
		return server.userById(uid);
	}

	@Test
	public void phoneVerification() {
		login("lisi2024", "abc12345");
		AccountSafeAct s = safe();
		click(s, R.id.account_ll_name_approve);
		// Real-name verification is blocked while the phone is unverified.
		assertEquals("请先进行手机认证", toast());
		PhoneAuthen p = open(s, R.id.account_safe_tv_phone, PhoneAuthen.class);
		submit(p, R.id.authon_btn_code, "手机号码不能为空");
		submit(p, R.id.authon_btn_code, p.getString(R.string.register_et_err_phone), R.id.authen_ed_phone, "1390013");
		submit(p, R.id.authon_btn_finish, "验证码不能为空", R.id.authen_ed_phone, "13900139000");
		// The phone typed on the previous step stays, so only the code's length is at fault here.
		submit(p, R.id.authon_btn_finish, "请输入6位数的验证码", R.id.authen_phonecode, "123");

		// a phone verified by another user gets no code; one that another user registered with is refused
		submit(p, R.id.authon_btn_code, "该手机号码已被认证", R.id.authen_ed_phone, "13800138000");
		// A refused number is cleared from the field.
		assertEquals("", text(p, R.id.authen_ed_phone));
		// Clearing user 1001's phone status lets a code be sent. Finishing is still refused
		// because that user registered with the number.
		user("1001").addProperty("phone_status", 0);
		type(p, R.id.authen_ed_phone, "13800138000");
		click(p, R.id.authon_btn_code);
		// SMS codes are keyed as phone/purpose.
		waitFor(() -> server.smsCodes.containsKey("13800138000/realphone"));
		submit(p, R.id.authon_btn_finish, "该手机号码已被其他用户使用", R.id.authen_phonecode,
				server.smsCodes.get("13800138000/realphone"));

		// a wrong code is refused, the sent one verifies the phone (a new screen: the countdown blocks a new code)
		p = open(s, R.id.account_safe_tv_phone, PhoneAuthen.class);
		type(p, R.id.authen_ed_phone, "13900139000");
		click(p, R.id.authon_btn_code);
		waitFor(() -> server.smsCodes.containsKey("13900139000/realphone"));
		String code = server.smsCodes.get("13900139000/realphone");
		submit(p, R.id.authon_btn_finish, "验证码错误", R.id.authen_phonecode, wrong(code));
		submit(p, R.id.authon_btn_finish, "认证成功", R.id.authen_phonecode, code);
		assertTrue(p.isFinishing());
		assertEquals(1, user("1002").get("phone_status").getAsInt());

		// the session expired meanwhile: it is refreshed on return
		server.tokens.values().forEach(t -> t.addProperty("expires", 0));
		s = back();
		assertEquals("13900139000", text(s, R.id.account_safe_tv_phone));
		assertEquals(View.GONE, s.findViewById(R.id.iv_imagephone).getVisibility());
		click(s, R.id.account_safe_tv_phone);
		assertEquals("已认证", toast());
	}

	@Test
	public void realNameVerification() {
		// a verified user sees the name and ID number, and the row does not open
		loginVerified();
		AccountSafeAct v = safe();
		assertEquals("张三", text(v, R.id.account_safe_name));
		assertEquals("110101199001011234", text(v, R.id.account_safe_card));
		assertEquals("zhangsan@example.com", text(v, R.id.account_tv_no_approveemail));
		click(v, R.id.account_ll_name_approve);
		assertEquals("已认证", toast());
		// A null Intent shows the verified row started nothing.
		assertEquals(null, next(v));

		// Giving user 1002 a verified phone lifts the block seen in the phone test.
		user("1002").addProperty("phone", "13900139000");
		user("1002").addProperty("phone_status", 1);
		login("lisi2024", "abc12345");
		AccountSafeAct s = safe();
		assertEquals(View.VISIBLE, s.findViewById(R.id.account_tv_no_approve).getVisibility());
		NameAuthen n = open(s, R.id.account_ll_name_approve, NameAuthen.class);
		submit(n, R.id.realname_btn_finish, n.getString(R.string.approve_name));
		submit(n, R.id.realname_btn_finish, "请输入中文姓名", R.id.realname_et_name, "lisi");
		submit(n, R.id.realname_btn_finish, n.getString(R.string.real_code), R.id.realname_et_name, "李四");
		submit(n, R.id.realname_btn_finish, "请输入正确的身份证号", R.id.realname_et_card, "1101011990");
		submit(n, R.id.realname_btn_finish, "该身份证号已被其他用户认证", R.id.realname_et_card, "110101199001011234");

		// accepted: the provider's account registration runs; its stand-in registers nothing
		type(n, R.id.realname_et_card, "11010119900307123X");
		click(n, R.id.realname_btn_finish);
		Intent[] sent = new Intent[1];
		// The one-element array lets the lambda store the Intent it polls for.
		waitFor(() -> (sent[0] = next(n)) != null);
		assertEquals(ControllerActivity.class.getName(), sent[0].getComponent().getClassName());
		ParamMap params = (ParamMap) sent[0].getSerializableExtra("params");
		assertEquals("李四", params.getMap().get("RealName"));
		assertEquals("11010119900307123X", params.getMap().get("IdentificationNo"));
		assertEquals("lisi2024", params.getMap().get("LoanPlatformAccount"));
		assertEquals("13900139000", params.getMap().get("Mobile"));
		assertNotNull(params.getMap().get("SignInfo"));
		// back from the provider's screen: no result Intent
		shadowOf(n).receiveResult(sent[0], Activity.RESULT_CANCELED, null);
		assertEquals("未知错误", dialogText(R.id.dialog_tv_hint));
		dialog(R.id.dialog_tv_hint).dismiss();
		click(n, R.id.realname_btn_finish);
		waitFor(() -> (sent[0] = next(n)) != null);
		// Runs the provider screen with the sent Intent to obtain its real result code and Intent.
		Activity provider = Robolectric.buildActivity(ControllerActivity.class, sent[0]).setup().get();
		shadowOf(n).receiveResult(sent[0], shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
		settle();
		assertEquals("开户未完成：第三方支付不可用", dialogText(R.id.dialog_tv_hint));
		dialogClick(R.id.dialog_btn_ensure);
		assertTrue(n.isFinishing());
		// The accepted card is stored as pending under the uid, while name_status stays 0.
		assertEquals("11010119900307123X", server.data.getAsJsonObject("realname_pending").getAsJsonObject("1002")
				.get("card_id").getAsString());
		assertEquals(0, user("1002").get("name_status").getAsInt());
		assertEquals(View.VISIBLE, back().findViewById(R.id.account_tv_no_approve).getVisibility());
	}

	@Test
	public void expiredOnOpen() {
		// the notice stays on the screen until the user goes to log in again
		loginVerified();
		// The tokens are cleared before the screen opens, so its first request meets an expired
		// login.
		server.tokens.clear();
		AccountSafeAct s = safe();
		assertEquals(s.getString(R.string.login_overdue), dialogText(R.id.dialog_tv_hint));
		assertFalse(s.isFinishing());
		dialogClick(R.id.dialog_btn_ensure);
		assertEquals(LoginAct.class.getName(), next(s).getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void emailVerification() {
		login("lisi2024", "abc12345");
		AccountSafeAct s = safe();
		EmailAuthen e = open(s, R.id.account_ll_email_approve, EmailAuthen.class);
		// Whitespace alone counts as empty.
		submit(e, R.id.email_btn, e.getString(R.string.approve_email), R.id.et_email, "  ");
		submit(e, R.id.email_btn, "请输入正确的邮箱", R.id.et_email, "lisi@example");
		submit(e, R.id.email_btn, "该邮箱已被其他用户使用", R.id.et_email, "zhangsan@example.com");
		submit(e, R.id.email_btn, "认证邮件已发送至lisi@example.com，请登录邮箱完成认证", R.id.et_email, "lisi@example.com");
		assertTrue(e.isFinishing());
		assertEquals("lisi@example.com", user("1002").get("email").getAsString());
		// email_status 2 is the state that the next block shows as still unverified.
		assertEquals(2, user("1002").get("email_status").getAsInt());

		// waiting for the mail: still unverified, the row opens the form again
		s = back();
		assertEquals("未认证", text(s, R.id.account_tv_no_approveemail));
		assertEquals(View.VISIBLE, s.findViewById(R.id.iv_image).getVisibility());
		open(s, R.id.account_ll_email_approve, EmailAuthen.class);
	}

	@Test
	public void changeLoginPassword() {
		login("lisi2024", "abc12345");
		AmendLoginpwdAct a = open(safe(), R.id.account_safe_tv_amend_loginpwd, AmendLoginpwdAct.class);
		submit(a, R.id.amend_loginpwd_btn_finish, a.getString(R.string.amend_pwd_old_add));
		submit(a, R.id.amend_loginpwd_btn_finish, a.getString(R.string.amend_pwd_new_add), R.id.amend_loginpwd_et_pwd,
				"abc12345");
		submit(a, R.id.amend_loginpwd_btn_finish, "密码为8-16位字母加数字或特殊符号", R.id.amend_loginpwd_et_newpwd,
				"abcdefgh");
		// Fields accumulate, so each step adds just the value that moves past the previous check.
		submit(a, R.id.amend_loginpwd_btn_finish, a.getString(R.string.amend_pwd_againnew_add),
				R.id.amend_loginpwd_et_newpwd, "new#2024a");
		submit(a, R.id.amend_loginpwd_btn_finish, a.getString(R.string.register_et_err_pwd_again),
				R.id.amend_loginpwd_et_againpwd, "new#2024b");
		submit(a, R.id.amend_loginpwd_btn_finish, "原登录密码不正确", R.id.amend_loginpwd_et_againpwd, "new#2024a",
				R.id.amend_loginpwd_et_pwd, "abc12346");
		submit(a, R.id.amend_loginpwd_btn_finish, a.getString(R.string.more_pwd_pass), R.id.amend_loginpwd_et_pwd,
				"abc12345");
		assertTrue(a.isFinishing());
		// The result code tells the caller the login password was changed.
		assertEquals(BaseParam.ACT_FORRESULT_RESULTCODE_FROMAMEND, shadowOf(a).getResultCode());
		// The saved preference holds AppTools.encryption of the new password, not the plain text.
		assertEquals(AppTools.encryption("new#2024a"), prefs().getString(BaseParam.PREFERENCES_PWD, ""));

		// only the new password logs in
		LoginAct l = start(LoginAct.class);
		submit(l, R.id.login_btn, "用户名或密码错误", R.id.login_et_usename, "lisi2024", R.id.login_et_pwd, "abc12345");
		// The token is captured before logging in; its change proves the new password worked.
		String token = prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
		login("lisi2024", "new#2024a");
		waitFor(() -> !token.equals(prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, "")));
	}

	@Test
	public void changePayPassword() {
		loginVerified();
		AmendPaypwdAct a = open(safe(), R.id.account_safe_ll_amend_tradepwd, AmendPaypwdAct.class);
		submit(a, R.id.amend_paypwd_btn_finish, a.getString(R.string.amend_pwd_pay_old_add));
		// A digits-only new pay password fails the format check.
		submit(a, R.id.amend_paypwd_btn_finish, a.getString(R.string.loginpwd_prompt), R.id.amend_paypwd_et_pwd,
				"pay12345", R.id.amend_paypwd_et_newpwd, "12345678");
		submit(a, R.id.amend_paypwd_btn_finish, a.getString(R.string.amend_pwd_new_again), R.id.amend_paypwd_et_newpwd,
				"pay54321", R.id.amend_paypwd_et_againpwd, "pay");
		submit(a, R.id.amend_paypwd_btn_finish, a.getString(R.string.register_et_err_pwd_again),
				R.id.amend_paypwd_et_againpwd, "pay54322");
		// the login password is not the pay password
		submit(a, R.id.amend_paypwd_btn_finish, "原交易密码不正确", R.id.amend_paypwd_et_againpwd, "pay54321",
				R.id.amend_paypwd_et_pwd, "abc12345");
		submit(a, R.id.amend_paypwd_btn_finish, a.getString(R.string.more_pwd_pass), R.id.amend_paypwd_et_pwd,
				"pay12345");
		assertTrue(a.isFinishing());
		assertEquals("pay54321", user("1001").get("paypassword").getAsString());
		assertEquals("abc12345", user("1001").get("password").getAsString());

		// a user without a pay password yet confirms with the login password
		login("lisi2024", "abc12345");
		AmendPaypwdAct b = start(AmendPaypwdAct.class);
		// User 1002 has no pay password, so the login password is accepted as the old one.
		submit(b, R.id.amend_paypwd_btn_finish, b.getString(R.string.more_pwd_pass), R.id.amend_paypwd_et_pwd,
				"abc12345", R.id.amend_paypwd_et_newpwd, "pay00001", R.id.amend_paypwd_et_againpwd, "pay00001");
		assertEquals("pay00001", user("1002").get("paypassword").getAsString());
	}

	@Test
	public void findPayPassword() {
		loginVerified();
		AmendPaypwdAct amend = start(AmendPaypwdAct.class);
		Paypwdcard p = open(amend, R.id.actionbar_btn_right, Paypwdcard.class);
		String badPhone = p.getString(R.string.register_et_err_phone);
		submit(p, R.id.find_log_btn_code, badPhone);
		submit(p, R.id.find_log_btn_next, p.getString(R.string.register_et_err_code), R.id.find_log_phone1,
				"13800138000");
		submit(p, R.id.find_log_btn_code, "该手机号码未被注册", R.id.find_log_phone1, "13700000000");
		// A number the server doesn't know is cleared from the field.
		assertEquals("", text(p, R.id.find_log_phone1));

		// the code, its check, the new password
		type(p, R.id.find_log_phone1, "13800138000");
		click(p, R.id.find_log_btn_code);
		waitFor(() -> server.smsCodes.containsKey("13800138000/paypwd"));
		String code = server.smsCodes.get("13800138000/paypwd");
		// The button text starting at 60 shows the countdown began after the code was sent.
		waitFor(() -> text(p, R.id.find_log_btn_code).startsWith("60"));
		submit(p, R.id.find_log_btn_next, "验证码错误", R.id.find_log_et_code, wrong(code));
		type(p, R.id.find_log_et_code, code);
		click(p, R.id.find_log_btn_next);
		// A correct code swaps the find layout for the set layout and retitles the screen.
		waitFor(() -> p.findViewById(R.id.set_ll_log_pswd).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, p.findViewById(R.id.find_ll_log_pswd).getVisibility());
		assertEquals("设置交易密码", text(p, R.id.actionbar_tv_name));
		submit(p, R.id.login_btn_finish, p.getString(R.string.register_et_err_pwd_again), R.id.login_et_newpwd,
				"abcd1234", R.id.login_et_newpwdagain, "abcd12345");
		submit(p, R.id.login_btn_finish, "密码为8-16位字母加数字", R.id.login_et_newpwd, "abcdefgh",
				R.id.login_et_newpwdagain, "abcdefgh");
		submit(p, R.id.login_btn_finish, "修改成功", R.id.login_et_newpwd, "Trade8642", R.id.login_et_newpwdagain,
				"Trade8642");
		assertTrue(p.isFinishing());

		// the new pay password is the old one AmendPaypwdAct asks for; the login password still logs in
		submit(start(AmendPaypwdAct.class), R.id.amend_paypwd_btn_finish, p.getString(R.string.more_pwd_pass),
				R.id.amend_paypwd_et_pwd, "Trade8642", R.id.amend_paypwd_et_newpwd, "pay54321",
				R.id.amend_paypwd_et_againpwd, "pay54321");
		// The token changes only if a fresh login succeeds, showing that the login password was
		// untouched.
		String token = prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
		loginVerified();
		waitFor(() -> !token.equals(prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, "")));
	}
}
