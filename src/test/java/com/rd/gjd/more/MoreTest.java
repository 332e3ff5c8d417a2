/*
 * Covers the "more" tab hosted inside MainAct's local activity manager, the screens it opens, and
 * shared pieces: result popups, update check, sharing, logout, back-to-exit and the crash handler.
 * moreTab keeps one MainAct per test in the main field and returns whatever activity the tab shows
 * when clicked. Lists are read through their adapters with position i + 1 for data row i (cell,
 * clickRow), after rows has waited until the adapter holds n data rows. The logout test sets main
 * from its own controller so that it can pause and resume the same screen.
 */
package com.rd.gjd.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rd.gjd.AppTestBase;
import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.act.SharePopupWindow;
import com.rd.gjd.act.more.AboutAct;
import com.rd.gjd.act.more.HelpCenter;
import com.rd.gjd.act.more.MoreAct;
import com.rd.gjd.act.more.NoticeAct;
import com.rd.gjd.act.more.NoticeContentAct;
import com.rd.gjd.act.more.Twodimensioncode;
import com.rd.gjd.adapter.MyImageGetter;
import com.rd.gjd.custom.MyApplication;
import com.rd.gjd.popup.GetDialog;
import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.gjd.view.CrashHandler;
import com.rd.gjd.view.ImageLoaderVolley;
import com.zenrelor.vo.BaseParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/** The more tab: notices, help, about, QR code, update check, share, logout, exit. */
public class MoreTest extends AppTestBase {

	/**
	 * Null at the start of each test; moreTab starts it lazily, and logout sets it from a
	 * controller.
	 */
	private MainAct main;

