/*
 * Drives the account screens in Robolectric against the seeded server and checks both what they
 * show and what the server stored. Each test logs in first, usually as the verified user (uid
 * 1001, balance 50000.00, one card), and may add server rows before opening a screen. Screens that
 * another screen starts are built by hand from the recorded intent, and their results are handed
 * back with receiveResult, so every step of a flow is explicit. The helpers at the top open the
 * account tab, find a tab's current activity, click list rows, run the payment activity and count
 * a user's server rows.
 */
package com.rd.gjd.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.rd.gjd.AppTestBase;
import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.act.account.AddBankCardAct;
import com.rd.gjd.act.account.BankCardAct;
import com.rd.gjd.act.account.BankListAct;
import com.rd.gjd.act.account.DuemoneyTabAct;
import com.rd.gjd.act.account.LogTabAct;
import com.rd.gjd.act.account.MyAccountAct;
import com.rd.gjd.act.account.RechargeAct;
import com.rd.gjd.act.account.RechargeRecordAct;
import com.rd.gjd.act.account.TotalAssetsAct;
import com.rd.gjd.act.account.UseableBalanceAct;
import com.rd.gjd.act.account.WithdrawalAct;
import com.rd.gjd.act.account.WithdrawalRecordAct;
import com.rd.gjd.popup.CustomProgressDialog;
import com.rd.gjd.tools.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** My account: overview, avatar, balances, recharge, withdraw and bank cards against the replacement server. */
public class AccountTest extends AppTestBase {

	/** The account tab of the main screen. */
	private MyAccountAct accountTab() {
		// The account button loads MyAccountAct inside MainAct's tab host; the scroll view turning
		// visible marks its data as loaded, and settle lets the other answers arrive.
		MainAct main = start(MainAct.class);
		click(main, R.id.main_account);
		MyAccountAct a = (MyAccountAct) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> a.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		settle();
		return a;
	}

