/*
 * Drives the gesture-lock flows from end to end: turning the lock on from the account-safety
 * screen after a login-password check, drawing a pattern twice on the setup screen, unlocking at
 * app start, changing the pattern and switching the lock off. Patterns are digit strings where
 * each digit is row*3+column, and draw turns them into touch events on a pattern view. Tests that
 * begin locked first call loginLocked, which writes the pattern under the per-user key. restart
 * then drops the in-memory session and re-runs the application, so the next screen is chosen from
 * preferences alone. Results between screens are passed by hand with receiveResult, and only after
 * the screen that sets them has finished.
 */
package com.rd.gjd.guesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rd.gjd.AppTestBase;
import com.rd.gjd.R;
import com.rd.gjd.act.LoginAct;
import com.rd.gjd.act.LoginingAct;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.act.account.AccountSafeAct;
import com.rd.gjd.custom.MyApplication;
import com.zenrelor.vo.BaseParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Gesture lock: set up from the account-safety switch, unlock at start, change, switch off. */
public class GestureTest extends AppTestBase {
	/**
	 * Set again on every call to safe(); the tests only use the activity it returns.
	 */
	private ActivityController<AccountSafeAct> safe;

	/**
	 * Robolectric's setup runs the screen through create, start and resume, so its switch and rows
	 * are bound before settle lets the work it started finish.
	 */
	private AccountSafeAct safe() {
		// A fresh controller on each call, so a test that calls safe() twice gets a new screen.
		safe = Robolectric.buildActivity(AccountSafeAct.class).setup();
		settle();
		return safe.get();
	}

	/** Logs in as zhangsan01 (uid 1001) with the gesture lock on, pattern "0125". */
	private void loginLocked() {
		// The gesture prefs are written after the login so they belong to the logged-in uid;
		// commit writes them at once, so the next screen started reads them.
		loginVerified();
		prefs().edit().putString("lock_key_1001", "0125").putBoolean("has_key", true).commit();
	}

