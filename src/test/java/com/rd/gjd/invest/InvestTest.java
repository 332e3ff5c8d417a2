/*
 * Exercises the investment screens against the test's server object: home (update prompt, banners,
 * refresh, stored-password check), bid list paging, a bid's detail pages, calculator and
 * buy-button refusals, a full purchase with its server-side records, the refusals made by the
 * screen and by the server, and two screens nothing else starts. The tests change server state by
 * editing its JSON objects in place (bid, userById, find) before a screen loads or reloads. Loads
 * are asynchronous, so most checks wait with waitFor on something visible rather than asserting
 * right after an action. detail and toinvest build on each other, so a failed wait in detailShown
 * stops every test that uses them.
 */
package com.rd.gjd.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.money.more.activity.ControllerActivity;
import com.rd.gjd.AppTestBase;
import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.act.invset.HomeAct;
import com.rd.gjd.act.invset.InvestContentAct;
import com.rd.gjd.act.invset.InvestIntroduce;
import com.rd.gjd.act.invset.InvestListAct;
import com.rd.gjd.act.invset.InvestRecardAct;
import com.rd.gjd.act.invset.InvestResult;
import com.rd.gjd.act.invset.ToinvestAct;
import com.rd.gjd.custom.MyApplication;
import com.zenrelor.vo.BaseParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** Home, the bid list, a bid's detail, investing in it, and the two screens nothing starts. */
public class InvestTest extends AppTestBase {

