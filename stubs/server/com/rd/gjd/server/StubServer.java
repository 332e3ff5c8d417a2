/*
 * Working replacement of the lending platform's server, which cannot be had here.
 * A small in-memory HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that answers the app's
 * requests at the paths the code uses, in the envelope the code reads (res_code, res_msg, ...).
 * Its starting state comes from stubs/server/data.json; every answer is computed from the request and that state.
 * The area modules (SessionApi, InvestApi, AccountApi, RecordsApi, SecurityApi, MoreApi) register the routes.
 */
package com.rd.gjd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parses each request's query string and then its body (multipart, or a URL-encoded form
 * otherwise) into one Req, so a body field overrides a query field of the same name. It then looks
 * up the route registered for the exact path, falling back to the files/ and img/ prefix routes.
 * The route's result becomes the response: a Raw is sent as it is, a String as HTML and anything
 * else as JSON text. An Answer thrown on that path is sent as its envelope, and any other
 * exception becomes an envelope with res_code 0. An unknown path, a null result or a Raw with a
 * null body gets a bare 404. Routes share the data tree and the token, SMS-code and upload maps,
 * and the helpers below read and grow that tree in place. start must run before baseUrl or stop,
 * since both use the HttpServer it opens on a free port.
 */
public class StubServer {

	/** One route: answers a JsonObject (sent as JSON), a String (sent as HTML) or a Raw body. */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** A body that is not JSON (images, files). */
	public static class Raw {
		final byte[] body;
		final String type;

		public Raw(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	/** Thrown to answer at once with an envelope (e.g. res_code 4 for an unknown token). */
	public static class Answer extends RuntimeException {
		final JsonObject body;

		public Answer(int code, String msg) {
			super(msg);
			body = envelope(code, msg);
		}
	}

	/** The request: form / query parameters, uploaded files. */
	public class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		Req(String path) {
			this.path = path;
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(param(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The logged-in user named by oauth_token (and uid); res_code 4 when unknown, 3 when expired. */
		public JsonObject user() {
			JsonObject t = tokens.get(param("oauth_token"));
			if (t == null || (params.containsKey("uid") && !param("uid").equals(t.get("uid").getAsString())))
				throw new Answer(4, "登录已过期，请重新登录");
			if (t.get("expires").getAsLong() < System.currentTimeMillis())
				throw new Answer(3, "令牌已过期");
			return userById(t.get("uid").getAsString());
		}
	}

	public JsonObject data;
	/** oauth_token -> {uid, expires}; refresh_token -> {uid} */
	public final Map<String, JsonObject> tokens = new HashMap<>();
	public final Map<String, String> refreshTokens = new HashMap<>();
	/** phone + "/" + type -> the last SMS code sent */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** name -> uploaded file, served at files/name */
	public final Map<String, byte[]> uploads = new HashMap<>();
	/** The payment provider's RSA key pair (Base64 X.509 / PKCS#8), made at start and handed over with its orders. */
	public String publicKey, privateKey;
	/** Seconds a token lives (data.json "token_lifetime"). */
	public long tokenLifetime;
	private final Map<String, Route> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;

	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		s.data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		s.tokenLifetime = s.data.get("token_lifetime").getAsLong();
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			KeyPair keys = g.generateKeyPair();
			s.publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
			s.privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		SessionApi.register(s);
		InvestApi.register(s);
		AccountApi.register(s);
		RecordsApi.register(s);
		SecurityApi.register(s);
		MoreApi.register(s);
		s.on("files/", r -> new Raw(s.uploads.get(r.path.substring(6)), "image/jpeg"));
		s.on("img/", r -> new Raw(Files.readAllBytes(new File("stubs/server/img/" + new File(r.path).getName()).toPath()),
				"image/png"));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String path, Route route) {
		routes.put(path, route);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		Req r = new Req(path);
		Object out;
		try {
			parseForm(ex.getRequestURI().getRawQuery(), r);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), r);
			Route route = routes.get(path);
			if (route == null && path.startsWith("files/"))
				route = routes.get("files/");
			if (route == null && path.startsWith("img/"))
				route = routes.get("img/");
			System.out.println("[server] " + path + " " + r.params.keySet());
			if (route == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			out = route.handle(r);
		} catch (Answer a) {
			out = a.body;
		} catch (Exception e) {
			e.printStackTrace();
			out = envelope(0, "服务器错误");
		}
		Raw raw = out == null ? new Raw(null, null) : out instanceof Raw ? (Raw) out
				: out instanceof String ? new Raw(((String) out).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8")
						: new Raw(out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		if (raw.body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(200, raw.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(raw.body);
		}
	}

	private static void parseForm(String s, Req r) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				r.params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			int n = headers.indexOf("name=\"");
			if (n < 0)
				continue;
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			if (headers.contains("filename="))
				r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			else
				r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	// ---- envelopes ----

	public static JsonObject envelope(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("res_code", code);
		o.addProperty("res_msg", msg);
		return o;
	}

	public static JsonObject ok() {
		return envelope(1, "成功");
	}

	public static JsonObject fail(String msg) {
		return envelope(0, msg);
	}

	// ---- state helpers ----

	public JsonArray array(String key) {
		if (!data.has(key))
			data.add(key, new JsonArray());
		return data.getAsJsonArray(key);
	}

	public JsonObject userById(String uid) {
		return find("users", "uid", uid);
	}

	public JsonObject userByName(String username) {
		return find("users", "username", username);
	}

	/** The first object in the array at key whose field equals value, or null. */
	public JsonObject find(String key, String field, String value) {
		for (JsonElement e : array(key)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value))
				return o;
		}
		return null;
	}

	/** The next id for the array at key (one more than the largest "id" in it). */
	public int nextId(String key) {
		int max = 0;
		for (JsonElement e : array(key))
			if (e.getAsJsonObject().has("id"))
				max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
		return max + 1;
	}

	/** Items of page (1-based) of the array, size per page. */
	public static JsonArray page(JsonArray all, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < all.size() && out.size() < size; i++)
			out.add(all.get(i));
		return out;
	}

	public static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	public static double num(JsonObject o, String field) {
		return o.has(field) ? Double.parseDouble(o.get(field).getAsString()) : 0;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	/** Issues new tokens for the user; the answer's fields are those of the login answer. */
	public JsonObject issueTokens(JsonObject user) {
		String uid = user.get("uid").getAsString();
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		String refresh = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		JsonObject t = new JsonObject();
		t.addProperty("uid", uid);
		t.addProperty("expires", System.currentTimeMillis() + tokenLifetime * 1000L);
		tokens.put(token, t);
		refreshTokens.put(refresh, uid);
		JsonObject o = ok();
		o.addProperty("oauth_token", token);
		o.addProperty("refresh_token", refresh);
		o.addProperty("expires_in", String.valueOf(tokenLifetime));
		o.addProperty("uid", uid);
		return o;
	}

	/** The stand-in for the SMS gateway: makes a 6-digit code for the phone and type, keeps it and prints it. */
	public String sendCode(String phone, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone + "/" + type, code);
		System.out.println("[sms] to " + phone + " (" + type + "): " + code);
		return code;
	}

	/** Whether code is the last one sent to the phone for the type; a used code is spent. */
	public boolean checkCode(String phone, String type, String code) {
		String sent = smsCodes.get(phone + "/" + type);
		if (sent == null || code.isEmpty() || !sent.equals(code))
			return false;
		smsCodes.remove(phone + "/" + type);
		return true;
	}

}
