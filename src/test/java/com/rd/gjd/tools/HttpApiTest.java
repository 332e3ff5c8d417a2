/*
 * Checks HttpApi against an in-process HttpServer on a free local port. The base URL is passed
 * through the gjd.base.url system property, which the tests expect HttpApi to build its URLs from.
 * /app/echo answers with the method, content type, raw query and body it received, and /app/flaky
 * fails its first hit, so each request's wire form and the retry can be asserted. request() sends,
 * checks that no answer arrives before the main looper runs, and then idles the looper until the
 * callback fires.
 */
package com.rd.gjd.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** HttpApi against a tiny local server: URL rewriting, form POST / GET, retry, multipart, main-thread delivery. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

	private HttpServer server;
	private String base;
	private final AtomicInteger flakyHits = new AtomicInteger();
	/**
	 * A one-slot array so that the answer callback can store its result; answerThread records
	 * which thread delivered it.
	 */
	private final String[] answer = new String[1];
	private Thread answerThread;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// echoes method, content type, query and body
		server.createContext("/app/echo", ex -> {
			String body = new String(readAll(ex.getRequestBody()), "UTF-8");
			// Absent parts print as "null", as in "GET|null|page=2|".
			byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type")
					+ "|" + ex.getRequestURI().getRawQuery() + "|" + body).getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		// fails the first time it is asked
		server.createContext("/app/flaky", ex -> {
			// The hit count is shared by all requests to this path and is reset by the test before
			// the retry case.
			boolean first = flakyHits.incrementAndGet() == 1;
			byte[] out = "{\"res_code\":1}".getBytes("UTF-8");
			ex.sendResponseHeaders(first ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/app";
		System.setProperty("gjd.base.url", base);
	}

	@After
	public void stop() {
		server.stop(0);
		// Cleared so that later tests do not inherit this run's base URL.
		System.clearProperty("gjd.base.url");
	}

	@Test
	public void getUrl() {
		assertEquals(base + "/invest/list.html", HttpApi.getUrl("invest/list.html"));
		// The other host is replaced by base, and the doubled slash after it collapses to one.
		assertEquals(base + "/borrow/protocol.html", HttpApi.getUrl("http://www.lender.example//borrow/protocol.html"));
		assertEquals(base + "/a.html?x=1", HttpApi.getUrl("http://www.lender.example/a.html?x=1"));
		// Other hosts, including one that only begins with the same name, are returned unchanged.
		assertEquals("https://recharge.moneymoremore.com", HttpApi.getUrl("https://recharge.moneymoremore.com"));
		assertEquals("http://www.lender.example.org/x", HttpApi.getUrl("http://www.lender.example.org/x"));
	}

	@Test
	public void requests() throws Exception {
		// POST form, answered on the main thread only when the looper runs
		request(() -> HttpApi.generalRequest("echo", this::answer, Arrays.asList("name", "memo"),
				Arrays.asList("张三", "a&b=c"), true, false));
		// The form body is UTF-8 percent-encoded, including & and = inside values, and there is no
		// query string.
		assertEquals("POST|application/x-www-form-urlencoded; charset=UTF-8|null|name=%E5%BC%A0%E4%B8%89&memo=a%26b%3Dc", answer[0]);
		// The callback must run on the main looper's thread, not on the thread that made the
		// request.
		assertTrue(answerThread == Looper.getMainLooper().getThread());

		// GET with the pairs as query
		request(() -> HttpApi.generalRequest("/echo", this::answer, Arrays.asList("page"), Arrays.asList("2"), false, true));
		assertEquals("GET|null|page=2|", answer[0]);

		// a failure hands back ""; with retry the second try answers
		request(() -> HttpApi.generalRequest("flaky", this::answer, Arrays.asList("a"), Arrays.asList("1"), true, false));
		assertEquals("", answer[0]);
		flakyHits.set(0);
		request(() -> HttpApi.generalRequest("flaky", this::answer, Arrays.asList("a"), Arrays.asList("1"), true, true));
		assertEquals("{\"res_code\":1}", answer[0]);
		// One failed hit and one retried hit.
		assertEquals(2, flakyHits.get());

		// multipart: a value naming an existing file is sent as that file
		File photo = File.createTempFile("avatar", ".png");
		photo.deleteOnExit();
		try (OutputStream os = new FileOutputStream(photo)) {
			os.write("PNGDATA".getBytes("UTF-8"));
		}
		request(() -> HttpApi.generalRequestToImage("echo", this::answer, Arrays.asList("uid", "photo"),
				Arrays.asList("7", photo.getAbsolutePath())));
		assertTrue(answer[0], answer[0].startsWith("POST|multipart/form-data; boundary="));
		// A plain value is sent as a simple form-data part; a value naming an existing file is
		// sent as a file part with its name and an image/png type.
		assertTrue(answer[0], answer[0].contains("name=\"uid\"\r\n\r\n7\r\n"));
		assertTrue(answer[0], answer[0].contains("name=\"photo\"; filename=\"" + photo.getName() + "\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"));
	}

	private void answer(String result) {
		answer[0] = result;
		answerThread = Thread.currentThread();
	}

	/** Sends, checks nothing arrives before the main looper runs, then waits for the answer. */
	private void request(Runnable send) throws InterruptedException {
		// Reset, so that a null answer after the pause really means nothing was delivered yet.
		answer[0] = null;
		send.run();
		// The pause gives the background request time to finish, so a null answer here shows that
		// delivery waits for the main looper.
		Thread.sleep(300);
		assertNull(answer[0]);
		// Up to 10 seconds; idle() runs whatever has been posted to the main looper so far.
		long end = System.currentTimeMillis() + 10000;
		while (answer[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read() returns -1 only at the end of the stream, so the whole body is collected.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