	/**
	 * The one-element array lets the lambda store the intent it found; waitFor repeats until next
	 * gives a non-null one.
	 */
	private static Intent started(Activity a) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = next(a)) != null);
		return i[0];
	}

	private JsonObject bid(int id) {
		// Ids are looked up as strings; the tests edit the returned object in place.
		return server.find("bids", "id", String.valueOf(id));
	}

	private InvestContentAct detail(int id) {
		return detailShown(id).get();
	}

	/**
	 * Returns the controller so tests can recreate or destroy the screen; detail() keeps only the
	 * activity.
	 */
	private ActivityController<InvestContentAct> detailShown(int id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InvestContentAct.class)
				.putExtra(BaseParam.ACT_INTENT_PARAM_PROUCTID, id);
		ActivityController<InvestContentAct> c = Robolectric.buildActivity(InvestContentAct.class, i).setup();
		// The root layout turning VISIBLE is what marks the bid as loaded.
		waitFor(() -> c.get().findViewById(R.id.investcontent_rl_all).getVisibility() == View.VISIBLE);
		return c;
	}

	/** The live threads of java.util.Timer. */
	private static Set<Thread> timers() {
		Set<Thread> t = new HashSet<>();
		for (Thread x : Thread.getAllStackTraces().keySet())
			if (x.isAlive() && x.getName().startsWith("Timer-"))
				t.add(x);
		return t;
	}

	/** The detail's buy button with the seeded user logged in, then the invest screen it opens. */
	private ToinvestAct toinvest(int id) {
		InvestContentAct a = detail(id);
		click(a, R.id.investcontent_btn_invest);
		Intent i = started(a);
		assertEquals(ToinvestAct.class.getName(), i.getComponent().getClassName());
		return start(ToinvestAct.class, i);
	}

	@Test
	public void home() {
		HomeAct h = start(HomeAct.class);
		waitFor(() -> h.findViewById(R.id.home_ll_frist).getVisibility() == View.VISIBLE);
		assertEquals("车贷宝1号", text(h, R.id.home_tv_title));
		// The bid's progress is shown as a bare number here, against "35.0%" on the detail screen.
		assertEquals("35", text(h, R.id.home_tv_progressbar));
		assertEquals("立即投标", text(h, R.id.home_btn_make_money));
		// the update check finds the newer published version, which downloads
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.1.0", shadowOf(update).getTitle().toString());
		// On this dialog the positive button starts the download; the update check from the more
		// tab uses the negative one.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast() != null && toast().startsWith("下载完成"));

		ViewPager banners = h.findViewById(R.id.home_tabPager);
		// Banners load asynchronously; position 0 opens the banner page with id 1 and position 2
		// has no link, so it only shows a toast.
		waitFor(() -> banners.getAdapter().getCount() == 3);
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
		assertEquals(server.baseUrl() + "invest/banner.html?id=1", next(h).getDataString());
		((View) banners.getAdapter().instantiateItem(banners, 2)).performClick();
		assertEquals("没有更多信息", toast());

		// The buy button on home opens the first bid, id 1.
		click(h, R.id.home_btn_make_money);
		assertEquals(1, next(h).getIntExtra(BaseParam.ACT_INTENT_PARAM_PROUCTID, 0));
		click(h, R.id.actionbar_tv_right);
		assertEquals(LoginAct.class.getName(), next(h).getComponent().getClassName());

		// pull to refresh shows what changed meanwhile: every bid repaying
		for (int id = 1; id <= 8; id++)
			bid(id).addProperty("status", 2);
		// A positive distance pulls down, which reloads and shows the changed status.
		pull(h.findViewById(R.id.home_srcl), 400);
		waitFor(() -> "还款中".equals(text(h, R.id.home_btn_make_money)));
		click(h, R.id.home_btn_make_money);
		assertEquals("还款中", toast());

		// logged in: the stored password is checked; once changed on the server the session is dropped
		loginVerified();
		HomeAct kept = start(HomeAct.class);
		settle();
		// With a session the right action-bar login button is hidden.
		assertEquals(View.GONE, kept.findViewById(R.id.actionbar_tv_right).getVisibility());
		// The stored password no longer matches, so the next home screen drops the session and the
		// gesture flag as well.
		server.userById("1001").addProperty("password", "new12345");
		HomeAct dropped = start(HomeAct.class);
		waitFor(() -> ((MyApplication) dropped.getApplication()).getUseInfoVo() == null);
		assertEquals("密码错误，是否从新登录", dialogText(R.id.dialog_tv_hint));
		assertFalse(prefs().getBoolean("has_key", true));
		assertEquals(View.VISIBLE, dropped.findViewById(R.id.actionbar_tv_right).getVisibility());
	}

	@Test
	public void homeClosed() {
		// Snapshot before the screen starts, so only the timer this screen adds is counted.
		Set<Thread> before = timers();
		ActivityController<HomeAct> c = Robolectric.buildActivity(HomeAct.class).setup();
		Set<Thread> banner = timers();
		banner.removeAll(before);
		// Exactly one new timer thread; another timer started at the same time would break this
		// count.
		assertEquals(1, banner.size());
		c.pause().stop().destroy();
		// Destroying the screen must end that thread; waitFor gives it time to stop.
		waitFor(() -> !banner.iterator().next().isAlive());
	}

	@Test
	public void listPaging() {
		InvestListAct a = start(InvestListAct.class);
		ListView list = a.findViewById(R.id.invest_list1);
		// Header and footer rows are subtracted so the counts below are data rows only.
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		waitFor(() -> list.getCount() - extra == 5);
		// A negative distance pulls up and loads the next page: 5 rows, then 8.
		pull(list, -400);
		waitFor(() -> list.getCount() - extra == 8);
		pull(list, -400);
		waitFor(() -> "已是最后一页".equals(toast()));
		// The pull past the last page keeps the 8 rows already loaded.
		assertEquals(8, list.getCount() - extra);
		// Pulling down reloads from the first page, back to 5 rows.
		pull(list, 400);
		waitFor(() -> list.getCount() - extra == 5);

		list.performItemClick(null, 2, 0);
		Intent i = next(a);
		assertEquals(InvestContentAct.class.getName(), i.getComponent().getClassName());
		// Position 2 in this list opens bid id 2.
		assertEquals(2, i.getIntExtra(BaseParam.ACT_INTENT_PARAM_PROUCTID, 0));
	}

	@Test
	public void detail() {
		InvestContentAct a = detail(1);
		assertEquals("车贷宝1号", text(a, R.id.listitem_investcontent_tv_title));
		assertEquals("35.0%", text(a, R.id.investcontent_tv_schedule));
		ViewPager pages = a.findViewById(R.id.invest_content_vp_info);
		// settle lets the description page fill before its text is read.
		settle();
		String content = ((TextView) a.findViewById(R.id.obli_content_tv_content)).getText().toString();
		assertTrue(content, content.contains("借款人以自有车辆抵押") && !content.contains("借款资料"));
		click(a, R.id.ll_borrow_img);
		assertEquals(1, pages.getCurrentItem());
		assertEquals(2, ((GridView) a.findViewById(R.id.content_gv_info)).getAdapter().getCount());
		click(a, R.id.ll_invest_record);
		ListView tenders = a.findViewById(R.id.pl_listview);
		// The 2 taken off are the extra rows this list has besides the tenders.
		waitFor(() -> tenders.getAdapter().getCount() - 2 == 3);

		// the calculator: 10000 at 12% for 3 months
		click(a, R.id.investcontent_iv_calculator);
		Dialog calc = ShadowDialog.getLatestDialog();
		// The term comes from the bid: 3 months.
		assertEquals("3" + a.getString(R.string.unit_month), ((TextView) calc.findViewById(R.id.caulator_tv_time)).getText().toString());
		((TextView) calc.findViewById(R.id.calculator_et_money)).setText("10000");
		// 10000 at 12% a year for 3 months is 10000 * 0.12 * 3 / 12 = 300.0.
		assertEquals("300.0" + a.getString(R.string.unit_yuan),
				((TextView) calc.findViewById(R.id.caulator_tv_earnings)).getText().toString());
		calc.findViewById(R.id.calculator_iv_close).performClick();

		// buying: logged out -> the login prompt; a full or repaying bid -> its message
		click(a, R.id.investcontent_btn_invest);
		assertEquals(a.getString(R.string.home_err_login), dialogText(R.id.dialog_tv_hint));
		dialogClick(R.id.dialog_btn_ensure);
		assertEquals(LoginAct.class.getName(), next(a).getComponent().getClassName());
		// Bid 5 is full and bid 6 repaying in the seeded data, so each gives its own toast and not
		// the invest screen.
		InvestContentAct full = detail(5);
		click(full, R.id.investcontent_btn_invest);
		assertEquals(full.getString(R.string.investcontent_buy_full), toast());
		InvestContentAct repaying = detail(6);
		click(repaying, R.id.investcontent_btn_invest);
		assertEquals(repaying.getString(R.string.investcontent_buy_repaymenting), toast());

		// a bid nobody has bought yet: its bar has nothing to fill, and nothing runs on once it is closed
		ActivityController<InvestContentAct> unsold = detailShown(3);
		assertEquals("0.0%", text(unsold.get(), R.id.investcontent_tv_schedule));
		unsold.pause().stop().destroy();
		// Three seconds of main-looper time after destroy; ZERO as the next task time means
		// nothing is left scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void detailRecreated() {
		ActivityController<InvestContentAct> c = detailShown(1);
		settle();
		// Recreating runs the load again, so the test waits for the root layout a second time.
		c.recreate();
		waitFor(() -> c.get().findViewById(R.id.investcontent_rl_all).getVisibility() == View.VISIBLE);
		settle();
		// the image page comes back once, not beside a new one
		ViewPager pages = c.get().findViewById(R.id.invest_content_vp_info);
		// Counts the pager children that hold the image grid; a duplicated page would give 2.
		int grids = 0;
		for (int k = 0; k < pages.getChildCount(); k++)
			if (pages.getChildAt(k).findViewById(R.id.content_gv_info) != null)
				grids++;
		assertEquals(1, grids);
	}

	@Test
	public void invest() {
		loginVerified();
		InvestContentAct detail = detail(1);
		click(detail, R.id.investcontent_btn_invest);
		Intent toinvest = started(detail);
		// The balance is passed from the detail screen as a formatted string.
		assertEquals("50000.00", toinvest.getStringExtra("useMoney"));
		ToinvestAct t = start(ToinvestAct.class, toinvest);
		type(t, R.id.toinvest_ed_buymoney, "1000");
		click(t, R.id.toinvestr_btn_invest);
		Intent result = started(t);
		assertEquals(InvestResult.class.getName(), result.getComponent().getClassName());
		// The result code is set before the result screen starts; the detail screen reloads on it.
		assertEquals(BaseParam.RESULTCODE_FROMINVEST, shadowOf(t).getResultCode());
		assertTrue(t.isFinishing());

		JsonObject user = server.userById("1001");
		// 50000.00 minus the 1000 invested.
		assertEquals("49000.00", user.get("usemoney").getAsString());
		// The new tender is the last one in the array.
		JsonObject tender = server.array("tenders").get(server.array("tenders").size() - 1).getAsJsonObject();
		assertEquals("1000.00", tender.get("account").getAsString());
		assertEquals("1001", tender.get("uid").getAsString());
		int plan = 0;
		for (JsonElement e : server.array("collections"))
			if (e.getAsJsonObject().get("tender_id").equals(tender.get("id")))
				plan++;
		// Repayment rows are matched to the tender by id; this 3-month bid gets 3.
		assertEquals(3, plan);

		InvestResult r = start(InvestResult.class, result);
		assertEquals("1000.00", text(r, R.id.exchange_finish_tv_money));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(r, R.id.exchange_finish_tv_time));
		// 1000 at 12% for 3 months: 1000 * 0.12 * 3 / 12 = 30.00.
		assertEquals("30.00元", text(r, R.id.exchange_earn_time));
		click(r, R.id.exchange_btn);
		assertEquals(MainAct.class.getName(), next(r).getComponent().getClassName());

		// back on the detail: it reloads the bid and its records; the image page shows the bid's images once
		shadowOf(detail).receiveResult(toinvest, BaseParam.RESULTCODE_FROMINVEST, null);
		waitFor(() -> "36.0%".equals(text(detail, R.id.investcontent_tv_schedule)));
		assertEquals(2, ((GridView) detail.findViewById(R.id.content_gv_info)).getAdapter().getCount());
	}

	@Test
	public void investRefusals() {
		loginVerified();
		// the screen's own checks
		ToinvestAct t = toinvest(2);
		// Refusals are checked in this order: empty amount, above the 50000.00 balance, too small,
		// above what is left on the bid.
		click(t, R.id.toinvestr_btn_invest);
		assertEquals(t.getString(R.string.toinvest_but_money_err), toast());
		type(t, R.id.toinvest_ed_buymoney, "60000");
		click(t, R.id.toinvestr_btn_invest);
		assertEquals(t.getString(R.string.toinvest_but_err), toast());
		type(t, R.id.toinvest_ed_buymoney, "20");
		click(t, R.id.toinvestr_btn_invest);
		assertEquals(t.getString(R.string.toinvest_but_money_err2), toast());
		type(t, R.id.toinvest_ed_buymoney, "45000");
		click(t, R.id.toinvestr_btn_invest);
		assertEquals("投资金额超出剩余可投资金额", toast());

		// the server's: the balance or what is left changed since the screen opened
		server.userById("1001").addProperty("usemoney", "500.00");
		type(t, R.id.toinvest_ed_buymoney, "1000");
		click(t, R.id.toinvestr_btn_invest);
		waitFor(() -> "可用余额不足".equals(toast()));
		server.userById("1001").addProperty("usemoney", "50000.00");
		JsonObject other = server.find("tenders", "id", "4");
		// The balance is restored, and the account on tender 4 is raised so that less is left on
		// the bid than the 1000 asked for.
		other.addProperty("account", "49500.00");
		click(t, R.id.toinvestr_btn_invest);
		waitFor(() -> "剩余可投金额不足".equals(toast()));

		// a directed bid: the directional password
		ToinvestAct mb = toinvest(3);
		type(mb, R.id.toinvest_ed_buymoney, "1000");
		click(mb, R.id.toinvestr_btn_invest);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((TextView) pwd.findViewById(R.id.dialog_toinvest_et_dxpwd)).setText("123456");
		pwd.findViewById(R.id.dialog_toinvest_btn).performClick();
		waitFor(() -> "定向密码错误".equals(toast()));

		// not authorised yet: the provider's stand-in authorises nothing
		server.data.getAsJsonObject("authorize").getAsJsonArray("authorized_uids").remove(0);
		ToinvestAct auth = toinvest(1);
		type(auth, R.id.toinvest_ed_buymoney, "1000");
		click(auth, R.id.toinvestr_btn_invest);
		waitFor(() -> "需要进行授权".equals(dialogText(R.id.dialog_tv_hint)));
		dialogClick(R.id.dialog_btn_ensure);
		Intent sdk = next(auth);
		assertEquals(ControllerActivity.class.getName(), sdk.getComponent().getClassName());
		ControllerActivity c = Robolectric.buildActivity(ControllerActivity.class, sdk).setup().get();
		// The provider screen's own result code and intent are passed back.
		shadowOf(auth).receiveResult(sdk, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("授权失败", dialogText(R.id.dialog_tv_hint));
		// backing out of the provider's screen answers with no intent
		dialogClick(R.id.dialog_btn_ensure);
		shadowOf(auth).receiveResult(sdk, Activity.RESULT_CANCELED, null);
		assertEquals("授权失败", dialogText(R.id.dialog_tv_hint));
		// Balance and tender count are unchanged: none of the refused attempts recorded anything.
		assertEquals("50000.00", server.userById("1001").get("usemoney").getAsString());
		assertEquals(12, server.array("tenders").size());
	}

	@Test
	public void unlaunchedScreens() {
		InvestIntroduce i = start(InvestIntroduce.class, new Intent(RuntimeEnvironment.getApplication(),
				InvestIntroduce.class).putExtra("content", "<p>车贷宝介绍</p>"));
		// The content extra is loaded into the WebView unchanged.
		assertEquals("<p>车贷宝介绍</p>",
				shadowOf((WebView) i.findViewById(R.id.invest_web_introduce)).getLastLoadDataWithBaseURL().data);

		InvestRecardAct r = start(InvestRecardAct.class, new Intent(RuntimeEnvironment.getApplication(),
				InvestRecardAct.class).putExtra(BaseParam.ACT_INTENT_PARAM_PROUCTID, 1));
		ListView list = r.findViewById(R.id.tenderlist);
		// The list shows 3 tenders besides its 2 extra rows; adapter position 1 is the first
		// tender.
		waitFor(() -> list.getCount() - 2 == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("zhaoliu66", ((TextView) row.findViewById(R.id.invest_rescode_name)).getText().toString());
		assertEquals("10000.0", ((TextView) row.findViewById(R.id.invest_rescode_money)).getText().toString());
	}
}
