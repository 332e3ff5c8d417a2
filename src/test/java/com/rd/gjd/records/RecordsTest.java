/*
 * Exercises the account record screens under Robolectric against the in-memory test server
 * inherited from AppTestBase, checking what their lists draw and how they page, refresh and
 * recover. Most tests log in, reach a screen through the account tab with fromAccount or start it
 * directly, wait for an exact row count with rows, and read drawn cells through the adapter with
 * cell or heading. Server data is edited in place through server.array or server.find between
 * steps, so the next request sees the change. online switches connectivity to make pulls fail.
 * waitFor, click, next, start and toast are inherited helpers.
 */
package com.rd.gjd.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.gjd.AppTestBase;
import com.rd.gjd.R;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.act.account.CopyOfWebsiteMessage;
import com.rd.gjd.act.account.Copy_two_of_WebsiteMessage;
import com.rd.gjd.act.account.DuemoneyRecard;
import com.rd.gjd.act.account.InvestTotails;
import com.rd.gjd.act.account.InvestmentRecordAct;
import com.rd.gjd.act.account.MyAccountAct;
import com.rd.gjd.act.account.WebsiteMessage;
import com.rd.gjd.act.account.WithdrawalRecordAct;
import com.rd.gjd.act.account.webContent;
import com.zenrelor.vo.CollectedVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

/** Due / received money, investment records, fund log, loan contract and site messages of the seeded user. */
public class RecordsTest extends AppTestBase {