	private static Activity currentTab(Activity tabs) {
		// A tab's screen lives in the TabActivity's local activity manager, so the tab's own
		// activity is the current one there.
		return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// The row view is built fresh from the adapter, so no laid-out child is needed; position
		// doubles as the id, and settle lets any request the click starts answer.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Runs the payment provider's stand-in on the intent a started and hands its answer back to a. */
	private static Intent provider(Activity a) {
		Intent sent = next(a);
		// Fails unless a's last started activity is the payment controller.
		assertEquals(ControllerActivity.class.getName(), sent.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(ControllerActivity.class, sent).setup().get();
		// The controller's result code and intent go to a's onActivityResult as if it had
		// finished; the sent intent is returned so its extras can be read.
		shadowOf(a).receiveResult(sent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		settle();
		return sent;
	}

	private static boolean spinning() {
		// True while any progress dialog is still showing; used to see that a failed request
		// closed it.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomProgressDialog && d.isShowing());
	}

	/** A gallery whose picked picture is gone: the query finds no row. */
	public static class NoPictures extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// An empty cursor with the requested columns, so the app's lookup sees zero rows.
			return new MatrixCursor(projection);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static PopupWindow popup() {
		// The last popup the app opened, whether or not it is still showing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The user's collection rows: 1000 + 20 still due, 30 interest received. */
	private void collections() {
		// Added before a screen opens, so that screen's first load includes them.
		server.data.add("collections", JsonParser.parseString("[{uid:'1001',capital:'1000.00',interest:'20.00',status:0},"
				+ "{uid:'1001',capital:'500.00',interest:'30.00',status:1}]"));
	}

	private JsonObject user(String uid) {
		return server.userById(uid);
	}

	private int count(String key, String uid) {
		int n = 0;
		for (JsonElement e : server.array(key))
			n += e.getAsJsonObject().get("uid").getAsString().equals(uid) ? 1 : 0;
		return n;
	}

	@Test
	public void overview() {
		MainAct main = start(MainAct.class);
		click(main, R.id.main_account);
		// Without a login, the account tab shows the login-required dialog, and its confirm button
		// opens LoginAct.
		assertEquals(main.getString(R.string.home_err_login), dialogText(R.id.dialog_tv_hint));
		dialogClick(R.id.dialog_btn_ensure);
		assertEquals(LoginAct.class.getName(), next(main).getComponent().getClassName());

		loginVerified();
		collections();
		MyAccountAct a = accountTab();
		assertEquals("欢迎您,zhangsan01", text(a, R.id.account_tv_name));
		// Total 51,020.00 = 50,000.00 usable + 1,020.00 due; the 500.00 of returned capital counts
		// toward no figure shown.
		assertEquals("51,020.00", text(a, R.id.account_tv_total_money));
		assertEquals("50,000.00", text(a, R.id.account_tv_usermoney));
		assertEquals("1,020.00", text(a, R.id.account_tv_duemoney));
		assertEquals("30.00", text(a, R.id.account_tv_addmoney));
		// One seeded card gives 1张, and the verified real name gives 已认证.
		assertEquals("1张", text(a, R.id.account_tv_banknumber));
		assertEquals("已认证", text(a, R.id.account_tv_approve));
		// Each row click is followed by next, which consumes that intent, so every check sees only
		// its own click's screen.
		click(a, R.id.account_ll_usermoney);
		assertEquals(LogTabAct.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.account_ll_duemoney);
		assertEquals(DuemoneyTabAct.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.account_ll_banknumber);
		assertEquals(BankCardAct.class.getName(), next(a).getComponent().getClassName());

		// a user without a verified real name is held back from the money and card screens
		login("lisi2024", "abc12345");
		MyAccountAct b = accountTab();
		for (int row : new int[] { R.id.account_ll_usermoney, R.id.account_ll_duemoney, R.id.account_ll_banknumber }) {
			click(b, row);
			assertEquals(b.getString(R.string.realname_approve), toast());
			// Nothing is started for a refused row.
			assertEquals(null, next(b));
		}
	}

	@Test
	public void avatarUpload() throws Exception {
		loginVerified();
		MyAccountAct a = accountTab();
		// a picked picture that the gallery finds no more
		Robolectric.setupContentProvider(NoPictures.class, "pictures");
		click(a, R.id.account_iv_pic);
		dialogClick(R.id.choose_img);
		// The URI points at NoPictures, so the lookup finds no row and the app only toasts.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
		assertEquals(a.getString(R.string.none_picture), toast());
		assertEquals(null, next(a));

		click(a, R.id.account_iv_pic);
		dialogClick(R.id.choose_img);
		Intent pick = next(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(Files.createTempDirectory("avatar").toFile(), "me.png");
		// A real PNG from the project's drawables gives the crop screen a file it can decode; the
		// relative path expects the project root as the working directory.
		Files.copy(new File("res/drawable/logo.png").toPath(), picture.toPath());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Intent crop = next(a);
		// The crop screen receives the file path the app resolved from the file URI.
		assertEquals(picture.getPath(), crop.getStringExtra("path"));
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		click(c, R.id.dialog_btn_ensure);
		// The crop result handed back to the account screen starts the upload.
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		waitFor(() -> server.uploads.size() == 1);
		String cropped = shadowOf(c).getResultIntent().getStringExtra("path");
		String url = user("1001").get("avatar_url").getAsString();
		// avatar_url is files/ plus the upload's key; with that prefix stripped, the stored bytes
		// must match the cropped file exactly.
		assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), server.uploads.get(url.substring("files/".length())));

		// the overview shows the kept picture again, fetched from the server
		MyAccountAct again = accountTab();
		ImageView pic = again.findViewById(R.id.account_iv_pic);
		// Compares pixels with the cropped file decoded again, waiting because the picture loads
		// in the background.
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(cropped)));
	}

	@Test
	public void balances() {
		loginVerified();
		collections();
		LogTabAct tabs = start(LogTabAct.class);
		// TotalAssetsAct is LogTabAct's first tab; the wait ends once its total is filled.
		TotalAssetsAct total = (TotalAssetsAct) currentTab(tabs);
		waitFor(() -> text(total, R.id.invest_tv_total_assets).length() > 0);
		assertEquals("资金记录", text(tabs, R.id.actionbar_tv_name));
		assertEquals("51,020.00", text(total, R.id.invest_tv_total_assets));
		assertEquals("50,000.00", text(total, R.id.invest_tv_usemoney));
		// Checks 0.00 frozen money; the other figures repeat the overview's sums.
		assertEquals("0.00", text(total, R.id.invest_frozenmoney));
		assertEquals("1,020.00", text(total, R.id.invest_tv_duemoney));
		assertEquals("30.00", text(total, R.id.invest_tv_staymoney));

		// the title's popup switches to the recharge and the withdrawal records
		click(tabs, R.id.actionbar_tv_name);
		AdapterView<?> menu = popup().getContentView()
				.findViewById(R.id.popupmenuList);
		// Three entries: index 1 switches the tab to recharge records and index 2 to withdrawal
		// records.
		assertEquals(3, menu.getAdapter().getCount());
		clickItem(menu, 1);
		RechargeRecordAct recharges = (RechargeRecordAct) currentTab(tabs);
		assertEquals("充值记录", text(tabs, R.id.actionbar_tv_name));
		AdapterView<?> list = recharges.findViewById(R.id.listview);
		// the pull list has a header and a footer around the rows
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 1 is the first row after the header, the seeded recharge with type 1 and status
		// 1, shown as text.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("网上充值", ((TextView) row.findViewById(R.id.list_tv_rechargeTitle)).getText().toString());
		assertEquals("充值成功", ((TextView) row.findViewById(R.id.list_tv_rechargestatusZhi)).getText().toString());

		click(tabs, R.id.actionbar_tv_name);
		clickItem(menu, 2);
		WithdrawalRecordAct cashes = (WithdrawalRecordAct) currentTab(tabs);
		AdapterView<?> cashList = cashes.findViewById(R.id.listview);
		// Header, the one seeded withdrawal, then footer.
		waitFor(() -> cashList.getAdapter().getCount() == 3);

		UseableBalanceAct usable = start(UseableBalanceAct.class);
		// This screen shows the balance without a thousands separator.
		waitFor(() -> text(usable, R.id.act_tv_usermoney).equals("50000.00"));
		// its withdraw button hands the balance on to the withdrawal screen
		click(usable, R.id.account_tv_withdraw);
		WithdrawalAct w = start(WithdrawalAct.class, next(usable));
		waitFor(() -> text(w, R.id.tv_bankname).equals("中国工商银行   尾号0123"));
		// 50000.01 is one cent above the balance handed on, so the over-balance hint shows.
		type(w, R.id.act_withdraw_money, "50000.01");
		click(w, R.id.act_withdraw_next);
		assertEquals(w.getString(R.string.hint_input_money_error1), toast());
	}

	@Test
	public void expiredToken() {
		// res_code 3: the token is refreshed and the list or balance loads
		loginVerified();
		// Setting expires to 0 on every stored token forces the refresh path on the next request;
		// it is repeated before each later screen so that each meets an expired token again.
		server.tokens.values().forEach(t -> t.addProperty("expires", 0));
		BankCardAct cards = start(BankCardAct.class);
		AdapterView<?> grid = cards.findViewById(R.id.GridView);
		// Two cells: the seeded card and the add-card cell.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		server.tokens.values().forEach(t -> t.addProperty("expires", 0));
		// The controller is kept so this screen's lifecycle can be driven later.
		ActivityController<UseableBalanceAct> balance = Robolectric.buildActivity(UseableBalanceAct.class).setup();
		UseableBalanceAct usable = balance.get();
		waitFor(() -> text(usable, R.id.act_tv_usermoney).equals("50000.00"));
		// resumed after the screens it opens: the refresh runs again
		ActivityController<RechargeAct> recharge = Robolectric.buildActivity(RechargeAct.class).setup();
		waitFor(() -> text(recharge.get(), R.id.tv_bankname).equals("中国工商银行   尾号0123"));
		server.tokens.values().forEach(t -> t.addProperty("expires", 0));
		((TextView) usable.findViewById(R.id.act_tv_usermoney)).setText("");
		((TextView) recharge.get().findViewById(R.id.tv_bankname)).setText("");
		// The balance screen goes through a full stop and restart, the recharge screen only
		// through pause and resume; both must reload.
		balance.pause().stop().restart().start().resume();
		recharge.pause().resume();
		waitFor(() -> text(usable, R.id.act_tv_usermoney).equals("50000.00"));
		waitFor(() -> text(recharge.get(), R.id.tv_bankname).equals("中国工商银行   尾号0123"));

		// res_code 4: the card list asks for a new login
		server.tokens.clear();
		BankCardAct again = start(BankCardAct.class);
		assertEquals(again.getString(R.string.login_overdue), dialogText(R.id.dialog_tv_hint));
	}

	@Test
	public void recharge() {
		loginVerified();
		RechargeAct a = start(RechargeAct.class);
		waitFor(() -> text(a, R.id.tv_bankname).equals("中国工商银行   尾号0123"));
		click(a, R.id.rechage_bank);
		// The bank row opens a card popup, which is dismissed so later clicks reach the screen.
		assertTrue(popup().isShowing());
		popup().dismiss();

		// Three refusals happen before any request: an empty amount, 1, and a lone '.'.
		click(a, R.id.rechage_btn_step);
		assertEquals(a.getString(R.string.hint_add_money), toast());
		type(a, R.id.rechage_et_money, "1");
		click(a, R.id.rechage_btn_step);
		assertEquals("充值金额必须大于1元", toast());
		type(a, R.id.rechage_et_money, ".");
		click(a, R.id.rechage_btn_step);
		assertEquals(a.getString(R.string.hint_input_money_error), toast());

		type(a, R.id.rechage_et_money, "100");
		click(a, R.id.rechage_btn_step);
		// The seeded recharge plus this order make 2 rows for 1001; the amount is stored with two
		// decimals and status 0.
		waitFor(() -> count("recharges", "1001") == 2);
		JsonObject order = server.array("recharges").get(1).getAsJsonObject();
		assertEquals("100.00", order.get("money").getAsString());
		assertEquals(0, order.get("status").getAsInt());
		// peek, not next, leaves the intent queued for provider, which consumes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// left with the back key: no result comes back
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled result keeps the screen open.
		assertFalse(a.isFinishing());
		provider(a);
		assertEquals("充值未完成：第三方支付不可用", dialogText(R.id.dialog_tv_hint));
		// The failed payment leaves the server balance unchanged.
		assertEquals("50000.00", user("1001").get("usemoney").getAsString());
		dialogClick(R.id.dialog_btn_ensure);
		// Confirming the dialog closes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void withdraw() throws Exception {
		loginVerified();
		LogTabAct tabs = start(LogTabAct.class);
		TotalAssetsAct total = (TotalAssetsAct) currentTab(tabs);
		waitFor(() -> text(total, R.id.invest_tv_usemoney).length() > 0);
		click(total, R.id.account_tv_withdraw);
		// The opening intent is kept to start a second withdrawal screen later.
		Intent open = next(total);
		WithdrawalAct a = start(WithdrawalAct.class, open);
		waitFor(() -> text(a, R.id.tv_bankname).equals("中国工商银行   尾号0123"));
		assertEquals("50,000.00", text(a, R.id.act_withdraw_usemoney));
		// Three decimals, one cent over the 50,000.00 balance, and 1 are each refused with a
		// different hint.
		String[][] refused = { { "1.234", a.getString(R.string.hint_input_money_error) },
				{ "50000.01", a.getString(R.string.hint_input_money_error1) },
				{ "1", a.getString(R.string.hint_input_money_error2) } };
		for (String[] c : refused) {
			type(a, R.id.act_withdraw_money, c[0]);
			click(a, R.id.act_withdraw_next);
			assertEquals(c[1], toast());
		}

		type(a, R.id.act_withdraw_money, "200");
		click(a, R.id.act_withdraw_next);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Index 1 is the order appended after the seeded withdrawal; its total is stored with two
		// decimals and status 0.
		JsonObject order = server.array("cashes").get(1).getAsJsonObject();
		assertEquals("200.00", order.get("total").getAsString());
		assertEquals(0, order.get("status").getAsInt());
		// left with the back key: no result comes back
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		Intent sent = provider(a);
		// the card number goes out encrypted with the key the server handed over
		String cardNo = ((ParamMap) sent.getSerializableExtra("params")).getMap().get("CardNo");
		// Decrypting with Conts' private key under RSA/PKCS#1 must give back the seeded card's
		// full number, so the app encrypted the plain number with the matching public key.
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getDecoder().decode(Conts.getMddPrivateKey()))));
		assertEquals("6222021234567890123", new String(rsa.doFinal(Base64.getDecoder().decode(cardNo)), "UTF-8"));
		// A failed withdrawal toasts instead of showing a dialog, leaves the screen open and
		// leaves the balance untouched.
		assertEquals("提现未完成：第三方支付不可用", toast());
		assertFalse(a.isFinishing());
		assertEquals("50000.00", user("1001").get("usemoney").getAsString());

		// without a bound card
		server.array("cards").remove(0);
		WithdrawalAct none = start(WithdrawalAct.class, open);
		settle();
		click(none, R.id.ll_withdraw_bank);
		assertEquals("请先绑定银行卡", toast());
		click(none, R.id.act_withdraw_next);
		assertEquals("请选择银行卡", toast());
	}

	@Test
	public void bankCards() {
		loginVerified();
		// The controller is kept for the pause and resume further down.
		ActivityController<BankCardAct> screen = Robolectric.buildActivity(BankCardAct.class).setup();
		BankCardAct cards = screen.get();
		AdapterView<?> grid = cards.findViewById(R.id.GridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		View card = grid.getAdapter().getView(0, null, grid);
		// The masked number keeps the first and last four digits of the seeded 6222021234567890123
		// with four stars between.
		assertEquals("6222****0123", ((TextView) card.findViewById(R.id.act_tv_bank_card)).getText().toString());
		// The last cell is the add cell; its view is built fresh and clicked directly.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.bank_ll_have_no).performClick();
		AddBankCardAct add = start(AddBankCardAct.class, next(cards));

		click(add, R.id.bank_btn_step);
		// With no bank picked, the bank check refuses first.
		assertEquals(add.getString(R.string.hint_add_deposit_bank), toast());
		click(add, R.id.bank_ll_dialog_btn);
		Intent pickBank = next(add);
		BankListAct banks = start(BankListAct.class, pickBank);
		AdapterView<?> bankList = banks.findViewById(R.id.list);
		// The server's list has 18 banks; index 7 is the one checked below.
		waitFor(() -> bankList.getAdapter().getCount() == 18);
		clickItem(bankList, 7);
		// The action bar's right button confirms the pick and sets the result handed back to the
		// add screen.
		click(banks, R.id.actionbar_right);
		shadowOf(add).receiveResult(pickBank, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("招商银行", text(add, R.id.tv_bank));

		type(add, R.id.bank_et_card_id, "62258812345678");
		click(add, R.id.bank_btn_step);
		// A 14-digit number is refused; the 16-digit one passes and the missing area is reported
		// next.
		assertEquals(add.getString(R.string.hint_add_bank_code), toast());
		type(add, R.id.bank_et_card_id, "6225881234567890");
		click(add, R.id.bank_btn_step);
		assertEquals("请选择开户地区", toast());

		click(add, R.id.bank_ll_dialog_area);
		Dialog areas = ShadowDialog.getLatestDialog();
		// Province, city and district lists each wait for 2 entries and pick indexes 1, 1 and 0,
		// giving the joined text below.
		int[] levels = { R.id.list_erea_p, R.id.list_erea_c, R.id.list_erea_a };
		for (int level : levels) {
			AdapterView<?> list = areas.findViewById(level);
			waitFor(() -> list.getAdapter().getCount() == 2);
			clickItem(list, level == R.id.list_erea_a ? 0 : 1);
		}
		assertEquals("广东省深圳市南山区", text(add, R.id.tv_err));

		// the server refuses a card already bound, by this user or by another
		JsonObject other = server.array("cards").get(0).getAsJsonObject().deepCopy();
		other.addProperty("id", 9);
		other.addProperty("uid", "1002");
		other.addProperty("bank_account", "6225881234567899");
		server.array("cards").add(other);
		for (String taken : new String[] { "6222021234567890123", "6225881234567899" }) {
			type(add, R.id.bank_et_card_id, taken);
			click(add, R.id.bank_btn_step);
			// No toast is checked for a refusal; a screen that stays open shows the number was
			// refused.
			settle();
			assertFalse(add.isFinishing());
		}
		type(add, R.id.bank_et_card_id, "6225881234567890");
		click(add, R.id.bank_btn_step);
		waitFor(add::isFinishing);
		// The accepted card is the third row and carries the picked bank and province; 1001 now
		// has two cards.
		JsonObject added = server.array("cards").get(2).getAsJsonObject();
		assertEquals("招商银行", added.get("bank_name").getAsString());
		assertEquals("广东省", added.get("provice").getAsString());
		assertEquals(2, count("cards", "1001"));

		// unbind the seeded card
		screen.pause().resume();
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// The first cell opens the unbind dialog; afterwards only the new card remains bound to
		// 1001.
		clickItem(grid, 0);
		dialogClick(R.id.btn_unbind);
		waitFor(() -> "解绑成功".equals(toast()));
		assertEquals(1, count("cards", "1001"));
		assertNotNull(server.find("cards", "bank_account", "6225881234567890"));

		// a card unbound meanwhile elsewhere: the server refuses and the spinner closes
		waitFor(() -> grid.getAdapter().getCount() == 2);
		server.array("cards").remove(server.find("cards", "bank_account", "6225881234567890"));
		clickItem(grid, 0);
		dialogClick(R.id.btn_unbind);
		waitFor(() -> "银行卡不存在".equals(toast()));
		// The refusal must also close the progress dialog.
		assertFalse(spinning());
	}
}
