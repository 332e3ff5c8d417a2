/*
 * Gives every Robolectric test the same setup and a set of user-like helpers. Requests run on
 * background threads and post their answers to the main looper, so nothing arrives until that
 * looper is idled. waitFor idles until a condition holds, and settle idles for a fixed time.
 * Screens are started by hand from intents, and dialogs, toasts, popups and the next started
 * activity are read through Robolectric's shadows. login goes through the real login screen and
 * ends once the token sits in the app's preferences, so tests log in first and then open the
 * screens they check.
 */
package com.rd.gjd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.gjd.act.LoginAct;
import com.rd.gjd.server.StubServer;
import com.rd.gjd.shadows.TabShadows;
import com.zenrelor.vo.BaseParam;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts the replacement server for each test and points the app's base-URL setting at it; tab screens run their tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class, TabShadows.Group.class,
		TabShadows.Manager.class })
public abstract class AppTestBase {
	// Started fresh for each test; tests seed its data and read back what the app sent it.
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Set only after start returns, so the property carries whatever address the server got.
		System.setProperty("gjd.base.url", server.baseUrl());
	}

	/** Lets the requests still running answer in this test, not on the next test's looper. */
	@After
	public void stopServer() {
		settle();
		server.stop();
	}

	/** Runs the main looper until cond holds (background requests post their answers to it). */
	protected static void waitFor(BooleanSupplier cond) {
		// Polls for up to 10 s in 20 ms steps, idling the looper before each check so answers
		// posted meanwhile have already run.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Failing here stops a test from going on against a screen that never loaded.
		fail("condition not reached");
	}

	/** Lets pending background work finish and its answers run. */
	protected static void settle() {
		// Has no condition: it always spends about 600 ms idling, then idles once more to run work
		// posted during the last sleep.
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A finger drag of dy px over v (down at its top when dy > 0, else up at its end), as a pull to refresh is
	 * made; a list is first scrolled to that end, as a finger fling does.
	 */
	protected static void pull(View v, float dy) {
		// Ten half-height scrolls toward the drag's start edge; for example, a 400 px list moves
		// 10 × 200 = 2000 px, enough to reach its top or bottom first.
		if (v instanceof ListView) {
			for (int i = 0; i < 10; i++)
				((ListView) v).scrollListBy(dy > 0 ? -v.getHeight() / 2 : v.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long t = SystemClock.uptimeMillis();
		// The drag starts at mid-width, 10 px inside the edge it pulls from.
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 10 ms apart each add a fifth of dy (dy 300 gives 60, 120 … 300 px), and the
		// up event lands at the full distance 60 ms after the down event.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	// Static, so it outlives a test; online(true) restores it only after an earlier online(false)
	// has filled it, and otherwise it sets no network.
	private static NetworkInfo network;

	/** Takes the device's network away, or gives it back (AppTools.hasInternet reads the active network). */
	protected static void online(boolean on) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		if (!on)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the returned screen is
		// showing and its first requests are already sent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static SharedPreferences prefs() {
		// The app's own preferences file, where login stores its token.
		return RuntimeEnvironment.getApplication().getSharedPreferences(BaseParam.APP, Context.MODE_PRIVATE);
	}

	/** The activity that a started next, or null. */
	protected static Intent next(Activity a) {
		// Takes the intent off the shadow's queue, so a second call returns the one after it or
		// null.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String toast() {
		// Only the newest toast's text, so a check sees the last action's toast unless a later one
		// replaced it.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// The click runs synchronously; the idle then runs whatever it posted, but background
		// answers still need waitFor or settle.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The newest showing dialog that holds the view id. Starting MainAct shows update dialogs whose answers come from
	 * a background thread, before or after the dialog a test means, so the newest dialog may be another.
	 */
	protected static Dialog dialog(int id) {
		return dialog(x -> x.findViewById(id) != null);
	}

	/** The newest showing dialog that is the one meant, once it shows. */
	protected static Dialog dialog(Predicate<Dialog> meant) {
		// A one-slot array lets the lambda hand out its match; the loop keeps the last match,
		// which is the newest shown dialog.
		Dialog[] d = new Dialog[1];
		waitFor(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x.isShowing() && meant.test(x))
					d[0] = x;
			return d[0] != null;
		});
		return d[0];
	}

	protected static String dialogText(int id) {
		return ((TextView) dialog(id).findViewById(id)).getText().toString();
	}

	protected static void dialogClick(int id) {
		// Settles after the click so whatever the button started has answered before the test
		// checks.
		dialog(id).findViewById(id).performClick();
		settle();
	}

	/** Logs in through the login screen, as a user does; returns when the tokens are stored. */
	protected LoginAct login(String name, String password) {
		LoginAct a = start(LoginAct.class);
		type(a, R.id.login_et_usename, name);
		type(a, R.id.login_et_pwd, password);
		click(a, R.id.login_btn);
		// A token left by an earlier login in the same test ends this wait at once, leaving only
		// settle's 600 ms for the new answer.
		waitFor(() -> prefs().getString(BaseParam.PREFERENCES_OAUTH_TOKEN, null) != null);
		settle();
		return a;
	}

	/** The seeded user with verified phone and real name, a balance and a bank card. */
	protected LoginAct loginVerified() {
		return login("zhangsan01", "abc12345");
	}
}
