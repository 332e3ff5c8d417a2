/*
 * Base for the app's screens. onCreate gives each screen the application, the BaseParam.APP
 * preferences, a GetDialog and fresh parameter lists, and adds it to the static activityList,
 * which it leaves again in onDestroy. requestRefresh runs one token refresh at a time per screen:
 * the first caller sends the request, later callers queue behind it, and all are resumed once the
 * new tokens are stored. The title-bar back handler and an asset reader are shared helpers.
 */
package com.rd.gjd.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.popup.GetDialog;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.UseInfoVo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 基类 of the app's screens: the application, preferences, dialogs and the request parameter
 * lists, the token refresh, and the list of open screens that closeApp finishes.
 */
public class MyActivity extends FragmentActivity {

	/** Open screens: every MyActivity while it lives, plus whatever else adds itself (MainAct). */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Cast from getApplication in onCreate, so the application class must be MyApplication.
	 */
	public MyApplication myApp;
	/**
	 * Opened in mode 0, the private mode.
	 */
	public SharedPreferences preferences;
	public GetDialog dia;
	public Dialog progressDialog;
	/** Parallel request parameter names and values for HttpApi.generalRequest. */
	public List<String> param;
	public List<String> value;

	/** Listeners waiting for this screen's token refresh that is running; null when none runs. */
	private List<RefreshListener> refreshWaiting;

	public interface RefreshListener {
		void refreshListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getApplication();
		preferences = getSharedPreferences(BaseParam.APP, 0);
		dia = new GetDialog();
		initArray();
		// Added only after the fields are set; onDestroy removes it, so the list holds only
		// screens that still exist.
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}

	/** Starts new, empty parameter lists (a request already sent keeps its own). */
	public void initArray() {
		param = new ArrayList<String>();
		value = new ArrayList<String>();
	}

	/**
	 * The server answered res_code 3 (token expired): trades the refresh token for new tokens,
	 * keeps them in the preferences and the session, then calls the listener, which repeats the
	 * request. A screen often sends several requests at once, so while its refresh runs, further
	 * listeners wait for it instead of spending the same refresh token again. If the server
	 * refuses, the session is over and the overdue dialog asks for a new login.
	 */
	public void requestRefresh(final Context context, RefreshListener listener) {
		// A refresh is already running for this screen, so the listener is only queued and runs if
		// that refresh succeeds.
		if (refreshWaiting != null) {
			refreshWaiting.add(listener);
			return;
		}
		refreshWaiting = new ArrayList<RefreshListener>();
		refreshWaiting.add(listener);
		// The session object from MyApplication, updated in place below, so every holder of the
		// same object sees the new tokens.
		final UseInfoVo info = myApp.getUseInfoVo();
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("refresh_token");
		values.add(info.getRefresh_token());
		names.add("uid");
		values.add(info.getUid());
		HttpApi.generalRequest("oauth/refresh_token.html", new HttpApi.HttpRequestListener<String>() {
			@Override
			public void requestListener(String result) {
				// The queue is taken and the field reset first, so a listener that meets res_code
				// 3 again starts a new refresh instead of queuing behind the finished one.
				List<RefreshListener> waiting = refreshWaiting;
				refreshWaiting = null;
				AppTools.debug("refresh_token", result);
				try {
					// Any res_code but 1 ends the session, including a missing one, which optInt
					// reads as 0; the waiting listeners are then dropped and never called.
					if (new JSONObject(result).optInt("res_code") != 1) {
						dia.getOverdueDialog(context).show();
						return;
					}
					UseInfoVo fresh = new Gson().fromJson(result, UseInfoVo.class);
					info.setOauth_token(fresh.getOauth_token());
					info.setRefresh_token(fresh.getRefresh_token());
					info.setExpires_in(fresh.getExpires_in());
					// The old uid is kept when the answer lacks one.
					if (AppTools.checkStringNoNull(fresh.getUid())) {
						info.setUid(fresh.getUid());
					}
					// commit writes synchronously, so the stored tokens match the session before
					// the listeners repeat their requests.
					preferences.edit()
							.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, info.getOauth_token())
							.putString(BaseParam.PREFERENCES_REFRESH_OKEN, info.getRefresh_token())
							.putString(BaseParam.PREFERENCES_EXPIRES_IN, info.getExpires_in())
							.putString(BaseParam.PREFERENCES_UID, info.getUid())
							.commit();
				} catch (Exception e) {
					e.printStackTrace();
					// An answer that cannot be parsed also drops the waiting listeners, so no
					// request is repeated.
					AppTools.getToast(context, getString(R.string.http_err));
					return;
				}
				for (RefreshListener l : waiting) {
					l.refreshListener();
				}
			}
		}, names, values, true, false);
	}

	/**
	 * The title bar's back arrow and 返回 (android:onClick in actionbar.xml): what the back key does, except on the
	 * screens shown inside MainAct's tabs, which show no 返回.
	 */
	public void onTitleBack(View view) {
		// getParent is the embedding activity for a screen hosted inside another one and null
		// otherwise; for screens inside MainAct the click does nothing.
		if (!(getParent() instanceof MainAct)) {
			onBackPressed();
		}
	}

	/** The text of an asset file (UTF-8), "" if it cannot be read. */
	public String getFromAssets(String fileName) {
		try {
			InputStream in = getAssets().open(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				// read returns -1 only at the end of the stream, and each pass copies just the
				// bytes it read.
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				return out.toString("UTF-8");
			} finally {
				// Closes the stream both on return and when reading throws.
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file is logged and gives "", so callers cannot tell it apart
			// from an empty file.
			AppTools.debug("MyActivity", "asset " + fileName + ": " + e);
			return "";
		}
	}

	/** Finishes every open screen in activityList: MyApplication.closeApp goes over that list. */
	public static void closeApp() {
		MyApplication.closeApp();
	}
}