	/** Logs in, opens the main screen's account tab and the screen its row opens. */
	private Activity fromAccount(int row) {
		// A verified login comes first so the account tab loads for a user whose data the later
		// assertions expect.
		loginVerified();
		MainAct main = start(MainAct.class);
		click(main, R.id.main_account);
		// The account tab runs as an embedded activity inside MainAct's LocalActivityManager, so
		// it is fetched from there rather than started from an Intent.
		MyAccountAct a = (MyAccountAct) main.getLocalActivityManager().getCurrentActivity();
		// Waiting for the verified label means the account data has arrived before the row is
		// clicked.
		waitFor(() -> "已认证".equals(text(a, R.id.account_tv_approve)));
		click(a, row);
		// next returns the Intent the row click fired, and its component names the screen to
		// build.
		Intent i = next(a);
		return start(classOf(i), i);
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> classOf(Intent i) {
		try {
			// Resolves the Intent's component class by name. The unchecked cast relies on the
			// target being an Activity. A missing class is rethrown unchecked, so callers need no
			// throws clause.
			return (Class<Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for n rows (the pull list's header not counted). */
	private static ListView rows(Activity a, int list, int n) {
		ListView lv = a.findViewById(list);
		// Polls until the data-row count is exactly n. For example, an adapter count of 11 with
		// one pull header and no footer gives 10 rows.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n);
		return lv;
	}

	/** A text of row i, as the list draws it. */
	private static String cell(ListView lv, int i, int id) {
		// Adds the header count so row 0 is the first data row. A null convertView makes the
		// adapter inflate a fresh row.
		return text(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv), id);
	}

	/** The month heading over row i of the fund log, or null when it has none. */
	private static String heading(ListView lv, int i) {
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		// The R.id.ll block is visible only on a row that opens a new month, so a hidden block
		// reads as null.
		return row.findViewById(R.id.ll).getVisibility() == View.VISIBLE ? text(row, R.id.tv_year) : null;
	}

	private static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/** Adds n copies of the first row at key (with new ids). */
	private void copies(String key, int n) {
		// Mutates the server's live array. Copies get ids from 100 upward, so they differ from
		// each other. With 4 seeded collections and n = 8 there are 12, which duePages splits into
		// pages of 10 and 2.
		JsonArray all = server.array(key);
		for (int i = 0; i < n; i++) {
			JsonObject o = all.get(0).getAsJsonObject().deepCopy();
			o.addProperty("id", 100 + i);
			all.add(o);
		}
	}

	private int messages(String uid) {
		int n = 0;
		// uids are compared as strings, so numeric and string JSON values both match.
		for (JsonElement e : server.array("messages"))
			n += e.getAsJsonObject().get("uid").getAsString().equals(uid) ? 1 : 0;
		return n;
	}

	@Test
	public void dueAndReceived() {
		TabActivity tabs = (TabActivity) fromAccount(R.id.account_ll_duemoney);
		// due (the first tab): the next repayment first
		Activity dueTab = tabs.getLocalActivityManager().getCurrentActivity();
		ListView due = rows(dueTab, R.id.tenderlist, 4);
		assertEquals("车贷宝1号", cell(due, 0, R.id.list_financing_title));
		assertEquals("+50.00", cell(due, 0, R.id.list_financing_earn));
		assertEquals("房贷宝6号", cell(due, 1, R.id.list_financing_title));
		// received: the latest first
		click(tabs, R.id.tv_received);
		ListView got = rows(tabs.getLocalActivityManager().getCurrentActivity(), R.id.tenderlist, 3);
		assertEquals("房贷宝6号", cell(got, 0, R.id.list_financing_title));
		assertEquals("短期贷7号", cell(got, 2, R.id.list_financing_title));

		// nothing due any more: the due tab reloads on return and says so
		server.array("collections").forEach(e -> e.getAsJsonObject().addProperty("status", 1));
		click(tabs, R.id.tv_due);
		// Same instance: the no-data toast then proves a reload on return rather than a fresh
		// screen.
		assertEquals(dueTab, tabs.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> tabs.getString(R.string.no_data).equals(toast()));
	}

	@Test
	public void investRecords() {
		ListView lv = rows(fromAccount(R.id.account_ll_record), R.id.tenderlist, 3);
		assertEquals("车贷宝1号", cell(lv, 0, R.id.exchange_tv_due_earn));
		assertTrue(cell(lv, 0, R.id.exchange_tv_earnmoney).startsWith("5,000"));
		assertEquals("短期贷7号", cell(lv, 2, R.id.exchange_tv_due_earn));

		// the second record screen, which nothing starts, shows the same investments
		PullToRefreshListView second = (PullToRefreshListView) rows(start(InvestmentRecordAct.class), R.id.listview, 3);
		// a pull while offline ends
		online(false);
		// A positive distance pulls down to refresh, and a negative one pulls up for the next
		// page.
		pull(second, 400);
		assertFalse(second.isRefreshing());
	}

	@Test
	public void duePages() {
		copies("collections", 8);
		loginVerified();
		// Built through a controller so the test can drive pause and resume on the same instance.
		ActivityController<DuemoneyRecard> c = Robolectric.buildActivity(DuemoneyRecard.class).setup();
		PullToRefreshListView lv = (PullToRefreshListView) rows(c.get(), R.id.tenderlist, 10);
		// a pull up while offline ends and gives its page back: the next one online loads page 2
		online(false);
		pull(lv, -400);
		assertFalse(lv.isRefreshing());
		online(true);
		pull(lv, -400);
		// 10 rows from page 1 plus the 2 left on page 2 gives 12. This shows the failed offline
		// pull did not use up page 2.
		rows(c.get(), R.id.tenderlist, 12);
		// back on the screen: page 1 again, not page 2 a second time
		c.pause().resume();
		// Resuming reloads page 1, so the count drops back to 10 instead of growing.
		rows(c.get(), R.id.tenderlist, 10);
	}

	@Test
	public void cashPages() {
		// One seeded cash row plus 10 copies gives 11: 10 on page 1 and 1 on page 2.
		copies("cashes", 10);
		loginVerified();
		ActivityController<WithdrawalRecordAct> c = Robolectric.buildActivity(WithdrawalRecordAct.class).setup();
		ListView lv = rows(c.get(), R.id.listview, 10);
		// Both page-1 replies are drained before pulling up, so the count of 11 can only come from
		// page 2.
		settle(); // onCreate and onResume both ask for page 1
		pull(lv, -400);
		rows(c.get(), R.id.listview, 11);
		c.pause().resume();
		rows(c.get(), R.id.listview, 10);

		// opened alone (not in its tab), an expired login asks for a new one
		server.tokens.clear();
		c.pause().resume();
		assertEquals(c.get().getString(R.string.home_login_again), dialogText(R.id.dialog_btn_ensure));
	}

	@Test
	public void fundLog() {
		ListView lv = rows(fromAccount(R.id.account_ll_exchangerecord), R.id.tenderlist, 8);
		assertEquals("收到利息", cell(lv, 0, R.id.exchange_tv_due_earn));
		assertEquals("+83.33", cell(lv, 0, R.id.exchange_tv_earnmoney));
		// Row 0 always carries a heading, because it opens the first month.
		assertEquals("2026年12月", heading(lv, 0));
		// same month: no heading; a new month: its heading
		assertEquals("-5000.00", cell(lv, 1, R.id.exchange_tv_earnmoney));
		assertEquals(null, heading(lv, 1));
		assertEquals("2026年11月", heading(lv, 2));
	}

	@Test
	public void contract() throws Exception {
		// Storage is reported mounted, so the contract is expected under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loginVerified();
		// a row of the due list (the contract screen is started by nothing)
		ListView due = rows(start(DuemoneyRecard.class), R.id.tenderlist, 4);
		// Position 1 of the adapter is the first due row, because the pull list's header occupies
		// position 0.
		CollectedVo vo = (CollectedVo) due.getAdapter().getItem(1);

		InvestTotails a = details(vo);
		assertEquals("车贷宝1号", text(a, R.id.investment_tv_title));
		click(a, R.id.investment_btn_look);
		waitFor(() -> "打开".equals(text(a, R.id.investment_btn_look)));
		File pdf = new File(Environment.getExternalStorageDirectory(), "项目合同/车贷宝1号.pdf");
		// ISO-8859-1 maps each byte to one char, so binary PDF bytes survive intact for the
		// startsWith and contains checks.
		String body = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		assertTrue(body.startsWith("%PDF") && body.contains("Lender: zhangsan01") && body.contains("Amount: 5000.00"));

		// a repayment row that is not the user's: nothing to download
		vo.setId(999);
		vo.setBorrow_name("他人项目");
		InvestTotails b = details(vo);
		click(b, R.id.investment_btn_look);
		waitFor(() -> "下载失败".equals(toast()));
		assertFalse(new File(pdf.getParentFile(), "他人项目.pdf").exists());
	}

	@Test
	public void contractKept() throws Exception {
		loginVerified();
		CollectedVo vo = (CollectedVo) rows(start(DuemoneyRecard.class), R.id.tenderlist, 4).getAdapter().getItem(1);
		// no external storage: the contract goes to the app's own files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		InvestTotails a = details(vo);
		click(a, R.id.investment_btn_look);
		waitFor(() -> "打开".equals(text(a, R.id.investment_btn_look)));
		assertTrue(new File(a.getFilesDir(), "车贷宝1号.pdf").length() > 0);

		// a download cut off midway leaves no part of the file to open later
		vo.setBorrow_name("断线项目");
		InvestTotails b = details(vo);
		// Port 0 picks a free loopback port, and backlog 1 is enough for the single download
		// connection.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					// Reads the request once, then promises 1000 bytes but writes only a few.
					// Closing the socket leaves the client with a short body.
					s.getInputStream().read(new byte[8192]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n%PDF-1.4 ".getBytes("ISO-8859-1"));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}).start();
			System.setProperty("gjd.base.url", "http://127.0.0.1:" + cut.getLocalPort() + "/");
			click(b, R.id.investment_btn_look);
			waitFor(() -> "下载失败".equals(toast()));
		}
		// The partial download must not remain under the name the screen would open later.
		assertFalse(new File(b.getFilesDir(), "断线项目.pdf").exists());
	}

	/**
	 * Wraps the row in a Bundle under "CollectedVo", nested under the extra "bundle". The
	 * component is named explicitly, as no screen starts InvestTotails.
	 */
	private static InvestTotails details(CollectedVo vo) {
		Bundle b = new Bundle();
		b.putSerializable("CollectedVo", vo);
		return start(InvestTotails.class, new Intent().setClassName("com.rd.gjd", InvestTotails.class.getName())
				.putExtra("bundle", b));
	}

	@Test
	public void messages() {
		Activity a = fromAccount(R.id.account_ll_information);
		ListView lv = rows(a, R.id.help_list, 3);
		assertEquals("收到还款", cell(lv, 0, R.id.notice_tv_title));
		// the two copies of the screen, which nothing starts, list them too
		rows(start(WebsiteMessage.class), R.id.help_list, 3);
		rows(start(CopyOfWebsiteMessage.class), R.id.help_list, 3);

		// Position 1 is passed without the header offset that cell adds; the title check shows it
		// opens the same message as cell 0.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent open = next(a);
		webContent w = start(webContent.class, open);
		assertEquals("收到还款", text(w, R.id.noticecontent_tv_title));
		// The Intent carries the time in milliseconds, while the server stores addtime in seconds,
		// hence the factor of 1000.
		assertEquals(open.getLongExtra("time", 0), server.find("messages", "id", "3").get("addtime").getAsLong() * 1000);

		// delete one, then all; the other user's message stays
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.listitem_notice_iv_arrow_right).performClick();
		dialogClick(R.id.dialog_btn_ensure);
		rows(a, R.id.help_list, 2);
		assertEquals("操作成功", toast());
		assertEquals(null, server.find("messages", "id", "3"));
		click(a, R.id.actionbar_tv_right);
		dialogClick(R.id.dialog_btn_ensure);
		rows(a, R.id.help_list, 0);
		// Clearing removes only the logged-in user's messages: 1001 drops to 0, and 1002 keeps its
		// one.
		assertEquals(0, messages("1001"));
		assertEquals(1, messages("1002"));
	}

	@Test
	public void messagePulls() {
		loginVerified();
		// pulls while offline end
		Copy_two_of_WebsiteMessage a = start(Copy_two_of_WebsiteMessage.class);
		PullToRefreshListView lv = (PullToRefreshListView) rows(a, R.id.help_list, 3);
		ListView x = rows(start(CopyOfWebsiteMessage.class), R.id.help_list, 3);
		online(false);
		pull(lv, 400);
		assertFalse(lv.isRefreshing());
		// The last adapter position is the "more" footer of this list. It is clicked while
		// offline.
		View more = x.getAdapter().getView(x.getAdapter().getCount() - 1, null, x);
		more.performClick();
		// Runs the main looper for 10 ms so the failed load can restore the footer hint.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(View.VISIBLE, more.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
		online(true);

		// clearing after a pull up to page 2 empties the list
		WebsiteMessage w = start(WebsiteMessage.class);
		PullToRefreshListView wl = (PullToRefreshListView) rows(w, R.id.help_list, 3);
		pull(wl, -400);
		// The page-2 load must finish first; clearing then has to empty rows from both pages.
		waitFor(() -> !wl.isRefreshing());
		click(w, R.id.actionbar_tv_right);
		dialogClick(R.id.dialog_btn_ensure);
		rows(w, R.id.help_list, 0);
	}
}
