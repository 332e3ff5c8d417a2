/*
 * Robolectric tests of the account flows (splash routing, login, registration, password reset, the
 * title-bar back button and expired tokens), run against the fake server that AppTestBase keeps in
 * `server`. Each test starts an activity with start(), drives it with click() and type(), and then
 * checks toasts, dialogs, shared preferences and the server's own records (tokens, smsCodes,
 * users). Robolectric only records the activities an app starts, so started() and next() read the
 * recorded intent and start(cls, intent) launches it by hand. Server answers arrive
 * asynchronously, so checks that depend on them go through waitFor(), while purely local input
 * checks are asserted at once.
 */
package com.rd.gjd.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.rd.gjd.AppTestBase;
import com.rd.gjd.R;
import com.rd.gjd.act.ForgotAct;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.act.LoginingAct;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.act.RegisterAct;
import com.rd.gjd.act.RegisterSuccess;
import com.rd.gjd.act.account.LogTabAct;
import com.rd.gjd.act.account.MyAccountAct;
import com.rd.gjd.act.account.ThirdPartyPaymentAct;
import com.rd.gjd.custom.MyApplication;
import com.rd.gjd.guesture.LockAct;
import com.google.gson.JsonObject;
import com.zenrelor.vo.BaseParam;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SessionTest extends AppTestBase {

	/** Waits for the next activity the app starts. */
	private static Intent started(Activity a) {
		// A one-slot array, because the lambda can only capture effectively final locals; waitFor
		// keeps calling next(a) until it returns a recorded intent.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = next(a)) != null);
		return i[0];
	}

	/**
	 * Reads the whole response body as UTF-8, so a test can check what the server really serves at
	 * a URL a WebView was given.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Compares only the target class name, so the intent must carry an explicit component;
	 * getComponent() is null otherwise and this throws.
	 */
	private static void assertGoesTo(Class<?> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	/** Opens the account tab of MainAct; when nobody is logged in, its dialog leads to LoginAct. */
	private static MyAccountAct accountTab(MainAct m) {
		click(m, R.id.main_account);
		settle();
		// "THREE" is the id the account tab's activity is registered under; null means the tab
		// never launched it, which is the logged-out case that login() asserts.
		return (MyAccountAct) m.getLocalActivityManager().getActivity("THREE");
	}

	@Test
	public void splash() {
		Activity splash = start(LoginingAct.class);
		// With nobody logged in, the splash goes straight to MainAct.
		assertGoesTo(MainAct.class, started(splash));

		loginVerified();
		// commit() writes synchronously, so the stored lock key and has_key flag are in place
		// before the splash below reads them; with a key set for this uid the splash must open
		// LockAct in "open" mode.
		prefs().edit().putString("lock_key_" + BaseParam.UID, "0124").putBoolean("has_key", true).commit();
		splash = start(LoginingAct.class);
		Intent i = started(splash);
		assertGoesTo(LockAct.class, i);
		assertEquals("open", i.getStringExtra("type"));
	}

	@Test
	public void login() {
		MainAct m = start(MainAct.class);
		// The logged-out account tab shows a dialog instead of its activity; its confirm button
		// starts LoginAct from MainAct, and that intent is then launched by hand.
		assertNull(accountTab(m));
		dialogClick(R.id.dialog_btn_ensure);
		LoginAct a = start(LoginAct.class, started(m));

		// The empty-field checks run locally, so their toasts are there at once; the username is
		// checked before the password.
		click(a, R.id.login_btn);
		assertEquals(a.getString(R.string.login_et_err_usename), toast());
		type(a, R.id.login_et_usename, "zhangsan01");
		click(a, R.id.login_btn);
		assertEquals(a.getString(R.string.login_et_err_pwd), toast());
		type(a, R.id.login_et_pwd, "wrong123");
		click(a, R.id.login_btn);
		// A wrong password is refused by the server, so this waits for the toast, and no token may
		// be stored afterwards.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertNull(prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null));

		type(a, R.id.login_et_pwd, "abc12345");
		click(a, R.id.login_btn);
		// A successful login finishes LoginAct; the preferences then hold the uid and name, and
		// the token must be one the server issued.
		waitFor(a::isFinishing);
		assertEquals("1001", prefs().getString(BaseParam.PREFERENCES_UID, null));
		assertEquals("zhangsan01", prefs().getString(BaseParam.PREFERENCES_NAME, null));
		assertTrue(server.tokens.containsKey(prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null)));
		assertNotNull(((MyApplication) a.getApplication()).getUseInfoVo());
		// The same MainAct is reused: now that someone is logged in, the account tab launches and
		// shows the name once its request returns.
		MyAccountAct acc = accountTab(m);
		waitFor(() -> text(acc, R.id.account_tv_name).contains("zhangsan01"));
	}

	@Test
	public void register() throws Exception {
		LoginAct login = start(LoginAct.class);
		click(login, R.id.actionbar_tv_right);
		// Kept because RegisterAct's result is later fed back to LoginAct as the answer to this
		// very intent.
		Intent toRegister = started(login);
		RegisterAct a = start(RegisterAct.class, toRegister);

		click(a, R.id.registered_tv_service);
		Intent terms = started(a);
		ThirdPartyPaymentAct web = start(ThirdPartyPaymentAct.class, terms);
		// The service-terms link opens the web screen, which must load the agreement page under
		// the server's base URL, and fetching that URL must return the page with its heading.
		String url = shadowOf((WebView) web.findViewById(R.id.third_web)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "mobile/webview/legalB.html", url);
		assertTrue(fetch(url).contains("<h3>服务协议</h3>"));

		// "abc" is shorter than the 4 characters the message asks for, so the local check stops
		// here.
		type(a, R.id.register_et_usename, "abc");
		click(a, R.id.register_btn_next);
		assertEquals("用户名由4-15位字母、数字组合", toast());
		type(a, R.id.register_et_usename, "zhangsan01");
		// Letters only fail the password rule, which asks for letters plus digits or symbols.
		type(a, R.id.register_et_pwd, "abcdefgh");
		click(a, R.id.register_btn_next);
		assertEquals("密码为8-16位字母加数字或特殊符号", toast());
		type(a, R.id.register_et_pwd, "abc12345");
		// The repeated password differs in its last character, so the mismatch message is
		// expected.
		type(a, R.id.register_et_againpwd, "abc12346");
		click(a, R.id.register_btn_next);
		assertEquals(a.getString(R.string.hint_pwd_error3), toast());
		type(a, R.id.register_et_againpwd, "abc12345");
		click(a, R.id.register_btn_next);
		// A taken username is only refused by the server; a new name then moves the form on to its
		// phone step.
		waitFor(() -> "该用户名已被注册".equals(toast()));
		type(a, R.id.register_et_usename, "wangwu88");
		click(a, R.id.register_btn_next);
		waitFor(() -> a.findViewById(R.id.register_ll_finish).getVisibility() == View.VISIBLE);

		type(a, R.id.register_ed_phone, "13800138000");
		click(a, R.id.registe_btn_code);
		// A taken phone number is refused before any code is sent; a free one makes the server
		// record a code under "<phone>/register".
		waitFor(() -> "该手机号码已被注册".equals(toast()));
		type(a, R.id.register_ed_phone, "13900001111");
		click(a, R.id.registe_btn_code);
		waitFor(() -> server.smsCodes.containsKey("13900001111/register"));
		// A wrong code is refused; the code the server recorded is then typed in to finish.
		type(a, R.id.register_et_card, "000000");
		click(a, R.id.rigister_btn_finish);
		waitFor(() -> "验证码错误".equals(toast()));
		type(a, R.id.register_et_card, server.smsCodes.get("13900001111/register"));
		click(a, R.id.rigister_btn_finish);
		waitFor(a::isFinishing);
		JsonObject u = server.userByName("wangwu88");
		assertEquals("13900001111", u.get("phone").getAsString());

		// Robolectric does not hand results back on its own, so RegisterAct's result code and
		// intent are delivered to LoginAct as the result of toRegister; LoginAct then opens
		// RegisterSuccess and stores the new user's uid.
		shadowOf(login).receiveResult(toRegister, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertGoesTo(RegisterSuccess.class, started(login));
		assertEquals(u.get("uid").getAsString(), prefs().getString(BaseParam.PREFERENCES_UID, null));
	}

	@Test
	public void titleBarBack() {
		// the title bar's 返回 and arrow go back as the back key does
		RegisterAct r = start(RegisterAct.class);
		// RegisterAct and ForgotAct use two different back views (a text view and a button), so
		// both are clicked.
		click(r, R.id.actionbar_tv_left);
		assertTrue(r.isFinishing());
		ForgotAct f = start(ForgotAct.class);
		click(f, R.id.actionbar_btn_left);
		assertTrue(f.isFinishing());
		// not on the main screen's tabs, which show no 返回; a tab of another screen keeps it
		MainAct m = start(MainAct.class);
		// The home tab's own activity: its left title-bar view must finish neither the tab nor
		// MainAct.
		Activity home = m.getLocalActivityManager().getCurrentActivity();
		click(home, R.id.actionbar_tv_left);
		assertFalse(home.isFinishing() || m.isFinishing());
		loginVerified();
		// After logging in, the current tab of LogTabAct does finish on the same click.
		Activity total = start(LogTabAct.class).getLocalActivityManager().getCurrentActivity();
		click(total, R.id.actionbar_tv_left);
		assertTrue(total.isFinishing());
	}

	@Test
	public void forgot() {
		LoginAct login = start(LoginAct.class);
		click(login, R.id.login_tv_forgot);
		ForgotAct a = start(ForgotAct.class, started(login));

		// A phone number with no account is refused before any code is sent.
		type(a, R.id.find_log_phone1, "13911112222");
		click(a, R.id.find_log_btn_code);
		waitFor(() -> "该手机号码未被注册".equals(toast()));
		type(a, R.id.find_log_phone1, "13800138000");
		click(a, R.id.find_log_btn_code);
		// Password-reset codes are recorded under "<phone>/userpwd", apart from registration
		// codes.
		waitFor(() -> server.smsCodes.containsKey("13800138000/userpwd"));
		type(a, R.id.find_log_et_code, "000000");
		click(a, R.id.find_log_btn_next);
		waitFor(() -> "验证码错误".equals(toast()));
		type(a, R.id.find_log_et_code, server.smsCodes.get("13800138000/userpwd"));
		click(a, R.id.find_log_btn_next);
		// The right code reveals the new-password step.
		waitFor(() -> a.findViewById(R.id.set_ll_log_pswd).getVisibility() == View.VISIBLE);
		type(a, R.id.login_et_newpwd, "new12345");
		type(a, R.id.login_et_newpwdagain, "new12345");
		click(a, R.id.login_btn_finish);
		waitFor(a::isFinishing);
		// The success toast is checked only after the screen has finished.
		assertEquals("修改成功", toast());

		// The old password must now be refused, and the AppTestBase login helper is then run with
		// the new one.
		LoginAct old = start(LoginAct.class);
		type(old, R.id.login_et_usename, "zhangsan01");
		type(old, R.id.login_et_pwd, "abc12345");
		click(old, R.id.login_btn);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		login("zhangsan01", "new12345");
	}

	@Test
	public void expiredSession() {
		// res_code 3: the token is refreshed and the request retried
		loginVerified();
		String token = prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null);
		// Setting expires to 0 on every token the server holds makes the next request answer
		// res_code 3.
		server.tokens.values().forEach(t -> t.addProperty("expires", 0));
		MainAct m = start(MainAct.class);
		MyAccountAct acc = accountTab(m);
		waitFor(() -> text(acc, R.id.account_tv_name).contains("zhangsan01"));
		// The account still loads, and the stored token must now be a new one.
		assertNotEquals(token, prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null));

		// res_code 4: the overdue dialog leads to LoginAct, type overdue
		server.tokens.clear();
		// Switching to home and back makes the account tab ask the server again.
		click(m, R.id.main_home);
		accountTab(m);
		assertEquals(acc.getString(R.string.login_overdue), dialogText(R.id.dialog_tv_hint));
		dialogClick(R.id.dialog_btn_ensure);
		// The LoginAct intent is recorded on the tab's activity, not on MainAct.
		Intent i = next(acc);
		assertGoesTo(LoginAct.class, i);
		assertEquals("overdue", i.getStringExtra("type"));
	}
}
