// Stands in for PgyUpdateManager of the Pgyer (蒲公英) update SDK (not in any reachable registry); the Pgyer service
// is not rebuilt. register asks the replacement server for the newest published version (GET app/version.html
// through HttpApi.getUrl) off the main thread and compares it with the app's own versionName; on the main thread it
// calls onUpdateAvailable(answer) or onNoUpdateAvailable(), or without a listener shows a dialog when newer.
// Nothing is called back when the server cannot be reached or gives no version.
package com.pgyersdk.update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;
import com.rd.gjd.tools.HttpApi;

public class PgyUpdateManager {

	public static void register(Activity activity) {
		register(activity, null);
	}

	public static void register(final Activity activity, final UpdateManagerListener listener) {
		final String own;
		try {
			own = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		new Thread(() -> {
			String body = get(HttpApi.getUrl("app/version.html"));
			final AppBean bean = body == null ? null : UpdateManagerListener.getAppBeanFromString(body);
			if (bean == null) {
				return;
			}
			final boolean newer = compare(bean.getVersionName(), own) > 0;
			activity.runOnUiThread(() -> {
				if (listener != null) {
					if (newer) {
						listener.onUpdateAvailable(body);
					} else {
						listener.onNoUpdateAvailable();
					}
				} else if (newer && !activity.isFinishing()) {
					// a screen inside a tab host shows its dialogs through the host
					Activity host = activity.getParent() != null ? activity.getParent() : activity;
					new AlertDialog.Builder(host).setTitle("发现新版本 " + bean.getVersionName())
							.setMessage(bean.getReleaseNote())
							.setPositiveButton("下载", (d, w) -> UpdateManagerListener.startDownloadTask(activity, bean.getDownloadURL()))
							.setNegativeButton("取消", null).show();
				}
			});
		}).start();
	}

	private static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.w("PgyUpdate", "version check failed: " + url, e);
			return null;
		}
	}

	/** Compares dotted version names number by number ("1.10" > "1.9"); a missing part counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\D+"), y = (b == null ? "" : b).split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}
}
