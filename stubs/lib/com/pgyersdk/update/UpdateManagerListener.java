// Stands in for UpdateManagerListener of the Pgyer (蒲公英) update SDK (not in any reachable registry); the Pgyer
// service is not rebuilt, the check asks the replacement server (see PgyUpdateManager). The callbacks come on the
// main thread; getAppBeanFromString parses the server's answer; startDownloadTask really downloads the file.
package com.pgyersdk.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.rd.gjd.tools.HttpApi;

public abstract class UpdateManagerListener {

	/** A newer version is published; result is the server's JSON answer. */
	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** The version described by the server's JSON answer; null when it is not such an answer. */
	public static AppBean getAppBeanFromString(String json) {
		try {
			JSONObject o = new JSONObject(json);
			if (o.optInt("res_code") != 1) {
				return null;
			}
			return new AppBean(o.getString("versionName"), o.optString("releaseNote"), o.getString("downloadURL"));
		} catch (JSONException | NullPointerException e) {
			Log.w("PgyUpdate", "not a version answer: " + json);
			return null;
		}
	}

	/** Downloads url on a background thread into the app's external files dir (cache dir without one), then toasts the result. */
	public static void startDownloadTask(final Activity activity, final String url) {
		new Thread(() -> {
			File dir = activity.getExternalFilesDir(null);
			String name = Uri.parse(url).getLastPathSegment();
			File file = new File(dir != null ? dir : activity.getCacheDir(), name != null ? name : "update.apk");
			String msg;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(HttpApi.getUrl(url)).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					conn.disconnect();
				}
				msg = "下载完成：" + file.getPath();
			} catch (Exception e) {
				Log.w("PgyUpdate", "download failed: " + url, e);
				file.delete();
				msg = "下载失败";
			}
			final String text = msg;
			activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
		}).start();
	}
}
