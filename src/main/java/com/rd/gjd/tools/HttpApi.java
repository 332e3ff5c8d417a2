/*
 * Wraps HttpURLConnection for the app on one shared pool of daemon threads. Each request resolves
 * its path through getUrl, runs on EXECUTOR, and opens its connection through open with fixed
 * timeouts. read then turns any non-2xx status into an IOException. The asynchronous methods log
 * that failure and hand the listener "" through deliver, so listeners always run on the main
 * thread. download is the synchronous path used by the image helpers and needs a background
 * thread.
 */
package com.rd.gjd.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求. Requests run on a background thread; the answer body reaches the listener on the
 * main thread, or "" when the request failed (no connection, timeout, HTTP error status).
 * <p>
 * The server's address is the system property gjd.base.url (default http://www.lender.example/).
 * Paths are relative to it; absolute URLs on the code's own host are moved onto it.
 */
public class HttpApi {

	private static final String BASE_URL_PROPERTY = "gjd.base.url";
	/** The host the code itself names in absolute URLs. */
	private static final String CODE_BASE_URL = "http://www.lender.example/";

	/**
	 * Milliseconds: 15 s to connect and 30 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** Background threads for requests and image loads (daemon threads). */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpApi");
			// Daemon threads do not keep the process alive. The cached pool reuses idle threads
			// and adds a new one for each concurrent task.
			t.setDaemon(true);
			return t;
		}
	});

	public interface HttpRequestListener<T> {
		void requestListener(T result);
	}

	/** The setting, always ending in "/". */
	private static String getBaseUrl() {
		// The property is read on every call, so changing it redirects all later requests.
		String base = System.getProperty(BASE_URL_PROPERTY, CODE_BASE_URL);
		return base.endsWith("/") ? base : base + "/";
	}

	/**
	 * "invest/list.html" -> base + "invest/list.html"; "http://www.lender.example//a.html" ->
	 * base + "a.html"; an absolute URL on any other host is kept.
	 */
	public static String getUrl(String path) {
		// host is the code base without its trailing slash, so the bare host matches too.
		String host = CODE_BASE_URL.substring(0, CODE_BASE_URL.length() - 1);
		if (path.equalsIgnoreCase(host) || path.regionMatches(true, 0, CODE_BASE_URL, 0, CODE_BASE_URL.length())) {
			// Whatever follows the host keeps its leading slashes, and the loop below strips them,
			// so a doubled slash still yields a single one.
			path = path.substring(host.length());
		} else if (path.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
			// Any other scheme-prefixed string is returned untouched.
			return path;
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return getBaseUrl() + path;
	}

	/**
	 * @param post   true: an application/x-www-form-urlencoded POST; false: a GET with the pairs
	 *               as its query string
	 * @param retry  true for requests that are safe to repeat: one more try after a failed
	 *               connection
	 */
	public static void generalRequest(String path, final HttpRequestListener<String> listener,
			List<String> names, List<String> values, final boolean post, final boolean retry) {
		final String url = getUrl(path);
		// Names and values are encoded here on the caller's thread, so later changes to those
		// lists do not reach the request.
		final String query = encodeForm(names, values);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				IOException failure = null;
				// With retry there are at most two attempts, stopping at the first body. Only
				// IOException is caught, and non-2xx statuses count as failures because read
				// throws for them.
				for (int tries = retry ? 2 : 1; tries > 0 && body == null; tries--) {
					try {
						body = send(url, query, post);
					} catch (IOException e) {
						failure = e;
					}
				}
				// failure holds the exception from the last attempt.
				if (body == null) {
					AppTools.debug("HttpApi", url + " failed: " + failure);
					body = "";
				}
				deliver(listener, body);
			}
		});
	}

	/**
	 * multipart/form-data POST: each pair is a text part, except a value naming an existing file,
	 * which is sent as that file.
	 */
	public static void generalRequestToImage(String path, final HttpRequestListener<String> listener,
			List<String> names, List<String> values) {
		final String url = getUrl(path);
		// The lists are copied because the upload reads them later on the pool thread.
		final List<String> n = new ArrayList<String>(names);
		final List<String> v = new ArrayList<String>(values);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = sendMultipart(url, n, v);
				} catch (IOException e) {
					AppTools.debug("HttpApi", url + " failed: " + e);
					body = "";
				}
				deliver(listener, body);
			}
		});
	}

	/** GET of a resource's bytes (images). */
	static byte[] download(String path) throws IOException {
		HttpURLConnection conn = open(getUrl(path));
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static void deliver(final HttpRequestListener<String> listener, final String body) {
		// Posting to a Handler on the main looper moves the callback off the pool thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.requestListener(body);
			}
		});
	}

	private static String encodeForm(List<String> names, List<String> values) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < names.size(); i++) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = values.get(i);
				// Names and values are paired by index, so values needs at least as many entries
				// as names. A null value is sent empty, e.g. a=1&b=.
				sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String send(String url, String query, boolean post) throws IOException {
		HttpURLConnection conn;
		if (post) {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			try {
				os.write(query.getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} else {
			// A URL that already has a query gets &, so "a.html?x=1" plus "y=2" becomes
			// "a.html?x=1&y=2".
			conn = open(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
		}
		try {
			return new String(read(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String sendMultipart(String url, List<String> names, List<String> values)
			throws IOException {
		// A random boundary is very unlikely to appear inside any part.
		String boundary = "----gjd" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream os = conn.getOutputStream();
		try {
			for (int i = 0; i < names.size(); i++) {
				String value = values.get(i) == null ? "" : values.get(i);
				File file = new File(value);
				StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
				// Only an absolute path to an existing regular file becomes a file part. Every
				// other value, including a relative path to a real file, is sent as text.
				if (file.isAbsolute() && file.isFile()) {
					// The content type is guessed from the file name's extension; an unknown
					// extension falls back to octet-stream.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					head.append("; filename=\"").append(file.getName()).append("\"\r\n")
							.append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
							.append("\r\n\r\n");
					os.write(head.toString().getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						copy(in, os);
					} finally {
						in.close();
					}
				} else {
					head.append("\r\n\r\n").append(value);
					os.write(head.toString().getBytes("UTF-8"));
				}
				// A CRLF ends each part's body before the next boundary line.
				os.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary carries two trailing dashes to mark the end of the body.
			os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			os.close();
		}
		try {
			return new String(read(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/** The body of a 2xx answer; any other status is a failure. */
	private static byte[] read(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not been sent yet and waits for the status
		// line.
		int status = conn.getResponseCode();
		if (status < 200 || status >= 300) {
			throw new IOException("HTTP " + status);
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		// Copies in 8 KB chunks; read returns -1 only at the end of the stream.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