	/** Taps the gesture switch and answers the login-password dialog. */
	private static void switchWithPassword(AccountSafeAct s, String pwd) {
		// The switch is tapped first, so the newest dialog that ShadowDialog reports is the
		// password prompt.
		click(s, R.id.account_safe_iv_gesture);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dialog_et_input)).setText(pwd);
		d.findViewById(R.id.dialog_btn_ensure).performClick();
	}

	/** Draws the cells (digits row*3+column) on the pattern view id: DOWN, MOVEs, UP at the cell centres. */
	private static void draw(Activity a, int id, int margin, String cells) {
		// Needs a laid-out view; with width and height 0 every point would fall at the same spot.
		View v = a.findViewById(id);
		// The grid is the largest square inside the margin, centred in the view.
		float side = Math.min(v.getWidth(), v.getHeight()) - 2f * margin, cell = side / 3;
		for (int i = 0; i < cells.length(); i++) {
			// Each digit is a cell index from 0 to 8, so '5' gives c = 5: column 5 % 3 = 2 and row
			// 5 / 3 = 1.
			int c = cells.charAt(i) - '0';
			// The offset (width - side) / 2 centres the grid; with margin 0 on a 300 by 300 view,
			// digit 5 lands at x 250, y 150.
			float x = (v.getWidth() - side) / 2 + cell * (c % 3 + 0.5f), y = (v.getHeight() - side) / 2 + cell * (c / 3 + 0.5f);
			// Event times rise 10 ms per cell so the view sees a forward-moving gesture; only the
			// first cell is a DOWN.
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			// The UP lands 5 ms after the last MOVE at the same point; a one-digit string gives
			// just DOWN then UP.
			if (i == cells.length() - 1)
				v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
		}
		// Runs the callbacks the view posted (hint changes, screens started) before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the class of the started intent, then starts that same intent so its extras reach the
	 * new screen.
	 */
	private static <T extends Activity> T follow(Activity a, Class<T> cls) {
		Intent i = next(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** The app started again: the session is restored from preferences, then the splash decides. */
	private static Intent restart() {
		Application app = RuntimeEnvironment.getApplication();
		// The UID and the user object are cleared first so that onCreate has to rebuild the
		// session from preferences.
		BaseParam.UID = "";
		((MyApplication) app).setUseInfoVo(null);
		app.onCreate();
		LoginingAct l = start(LoginingAct.class);
		// The login screen picks its next screen asynchronously, so this waits until one has been
		// started.
		waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
		return next(l);
	}

	@Test
	public void setUpFromSwitch() {
		loginVerified();
		AccountSafeAct s = safe();
		// A wrong password shows a toast and starts no screen, as the assertNull that follows
		// checks.
		switchWithPassword(s, "wrong999");
		waitFor(() -> "密码不正确".equals(toast()));
		assertNull(next(s));
		switchWithPassword(s, "abc12345");
		waitFor(() -> "密码正确".equals(toast()));
		Intent sent = next(s);
		LockSetupAct l = start(LockSetupAct.class, sent);

		// Three cells are fewer than the four-cell minimum, so the setup screen asks for a redraw
		// and keeps no first pattern.
		draw(l, R.id.lock_setup_pattern, 0, "012");
		assertEquals("至少连接4个点，请重新绘制", text(l, R.id.lock_setup_hint));
		draw(l, R.id.lock_setup_pattern, 0, "0125");
		assertEquals("请再次绘制手势密码", text(l, R.id.lock_setup_hint));
		// The second drawing differs from "0125", so the setup screen asks again and nothing is
		// saved yet, as the following assertion checks.
		draw(l, R.id.lock_setup_pattern, 0, "0367");
		assertEquals("与上次绘制不一致，请重新绘制", text(l, R.id.lock_setup_hint));
		assertNull(prefs().getString("lock_key_1001", null));
		draw(l, R.id.lock_setup_pattern, 0, "0125");
		assertTrue(l.isFinishing());
		assertEquals("0125", prefs().getString("lock_key_1001", null));
		assertTrue(prefs().getBoolean("has_key", false));

		// AccountSafeAct stayed open for the result and goes on to MainAct.
		assertFalse(s.isFinishing());
		// The setup screen's result code is handed back by hand; the assertion after it checks
		// that the safety screen then opens MainAct.
		shadowOf(s).receiveResult(sent, shadowOf(l).getResultCode(), null);
		assertEquals(MainAct.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void unlockAtStart() {
		loginLocked();
		Intent i = restart();
		// The restarted login screen sends LockAct in "open" mode because has_key is true.
		assertEquals("open", i.getStringExtra("type"));
		LockAct l = start(LockAct.class, i);
		settle();
		assertTrue(text(l, R.id.lock_tv_name).startsWith("您好，"));
		draw(l, R.id.lock_pattern, 50, "0367");
		// One miss out of five leaves 4 tries, which the message shows.
		assertEquals("密码错误，还可以再输入4次", text(l, R.id.lock_tv_msg));
		draw(l, R.id.lock_pattern, 50, "0125");
		assertEquals(MainAct.class.getName(), next(l).getComponent().getClassName());
		// A correct pattern resets the attempt counter to its full value of 5.
		assertEquals(5, prefs().getInt(BaseParam.PREFERENCES_TIMES, 0));

		// Five misses: session and pattern cleared, LoginAct.
		l = start(LockAct.class, i);
		settle();
		for (int n = 0; n < 5; n++)
			draw(l, R.id.lock_pattern, 50, "3678");
		Intent out = next(l);
		assertEquals(LoginAct.class.getName(), out.getComponent().getClassName());
		assertEquals(1, out.getIntExtra("lock", 0));
		// The token is kept as an empty string, not removed, while the pattern key is deleted.
		assertEquals("", prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null));
		assertNull(prefs().getString("lock_key_1001", null));
		assertFalse(prefs().getBoolean("has_key", true));

		// "Forgot" and "other user" ask, then log out the same way.
		loginLocked();
		l = start(LockAct.class, restart());
		settle();
		click(l, R.id.lock_forgot);
		assertEquals("忘记手势密码，需要重新登录", dialogText(R.id.dialog_tv_hint));
		// Dismissed without confirming, so this dialog logs nothing out; only the next dialog's
		// confirm does.
		ShadowDialog.getLatestDialog().dismiss();
		click(l, R.id.other_tv_user);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("改用登录密码，需要重新登录", ((TextView) d.findViewById(R.id.dialog_tv_hint)).getText().toString());
		d.findViewById(R.id.dialog_btn_ensure).performClick();
		assertEquals(LoginAct.class.getName(), next(l).getComponent().getClassName());
		assertEquals("", prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null));
		assertNull(prefs().getString("lock_key_1001", null));
	}

	@Test
	public void changePattern() {
		loginLocked();
		AccountSafeAct s = safe();
		// The change-pattern row shows only while has_key is true.
		assertEquals(View.VISIBLE, s.findViewById(R.id.account_safe_ll_amend_gesture).getVisibility());
		click(s, R.id.account_safe_ll_amend_gesture);
		LockAct l = follow(s, LockAct.class);
		settle();
		// Opened from the change row, LockAct first asks for the current pattern.
		assertEquals("请绘制原手势密码", text(l, R.id.lock_tv_msg));
		draw(l, R.id.lock_pattern, 50, "0125");
		// Only a correct old pattern leads on to the setup screen.
		LockSetupAct setup = follow(l, LockSetupAct.class);
		draw(setup, R.id.lock_setup_pattern, 0, "3678");
		// The same pattern drawn twice replaces the saved one under the same key.
		draw(setup, R.id.lock_setup_pattern, 0, "3678");
		assertEquals("3678", prefs().getString("lock_key_1001", null));
		assertTrue(setup.isFinishing());
	}

	@Test
	public void switchOff() {
		loginLocked();
		AccountSafeAct s = safe();
		switchWithPassword(s, "abc12345");
		// The switch turns the lock off asynchronously after the password check, so this waits for
		// has_key to go false.
		waitFor(() -> !prefs().getBoolean("has_key", true));
		assertEquals(View.GONE, s.findViewById(R.id.account_safe_ll_amend_gesture).getVisibility());
		// With has_key false the restart goes straight to MainAct without a lock screen.
		assertEquals(MainAct.class.getName(), restart().getComponent().getClassName());
	}

	@Test
	public void unlockScreenFiveMisses() {
		// the fifth miss logs out for good: no session is restored, the lock does not come back
		loginLocked();
		GuestureInAct g = start(GuestureInAct.class);
		for (int n = 0; n < 5; n++)
			draw(g, R.id.lpv1, 0, "3678");
		assertEquals(LoginAct.class.getName(), next(g).getComponent().getClassName());
		assertEquals("", prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null));
		assertFalse(prefs().getBoolean("has_key", true));
		assertEquals(MainAct.class.getName(), restart().getComponent().getClassName());
	}

	@Test
	public void otherGestureScreensOpen() {
		loginLocked();
		// Each screen is only started; the check is the first prompt it shows.
		assertEquals("请输入您的手势密码解锁", text(start(GuestureInAct.class), R.id.guesture_tv_errormsg));
		assertEquals("请绘制您的手势密码", text(start(GuestureAfterLoginAct.class), R.id.tv_afterlogin));
		assertEquals("请绘制您当前的手势密码", text(start(ChangeGuesturePwdAct.class), R.id.change_guesture_msg));
	}
}