	/** The main screen's "more" tab (started anew each time it is shown). */
	private MoreAct moreTab() {
		if (main == null)
			main = start(MainAct.class);
		click(main, R.id.main_more);
		// MainAct runs its tabs as child activities, so the tab's screen comes from its local
		// activity manager.
		return (MoreAct) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens what the screen started, as the app does. */
	private static <T extends android.app.Activity> T open(android.app.Activity a, Class<T> cls) {
		// Fails if the screen started something else; otherwise starts the same intent so extras
		// pass through.
		Intent i = next(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	private static ListView rows(android.app.Activity a, int list, int n) {
		ListView lv = a.findViewById(list);
		// Waits because the rows load asynchronously; header and footer rows are not counted.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n);
		return lv;
	}

	private static String cell(ListView lv, int i, int id) {
		// i + 1 skips the one header row; a null convertView makes getView build a fresh row.
		return ((TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(id)).getText().toString();
	}

	private static void clickRow(ListView lv, int i) {
		// Passes i + 1 as both position and id, matching the header offset.
		lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, i + 1);
	}

	private static String page(NoticeContentAct a) {
		// The notice body is the data last loaded into the WebView.
		return shadowOf((WebView) a.findViewById(R.id.noticecontent_web)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void noticesAndHelp() {
		MoreAct more = moreTab();
		click(more, R.id.more_rl_company_announcements);
		NoticeAct notices = open(more, NoticeAct.class);
		ListView lv = rows(notices, R.id.notice_list, 3);
		assertEquals("平台系统升级公告", cell(lv, 0, R.id.notice_tv_title));
		clickRow(lv, 1);
		NoticeContentAct n = open(notices, NoticeContentAct.class);
		// The title is filled once the notice loads, so the test waits for it.
		waitFor(() -> text(n, R.id.noticecontent_tv_title).equals("元旦假期还款安排"));
		assertTrue(page(n).contains("假期后第一个工作日"));
		// The action-bar title tells notice details apart from help details.
		assertEquals(n.getString(R.string.act_notice_content), text(n, R.id.actionbar_tv_name));

		// the help centre: its own category of items, opened as "cjwt"
		click(more, R.id.more_rl_help_center);
		HelpCenter help = open(more, HelpCenter.class);
		lv = rows(help, R.id.help_list, 3);
		assertEquals("如何注册并完成实名认证", cell(lv, 0, R.id.notice_tv_title));
		clickRow(lv, 2);
		NoticeContentAct h = open(help, NoticeContentAct.class);
		waitFor(() -> text(h, R.id.noticecontent_tv_title).equals("如何提现"));
		// The same content screen is reused for help, with its own action-bar title.
		assertEquals(h.getString(R.string.help_details), text(h, R.id.actionbar_tv_name));
	}

	@Test
	public void helpPullsOffline() {
		// Adds 9 help items in the "xszn" category with ids 110 to 118 and rising times.
		for (int i = 0; i < 9; i++) {
			JsonObject h = new JsonObject();
			h.addProperty("id", 110 + i);
			h.addProperty("notice", "xszn");
			h.addProperty("title", "问题" + i);
			h.addProperty("addtime", 1785550200 + i);
			server.data.getAsJsonArray("help").add(h);
		}
		HelpCenter help = start(HelpCenter.class);
		// The first load shows 10 rows.
		PullToRefreshListView lv = (PullToRefreshListView) rows(help, R.id.help_list, 10);
		online(false);
		// offline, the pulls end at once and the pull-up keeps its page
		pull(lv, 400);
		// Offline, the pull-down stops refreshing at once.
		assertTrue(!lv.isRefreshing());
		pull(lv, -400);
		assertTrue(!lv.isRefreshing());
		online(true);
		pull(lv, -400);
		// Back online, the pull-up adds the next page, giving 12.
		rows(help, R.id.help_list, 12);
		// a pull-up past the end keeps the rows
		pull(lv, -400);
		waitFor(() -> help.getString(R.string.no_data).equals(toast()));
		rows(help, R.id.help_list, 12);
	}

	@Test
	public void aboutAndQrCode() {
		MoreAct more = moreTab();
		click(more, R.id.more_rl_about_us);
		AboutAct about = open(more, AboutAct.class);
		assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_name));
		// The QR code is opened from the same more screen as About.
		click(more, R.id.more_rl_two_dimension_code);
		Twodimensioncode qr = open(more, Twodimensioncode.class);
		assertEquals(qr.getString(R.string.erweima), text(qr, R.id.actionbar_tv_name));
	}

	@Test
	public void resultPopups() {
		MoreAct more = moreTab();
		// Both codes set to "1" report an approval that passed.
		Intent approved = new Intent().putExtra(BaseParam.ACT_INTENT_PARAM_EMAIL_CODE, "1")
				.putExtra(BaseParam.ACT_INTENT_PARAM_NAME_CODE, "1");
		shadowOf(more).callOnActivityResult(BaseParam.ACT_FORRESULT_REQUESTCODE_TOAPPORVE,
				BaseParam.ACT_FORRESULT_RESULTCODE_FROMAPPORVE, approved);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		assertEquals(more.getString(R.string.more_approve_pass),
				((TextView) p.getContentView().findViewById(R.id.pup_tv)).getText().toString());
		p.dismiss();
		shadowOf(more).callOnActivityResult(BaseParam.ACT_FORRESULT_REQUESTCODE_TOAMEND,
				BaseParam.ACT_FORRESULT_RESULTCODE_FROMAMEND, null);
		// The same popup object is shown again, now with the password-changed text.
		assertTrue(p.isShowing());
		assertEquals(more.getString(R.string.more_pwd_pass),
				((TextView) p.getContentView().findViewById(R.id.pup_tv)).getText().toString());
	}

	@Test
	public void updateCheck() {
		MoreAct more = moreTab();
		// settle lets the startup work finish before this screen's own check is clicked.
		settle();
		click(more, R.id.more_rl_version_updating);
		// the start's own update dialogs may show after this one
		AlertDialog d = (AlertDialog) dialog(
				x -> x instanceof AlertDialog && "更新".equals(String.valueOf(shadowOf((AlertDialog) x).getTitle())));
		// The dialog shows the server's release note as its message.
		assertEquals(server.data.getAsJsonObject("app_version").get("releaseNote").getAsString(),
				String.valueOf(shadowOf(d).getMessage()));
		// Here the negative button starts the download.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> toast() != null && toast().startsWith("下载完成"));

		// the server's newest version is this one
		server.data.getAsJsonObject("app_version").addProperty("versionName", BaseParam.versionName);
		click(more, R.id.more_rl_version_updating);
		waitFor(() -> "已是最新版本".equals(toast()));
	}

	private static long volleyDispatchers() {
		// Counts live Volley NetworkDispatcher threads, the threads a request queue starts.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** Shared classes no screen uses yet: the calculator dialog, the HTML image getter, the image queue. */
	@Test
	public void sharedDialogAndImages() {
		AboutAct a = start(AboutAct.class);
		Dialog calc = new GetDialog().getCalculateDialog(a, "12", "0", "3", 1, false);
		// The amount field's hint is 10000.
		assertEquals("10000", ((TextView) calc.findViewById(R.id.calculator_et_money)).getHint().toString());
		// an image address without an extension
		assertNotNull(new MyImageGetter(a, new TextView(a), 320).getDrawable(server.baseUrl() + "img/banner"));
		ImageLoaderVolley.getInstances(a);
		long dispatchers = volleyDispatchers();
		ImageLoaderVolley.getInstances(a);
		// A second getInstances starts no new dispatchers, so one queue is reused.
		assertEquals(dispatchers, volleyDispatchers());
	}

	@Test
	public void share() {
		SharePopupWindow a = start(SharePopupWindow.class);
		click(a, R.id.share_tab1);
		assertEquals("您还未安装微信客户端", toast());
		// Without the app installed, the first tab shows a toast and closes the share screen.
		assertTrue(a.isFinishing());

		SharePopupWindow b = start(SharePopupWindow.class);
		click(b, R.id.share_tab2);
		assertEquals("没有找到新浪微博", toast());

		// with Weibo installed the text goes to it
		ResolveInfo weibo = new ResolveInfo();
		weibo.activityInfo = new android.content.pm.ActivityInfo();
		weibo.activityInfo.packageName = "com.sina.weibo";
		weibo.activityInfo.name = "com.sina.weibo.ShareActivity";
		weibo.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		weibo.activityInfo.applicationInfo.packageName = "com.sina.weibo";
		// A resolver entry for ACTION_SEND with text/plain makes the package manager find the app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), weibo);
		click(b, R.id.share_tab2);
		Intent sent = next(b);
		// The share intent is aimed at that exact activity.
		assertEquals(new ComponentName("com.sina.weibo", "com.sina.weibo.ShareActivity"), sent.getComponent());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("示例平台"));
	}

	@Test
	public void logout() {
		// A controller rather than start(), so the test can pause and resume the same screen.
		ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
		main = c.get();
		MoreAct more = moreTab();
		// The logout button is hidden while logged out.
		assertEquals(View.GONE, more.findViewById(R.id.more_btn_log_out).getVisibility());
		// log in from the account tab's prompt and come back to the same "more" screen: its button shows
		click(main, R.id.main_account);
		dialogClick(R.id.dialog_btn_ensure);
		assertEquals(LoginAct.class.getName(), next(main).getComponent().getClassName());
		c.pause();
		loginVerified();
		// Resuming after the login shows the logout button on the same more screen instance.
		c.resume();
		assertEquals(more, main.getLocalActivityManager().getCurrentActivity());
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_btn_log_out).getVisibility());
		// A saved gesture lock, so the test can check that logout clears it.
		prefs().edit().putString("lock_key_" + BaseParam.UID, "0124").putBoolean("has_key", true).commit();

		click(more, R.id.more_btn_log_out);
		assertEquals(more.getString(R.string.exit), dialogText(R.id.dialog_tv_hint));
		dialogClick(R.id.dialog_btn_ensure);
		// Token, refresh token and uid are kept as empty strings, not removed.
		assertEquals("", prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null));
		assertEquals("", prefs().getString(BaseParam.PREFERENCES_REFRESH_OKEN, null));
		assertEquals("", prefs().getString(BaseParam.PREFERENCES_UID, null));
		assertNull(prefs().getString("lock_key_" + BaseParam.UID, null));
		assertTrue(!prefs().getBoolean("has_key", true));
		// Logout switches the tab host back to tab 0.
		assertEquals(0, main.getTabHost().getCurrentTab());
		// Opening the more tab again shows the button hidden.
		assertEquals(View.GONE, moreTab().findViewById(R.id.more_btn_log_out).getVisibility());
	}

	@Test
	public void exitAndCrashLog() throws Exception {
		main = start(MainAct.class);
		// an uncaught exception is logged under files/crash
		assertEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		Thread t = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		t.start();
		// join waits until the thread has died, so the handler has run before the files are
		// counted.
		t.join();
		File[] logs = new File(main.getFilesDir(), "crash").listFiles();
		// Exactly one crash file is written.
		assertEquals(1, logs.length);

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows a toast.
		assertEquals(main.getString(R.string.home_exit), toast());
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// The second back press finishes MainAct and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// the application's closeApp finishes the open screens too
		AboutAct about = start(AboutAct.class);
		// closeApp finishes the open About screen as well.
		MyApplication.closeApp();
		assertTrue(about.isFinishing());
	}
}
